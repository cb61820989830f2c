/*
 * Sends a password-reset request for the email typed on this screen and shows the server's reply
 * as a toast. A click on the sign-in view checks connectivity first, then the email format. It
 * then writes the request text into the requestBody field, shows a progress dialog and runs a
 * ResetPasswordTask on a single-thread executor. The task does the network call off the main
 * thread and posts the dialog dismissal and toast back to the main looper. The home action
 * navigates to destination 12.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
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

import app.ApiClient;
import app.AppConstants;
import app.NoteUtils;

import app.listener.NavigationListener;

public class ForgotPasswordFragment extends Fragment {

	EditText emailEditText;
	TextView signInButton;
	/**
	 * Shared between the click handler and ResetPasswordTask: the handler rewrites it before
	 * starting the task, and the task reads it during its run.
	 */
	String requestBody="";
	
	SharedPreferences prefs;
	NavigationListener navListener;
	
	/**
	 * Indicates whether the specified text can be used as an email address.
	 * 
	 * @param target
	 *            The target to validate.
	 * @return true if email, false otherwise.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		// A null target is rejected before matching; otherwise matches() must cover the whole
		// text, so a valid address with extra characters around it fails.
		if (target == null)
			return false;
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
    public ForgotPasswordFragment() {
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		
        // Generate the required layout from the xml
        final View rootView = inflater.inflate(R.layout.forget_password_screen, container, false);	
        // The host activity must implement NavigationListener, or this cast throws
        // ClassCastException when the view is created.
        navListener = (NavigationListener) getActivity();
	    
	    prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        
        emailEditText=(EditText) rootView.findViewById(R.id.uEmail);
        
        signInButton=(TextView)rootView.findViewById(R.id.uSignIn);
        
        
        signInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				boolean net = NoteUtils.isNetworkConnected(getActivity());

				// Without a connection only the internet-not-working toast is shown and no request
				// is started.
				if (!net) {
					Toast validationToast = Toast.makeText(getActivity(), ""
							+ getActivity().getResources().getString(R.string.internetnotworking),
							Toast.LENGTH_SHORT);
					validationToast.show();
				} else {

					// The text is trimmed before validation, so leading or trailing spaces do not
					// cause a rejection.
					if (!isValidEmail(emailEditText.getText().toString().trim())) {
						Toast validationToast = Toast.makeText(getActivity(), ""
								+ getActivity().getResources().getString(R.string.invalid_email_address),
								Toast.LENGTH_SHORT);
						validationToast.show();
					} else {

						String host = AppConstants.forgotPasswordUrl;
						
						requestBody="";
						requestBody="{'RegisteredEmailAddress':'"+emailEditText.getText().toString().trim()+"'}";
						
						NoteUtils.showProgressDialog(getActivity(),getActivity().getResources()
								.getString(R.string.pleaseWait));
						ExecutorService executor = Executors
								.newSingleThreadExecutor();
						// The value passed in is the forgot-password URL, which the task stores in
						// its email field and uses as the first argument of postJsonRaw.
						ResetPasswordTask task = new ResetPasswordTask(host);
						executor.execute(task);
						// shutdown() still lets the one queued task run to completion; afterwards
						// the executor accepts no more work and its thread ends.
						executor.shutdown();

					}
				}
			}

			
		});
        
        return rootView;
	}
	/**
	 * 
	 * A Class to reset password from server
	 *
	 */
	private class ResetPasswordTask implements Runnable {
		/**
		 * response stays null unless postJsonRaw returns normally; the main-thread runnable relies
		 * on that to pick the message.
		 */
		String email, response;

		ResetPasswordTask(String emailId) {
			this.email = emailId;
		}

		public void run() {
			try {
				ApiClient client = new ApiClient();
				response = client.postJsonRaw(email,requestBody);
			} catch (Exception e) {
				// On failure, response stays null, and the toast then shows the network error text.
				Log.d("Background Task", e.toString());
			}

			// The dialog and the toast must be handled on the main thread, so both steps are
			// posted to the main looper rather than run on the executor thread.
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				public void run() {

					// Each UI step has its own try, so a failing dialog dismissal still lets the
					// toast be shown.
					try {
						NoteUtils.dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {

						// The raw server response is shown as-is; null, for example after an
						// exception, falls back to the internet-not-working text.
						String res = (response != null ? response : getActivity().getResources()
								.getString(R.string.internetnotworking));
						Toast toast = Toast.makeText(getActivity(), (""
								+ res), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home action navigates to destination 12; every other item is also reported as
		// handled, so none reaches the activity.
		if ((item.getItemId())==(android.R.id.home)){
			navListener.navigateTo(12, null);
			return true;
		}
		else{
			return true;
		}
	}
	
}
