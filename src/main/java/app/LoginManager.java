/*
 * Performs a password login against the OAuth token endpoint on a background thread, then handles
 * the result on the main thread. login() reads the stored credentials from the "pref" preferences
 * and runs a TokenRequest. On success the access token and token type are saved; when
 * AppConstants.defaultId is "0", a ProfileRequest fetches the user id before SyncManager syncs,
 * otherwise the sync starts at once. An "Invalid username or password." error instead opens a
 * dialog that can clear the stored session. Both requests rely on the prefs field, which login()
 * sets, and on the activity implementing NavigationListener.
 */
package app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ZentaRia.gen.R;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.SyncManager;
import app.listener.NavigationListener;
import app.model.AuthResponse;

public class LoginManager {

    Activity activity;
    /**
     * Assigned only in login(); TokenRequest's main-thread handler writes the token through it, so
     * login() must run before any token response is handled.
     */
    SharedPreferences prefs;
    /**
     * Set from the activity in TokenRequest's constructor and used by the logout dialog to
     * navigate.
     */
    NavigationListener callback;

    public LoginManager(Activity activity)
    {
        this.activity=activity;
    }

    public  void login()
    {
        // Missing keys default to empty strings, so an absent username or password is still sent
        // as an empty value.
        prefs=activity.getSharedPreferences("pref",Context.MODE_PRIVATE);
        String data = "";
        try {
             String username =prefs.getString(PrefKeys.userNameKey, "");
            String password=prefs.getString(PrefKeys.passwordKey, "");
            // Builds a URL-encoded form body; e.g. username "a b" and password "p&q" give
            // grant_type=password&username=a+b&password=p%26q.
            data = "grant_type=" + URLEncoder.encode("password", "UTF-8");
            data +="&username=" + URLEncoder.encode(username, "UTF-8");
            data += "&password=" + URLEncoder.encode(password, "UTF-8");

        } catch (Exception e) {
            // If encoding throws, data keeps only the parts appended so far, and the request is
            // still sent.
            e.printStackTrace();
        }
        TokenRequest tokenRequest =new TokenRequest(data, AppConstants.apiBaseUrl+"/oauth/token");
        // A fresh single-thread executor runs the one task; shutdown() lets that queued task
        // finish and then releases the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(tokenRequest);
        executor.shutdown();
    }

    /**
     * Fetches the profile at url using the combined token type and access token, then on the main
     * thread stores the user id and starts a sync.
     */
    private  class ProfileRequest implements Runnable
    {
        String token;
        String response;
        Context context;
        String url;

        public ProfileRequest(Context context, String token,String url)
        {
            this.token = token;
            this.context=context;
            this.url=url;
        }

        public void run()
        {

            try {
                ApiClient httpHelper = new ApiClient();
                // Any exception is only logged and leaves response null, which the main-thread
                // step treats as a failure.
                response = httpHelper.fetchWithAuth(url, token,NoteUtils.getAppVersion(context));
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }

            // Toasts, dialogs and preference writes are posted to the main looper because run()
            // executes on the executor thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // Connectivity is checked before the response, so an offline device shows the
                    // no-connection toast even if a response arrived.
                    if(!NoteUtils.isNetworkConnected(context))
                    {
                        Toast.makeText(context, context.getResources().getString(R.string.noInteretConnection), Toast.LENGTH_SHORT).show();
                        NoteUtils.dismissProgressDialog();
                    }else{

                        if (response == null) {
                            NoteUtils.dismissProgressDialog();
                            return;
                        }
                        try{
                            SharedPreferences prefs;
                            prefs=context.getSharedPreferences("pref",Context.MODE_PRIVATE);
                            // A null parse result ends the flow with only the progress dialog
                            // dismissed.
                            AuthResponse authResponse=JsonParser.parseProfile(response);
                            if (authResponse == null) {
                                NoteUtils.dismissProgressDialog();
                                return;
                            }
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(PrefKeys.userIdKey, authResponse.getUserId());
                            editor.apply();
                            // The id is kept both in preferences and in AppConstants.defaultId,
                            // which TokenRequest reads to decide whether a profile fetch is still
                            // needed.
                            AppConstants.defaultId=authResponse.getUserId();
                            SyncManager manager=new SyncManager();
                            manager.sync(context, true);

                        }catch(Exception e){
                            // Parse or sync errors are only printed; the progress dialog is not
                            // dismissed on this path.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private class TokenRequest implements Runnable
    {
        String username;
        String url;
        String response;
        public TokenRequest(String username, String url)
        {
            // The first constructor argument is the whole form body built by login(), not just a
            // user name.
            this.username = username;
            // Casts the activity to NavigationListener, so constructing this throws
            // ClassCastException when the activity does not implement it.
            callback=(NavigationListener)activity;
            this.url=url;
        }

        public void run()
        {
            try {
                ApiClient httpHelper = new ApiClient();
                // Any exception is only logged and leaves response null, which shows the try-again
                // toast.
                response = httpHelper.postForm(url, username);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                public void run() {
                    if(!NoteUtils.isNetworkConnected(activity))
                    {
                        Toast.makeText(activity, activity.getResources().getString(R.string.noInteretConnection ), Toast.LENGTH_SHORT).show();
                        NoteUtils.dismissProgressDialog();
                    }else{
                        try{
                            if (response == null) {
                                Toast.makeText(activity, activity.getResources().getString(R.string.tryAgain ), Toast.LENGTH_LONG).show();
                                NoteUtils.dismissProgressDialog();
                                return;
                            }
                            // A body that is not a JSON object throws JSONException, which shows
                            // the try-again toast.
                            JSONObject json =new JSONObject(response);
                            if (json.has("error"))
                            {
                                String error=json.getString("error");
                                // Only this exact message, ignoring case, opens the dialog; any
                                // other error value falls through to reading access_token, which
                                // throws JSONException when absent.
                                if (error.equalsIgnoreCase("Invalid username or password.")){
                                    AlertDialog.Builder builder;
                                    // The plain builder is used when AppConfig.showTimes is true,
                                    // otherwise the AlertDialogStyle theme.
                                    if (AppConfig.showTimes)
                                    {
                                        builder = new AlertDialog.Builder(activity);
                                    }else{
                                        builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
                                    }

                                    builder.setMessage(activity.getResources().getString(R.string.you_are_not_login));

                                    builder.setPositiveButton(activity.getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Confirming clears the stored token, credentials,
                                            // user id and revision id, turns sync off and resets
                                            // defaultId to "0" before navigating.
                                            SharedPreferences prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.remove(PrefKeys.accessTokenKey);
                                            editor.remove(PrefKeys.tokenTypeKey);
                                            editor.remove(PrefKeys.userNameKey);
                                            editor.remove(PrefKeys.passwordKey);
                                            editor.remove(PrefKeys.userIdKey);
                                            editor.remove(PrefKeys.revisionIdKey);
                                            editor.putBoolean(PrefKeys.syncStatusKey,false);
                                            editor.apply();
                                            AppConstants.defaultId="0";
                                            dialog.dismiss();
                                            callback.navigateTo(12,null);
                                        }
                                    });

                                    builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    });
                                    builder.show();
                                    NoteUtils.dismissProgressDialog();

                                    return;
                                }
                            }
                            // getString throws JSONException if either field is missing, which the
                            // catch below turns into the try-again toast.
                            String accessToken = json.getString("access_token");
                            String tokenType = json.getString("token_type");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString( PrefKeys.accessTokenKey,accessToken);
                            editor.putString(PrefKeys.tokenTypeKey,tokenType);
                            editor.putBoolean(PrefKeys.syncStatusKey,true);
                            editor.apply();
                            // Sync is marked as started both in preferences and in
                            // AppConstants.syncInProgress.
                            AppConstants.syncInProgress=true;
                            // A defaultId of "0" means no user id is known yet, so the profile is
                            // fetched first with "<token_type> <access_token>"; e.g. type Bearer
                            // and token abc give "Bearer abc".
                            if (AppConstants.defaultId.equalsIgnoreCase("0")) {
                                String token=tokenType+" "+accessToken;
                                ProfileRequest profileRequest =new ProfileRequest(activity, token, AppConstants.profileUrl);
                                ExecutorService executor = Executors.newSingleThreadExecutor();
                                executor.execute(profileRequest);
                                executor.shutdown();
                            }else{
                                SyncManager manager=new SyncManager();
                                manager.sync(activity,true);
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getResources().getString(R.string.tryAgain ), Toast.LENGTH_LONG).show();
                            NoteUtils.dismissProgressDialog();

                        }catch(Exception e){
                            // Other exceptions are only printed, and the progress dialog stays
                            // shown.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
