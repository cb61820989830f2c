/*
 * Registration screen that validates the email, password and user name, posts them as JSON to the
 * sign-up endpoint on a background task, and stores the returned token. validateInput and the
 * user-name check gate the request. RegisterTask shows a progress dialog, performs the POST, then
 * parses the reply. A non-empty token is saved to the "pref" shared preferences and to
 * AppConstants.userToken before navigating with code 12, the same code used by the already-member
 * link and the home button; otherwise the server's "Message" is shown.
 */
package com.ZentaRia.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZentaRia.gen.R;
import com.ZentaRia.utils.ApiClient;
import com.ZentaRia.utils.AppConstants;
import com.ZentaRia.utils.FaqParser;
import com.ZentaRia.utils.PrefKeys;

import app.core.callback.NavigationCallback;
import app.core.model.TokenResponse;

import org.json.JSONObject;

public class RegisterFragment extends Fragment {
    EditText userNameField, emailField, passwordField, confirmPasswordField;
    TextView signUpButton;
    View rootView;
    String authToken = "";
    NavigationCallback activityCallback;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    public void showToast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks in order and stops at the first failure with its own toast: an email that is empty or
     * does not match Patterns.EMAIL_ADDRESS, then an empty or differing password pair, then a
     * password under 6 characters. For example, "abc12" typed twice passes the match test but
     * fails on length 5.
     */
    public boolean validateInput() {

        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        if (emailField.getText().toString().equalsIgnoreCase("") || !Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()) {
            showToast(getResources().getString(R.string.invalid_email_address));
            return false;
        } else if (password.equals("") || confirmPassword.equals("") || !password.equals(confirmPassword)) {
            showToast(getResources().getString(R.string.password_not_match));
            return false;
        } else if (password.length() < 6) {
            showToast(getResources().getString(R.string.Invalid_password_length));
            return false;
        }
        return true;
    }

    /**
     * params[0] is the URL and params[1] the JSON body; any exception during the POST turns the
     * response into an empty string, which the JSON parse in onPostExecute rejects.
     */
    class RegisterTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            String response;
            try {
                String request = params[0];
                ApiClient apiClient = new ApiClient();
                response = apiClient.postRequest(request, params[1]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
                response = "";
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the request and not dismissible by an outside touch,
            // so the screen stays blocked until onPostExecute.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getActivity().getResources().getString(R.string.pleaseWait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A failed dismiss is printed rather than stopping the handling of the result.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                return;
            }
            try {

                TokenResponse response = FaqParser.parseTokenResponse(result);
                String token = response.getToken();
                // Token and email are saved only after the emptiness check, so an empty token
                // leaves any stored one in place.

                // Only a non-empty token is saved and navigates away; otherwise the server's
                // "Message" is tried.
                if (!(token == null || token.equalsIgnoreCase(""))) {
                    preferencesEditor = preferences.edit();
                    preferencesEditor.putString(PrefKeys.LOGGEDIN_DETAIL, response.getToken());
                    preferencesEditor.putString(PrefKeys.LOGGEDIN_EMAIL, response.getEmail());
                    preferencesEditor.apply();
                    AppConstants.userToken = response.getToken();
                    activityCallback.navigate(12, null);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fallback when no token was found or token parsing threw: a non-empty "Message" in
            // the body is shown as a toast, while a reply without it, or one that is not JSON,
            // ends without feedback.
            try {
                JSONObject jObj = new JSONObject(result);
                String message = jObj.getString("Message");
                if (!message.equalsIgnoreCase("")) {
                    showToast(message);
                    return;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This allows fragment interaction with ActionBar
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.register_screens, container, false);
        activityCallback = (NavigationCallback) getActivity();
        // This is the private "pref" file that receives the token and email on success.
        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        userNameField = (EditText) rootView.findViewById(R.id.uUserName);
        emailField = (EditText) rootView.findViewById(R.id.uEmail);
        passwordField = (EditText) rootView.findViewById(R.id.uPassword);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.uConfirmPassword);
        TextView loginText = (TextView) rootView.findViewById(R.id.uAlreadyMember);
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.navigate(12, null);
            }
        });
        signUpButton = (TextView) rootView.findViewById(R.id.uSignUp);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateInput()) {
                    String userName = userNameField.getText().toString();
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    // The user name is checked only after validateInput passes, so its toast
                    // appears after the email and password ones.
                    if (userName.equals(null) || userName.equals("")) {
                        showToast(getResources().getString(R.string.userNameRequried));
                        return;
                    }
                    String url = AppConstants.registerNewUser;

                    try {
                        // The email is sent under both SIGNUP_PARAM_1 and SIGNUP_PARAM_5, the
                        // password under SIGNUP_PARAM_3 and the user name under SIGNUP_PARAM_4.
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put(AppConstants.SIGNUP_PARAM_1, email);
                        jSONObject.put(AppConstants.SIGNUP_PARAM_5, email);
                        jSONObject.put(AppConstants.SIGNUP_PARAM_3, password);
                        jSONObject.put(AppConstants.SIGNUP_PARAM_4, userName);
                        new RegisterTask().execute(url, jSONObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home navigates with code 12, and true is returned for every item, so each menu selection
        // counts as handled here.
        if (item.getItemId() == android.R.id.home) {
            activityCallback.navigate(12, null);
        }
        return true;
    }
}
