/*
 * Shows an email field and a button that asks the server for a password reset. A click checks the
 * trimmed address. A valid one is stored in the email field and posted by PasswordResetTask on a
 * background thread, through HttpClient, to BASE_URL plus "/api/accounts/forgotpassword". The
 * returned string, either the response or the exception text, is shown in a toast, and the home
 * button navigates with code 12.
 */
package com.ZentaRia.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZentaRia.gen.R;
import com.ZentaRia.utils.AppConstants;
import com.ZentaRia.utils.HttpClient;
import core.app.callback.NavigationCallback;

public class ForgetPasswordFragment extends Fragment {

	NavigationCallback hostCallbacks;
	TextView signInButton;
	EditText emailField;
	/**
	 * Written by the click handler on the UI thread and read by PasswordResetTask.doInBackground.
	 */
	String email = "";
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.forget_password_screen,
				container, false);
		// The host activity must implement NavigationCallback, or this cast throws
		// ClassCastException.
		hostCallbacks = (NavigationCallback) getActivity();
		preferences = getActivity().getSharedPreferences("pref",
				Activity.MODE_PRIVATE);

		emailField = (EditText) rootView.findViewById(R.id.uEmail);
		signInButton = (TextView) rootView.findViewById(R.id.uSignIn);
		signInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Every click first restores the white text and plain border, so an error
				// background from an earlier click is cleared.
				emailField.setTextColor(getActivity().getResources().getColor(
						android.R.color.white));
				emailField
						.setBackgroundResource(R.drawable.white_bottom_border);
				email = emailField.getText().toString().trim();
				// An empty field gets the error background and a hint. An invalid address is
				// cleared and a toast is shown. A valid one is sent for a password reset.
				if (email.length() == 0) {
					emailField
							.setBackgroundResource(R.drawable.error_bg_with_border);
					emailField.setHintTextColor(getActivity().getResources()
							.getColor(android.R.color.white));
					emailField.setText(null);
					emailField
							.setHint(getActivity()
									.getResources()
									.getString(
											R.string.don_keep_email_and_password));
				} else if (!isValidEmail(email)) {
					emailField.setText(null);
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.correct_your_email_addressfields),
							Toast.LENGTH_SHORT).show();
				} else {
					// The full endpoint is passed as the task's only parameter.
					new PasswordResetTask().execute(AppConstants.BASE_URL + "/api/accounts/forgotpassword");
				}
			}
		});

		return rootView;
	}

	/**
	 * Shows a progress dialog that a touch outside does not close, sends the request in the
	 * background and shows the result in a toast.
	 */
	class PasswordResetTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getActivity().getResources().getString(
					R.string.pleaseWait));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// On any exception the result carries the exception text, so the toast shows the error.
			String responseString = "";
			try {
				HttpClient client = new HttpClient();
				// The URL from params[0] and the stored email go to HttpClient.sendRequest, whose
				// returned text becomes the result.
				responseString = client.sendRequest(params[0], email);
			} catch (Exception ex) {
				Log.d("Background Task", ex.toString());
				responseString = ex.toString();
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissal and toast have their own try blocks, so a failure in one does not skip the
			// other. The "" + result turns a null result into "null".
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				Toast toast = Toast.makeText(getActivity(), "" + result,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A null target is invalid; otherwise the whole text must match the platform's EMAIL_ADDRESS
	 * pattern.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so no selection is passed on to other handlers.
		if (item.getItemId() == android.R.id.home) {
			hostCallbacks.onNavigate(12, null);
		}
		return true;
	}

}
