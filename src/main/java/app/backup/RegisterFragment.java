/*
 * Sign-up screen that validates the email and passwords locally, posts them as JSON to the
 * accounts register endpoint on a background thread, and handles the reply on the main thread. A
 * reply with a non-empty user id stores the id and profile URL in the "pref" shared preferences,
 * sets AppConstants.defaultId, and navigates with code 12. Other replies show their "Message"
 * field when it is non-empty. The host activity must implement NavigationListener, which also
 * serves the already-a-member link and the home button.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ZentaRia.gen.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.ApiClient;
import app.AppConstants;
import app.JsonParser;
import app.NoteUtils;
import app.PrefKeys;
import app.listener.NavigationListener;
import app.model.AuthResponse;

public class RegisterFragment extends Fragment {
    View rootView;
    NavigationListener callback;
    TextView signUpButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    EditText userNameField, emailField, passwordField, confirmPasswordField;
    /**
     * Built in the sign-up handler and read by RegisterTask on its worker thread; each tap
     * overwrites it.
     */
    String requestBody = "";

    /**
     * Checks stop at the first failure and show one toast. The email format comes first, then
     * whether both passwords are present and equal, then their length. Example: "abc12" typed
     * twice passes the match check and then fails the length check, since 5 < 6. The user name is
     * not checked.
     */
    public boolean validateInputs() {
        boolean isInputsValid = false;
        String passwordField1 = passwordField.getText().toString();
        String passwordField2 = confirmPasswordField.getText().toString();

        if (emailField.getText().toString().equalsIgnoreCase("") || (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches())) {
            showToast(getResources().getString(R.string.invalid_email_address));

        } else if (passwordField1.equals("") || passwordField2.equals("") || !passwordField1.equals(passwordField2)) {
            showToast(getResources().getString(R.string.password_not_match));

        } else if (passwordField1.length() < 6) {
            showToast(getResources().getString(R.string.Invalid_password_length));
        } else {
            isInputsValid = true;
        }
        return isInputsValid;
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onOptionsItemSelected, so the home button
        // would do nothing here.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.register_screens, container, false);
        // The cast throws ClassCastException if the host does not implement NavigationListener.
        callback = (NavigationListener) getActivity();
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

        userNameField = (EditText) rootView.findViewById(R.id.uUserName);
        emailField = (EditText) rootView.findViewById(R.id.uEmail);
        passwordField = (EditText) rootView.findViewById(R.id.uPassword);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.uConfirmPassword);


        TextView alreadyLoginButton = (TextView) rootView.findViewById(R.id.uAlreadyMember);
        alreadyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.navigateTo(12, null);

            }
        });

        signUpButton = (TextView) rootView.findViewById(R.id.uSignUp);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoteUtils.isNetworkConnected(getActivity())) {
                    showToast(getActivity().getString(R.string.internetnotworking));
                } else {
                    if (validateInputs() == false) {
                        return;
                    }
                    String url = AppConstants.apiBaseUrl + "/api/accounts/register";
                    requestBody = "";
                    // JSONObject.quote wraps each value in quotes and escapes quotes, backslashes
                    // and control characters, so user input cannot break the JSON structure.
                    requestBody = "{\"Email\":" + JSONObject.quote(emailField.getText().toString()) + ",\"Name\":" + JSONObject.quote(userNameField.getText().toString()) + ",\"Password\":" + JSONObject.quote(passwordField.getText().toString()) + ",\"ConfirmPassword\":" + JSONObject.quote(confirmPasswordField.getText().toString()) + "}";
                    NoteUtils.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.pleaseWait));
                    RegisterTask registerTaskObj = new RegisterTask(url);
                    // shutdown after execute still runs the queued task, then lets the single
                    // thread end instead of leaving an idle executor behind.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(registerTaskObj);
                    executor.shutdown();
                }


            }
        });

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            callback.navigateTo(12, null);
        }
        // Only the home button triggers an action; true is returned for every item.
        return true;
    }

    public class RegisterTask implements Runnable {
        String url;
        String response;

        RegisterTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                ApiClient api = new ApiClient();
                // Any failure, including a network error, leaves response null, which the
                // main-thread block reports as a connection problem.
                response = api.postJsonRaw(url, requestBody);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            // Dismissing the dialog, showing toasts and navigating must happen on the main thread,
            // so the result is handled by posting to the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NoteUtils.dismissProgressDialog();
                    AuthResponse authResponse;
                    // On a null response the progress dialog is dismissed and the network message
                    // is shown.
                    if (response == null) {
                        if (getActivity() != null) {
                            showToast(getActivity().getString(R.string.internetnotworking));
                        }
                        return;
                    }
                    try {
                        // A parse failure and an empty or null id both fall through to the Message
                        // lookup below.
                        authResponse = JsonParser.parseProfile(response);
                        String userId = authResponse.getUserId();
                        // The id and URL are saved, and defaultId is set, only for a non-empty id.
                        // Navigation happens only for a non-empty id.
                        if (userId != null && !userId.equalsIgnoreCase("")) {
                            prefsEditor = prefs.edit();
                            prefsEditor.putString(PrefKeys.userIdKey, authResponse.getUserId());
                            prefsEditor.putString(PrefKeys.profileInfoUrlKey, authResponse.getProfileInfoUrl());
                            prefsEditor.apply();
                            AppConstants.defaultId = authResponse.getUserId();
                            callback.navigateTo(12, null);
                            return;
                        }
                    } catch (Exception c) {
                        c.printStackTrace();
                    }

                    // A reply that is not a JSON object or has no "Message" key throws here and is
                    // only logged, so the user sees only the dismissed progress dialog.
                    try {
                        String message = new JSONObject(response).getString("Message");
                        if (!message.equalsIgnoreCase("")) {
                            showToast(message);
                        }
                    } catch (Exception c) {
                        c.printStackTrace();
                    }
                }
            });
        }
    }
}
