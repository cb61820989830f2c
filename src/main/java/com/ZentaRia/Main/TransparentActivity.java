package com.ZentaRia.Main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

public class TransparentActivity  extends Activity {

    @Override  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate  (savedInstanceState);
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("Its loading....");
        pd.show();
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        new Handler().postDelayed(new Runnable() {

            @Override  public void run() {
                pd.dismiss();
                TransparentActivity.this.finish();
            }
        },7000);
    }
}
