/*
 * Shows a non-cancellable loading dialog and closes itself after 7000 ms, or sooner if destroyed
 * first.
 */
package com.ZentaRia.Main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

public class TransparentActivity  extends Activity {

    private final Handler handler = new Handler();
    private ProgressDialog pd;

    @Override  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate  (savedInstanceState);
        pd = new ProgressDialog(this);
        pd.setTitle("Its loading....");
        pd.show();
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        handler.postDelayed(new Runnable() {

            @Override  public void run() {
                pd.dismiss();
                TransparentActivity.this.finish();
            }
        },7000);
    }

    @Override  protected void onDestroy() {
        // Removing all pending callbacks stops the delayed dismiss-and-finish from running after
        // destruction. Dismissing the dialog keeps its window from being left attached.
        handler.removeCallbacksAndMessages(null);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }
}
