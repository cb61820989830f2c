/*
 * Shows an image picker dialog fragment, passing it the action type "ADD_MAIN_LIST_TASK" in its
 * arguments bundle. The activity finishes itself on the first touch event that reaches its root
 * linear layout.
 */
package com.ZentaRia.Main;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ZentaRia.gen.R;

import app.backup.ImagePickerDialogFragment;

import app.PrefKeys;

import listeners.ImageWidgetCallback;

/**
 * Host activity that shows the ImagePickerDialogFragment and closes on any touch.
 */
public class WidgetGetImageDialogActivity extends FragmentActivity implements ImageWidgetCallback {

	/**
	 * Used only inside onCreate; the dialog's show call commits it, so it must not be committed or
	 * reused afterwards.
	 */
	FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_imagedialog_activity);

		Bundle bundle = new Bundle();
		bundle.putString(PrefKeys.taskActionTypeKey, "ADD_MAIN_LIST_TASK");

		transaction = getSupportFragmentManager().beginTransaction();
		// The animations must be set before show, because show commits this transaction.
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

		ImagePickerDialogFragment dialog = new ImagePickerDialogFragment();
		dialog.setArguments(bundle);
		dialog.show(transaction, "");

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.uLinerLayoutMain);

		// Returning true consumes the event, and the first event, normally the down press, already
		// finishes the activity.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				finish();
				return true;
			}
		});

	}
}
