/*
 * Shows a list of app entries fetched from the network for a string read from the fragment
 * arguments under ShareKeys.APP_LIST_KEY. onCreateView starts LoadAppInfoTask only when a network
 * is available. The task shows a progress dialog, downloads JSON in the background, then dismisses
 * the dialog, parses the JSON with AppListParser and binds the items to the list view through
 * AppInfoAdapter. The progressDialog field is shared by the task and onPause, which can dismiss
 * and clear it before the task finishes.
 */
package app.support;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ZentaRia.gen.R;

import app.ApiClient;
import app.NetworkChecker;
import appsupport.core.adapters.AppInfoAdapter;
import appsupport.core.models.AppInfoItem;
import appsupport.core.utils.AppListParser;
import h2.ShareKeys;

import java.util.ArrayList;

public class MoreAppInfoFragment extends Fragment
{
    View rootView;

    String packageName;
    ListView appListView;
    /**
     * Created in onPreExecute and cleared only by onPause, so it may be null whenever the task's
     * later callbacks run.
     */
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = layoutInflater.inflate(R.layout.more_app_info_list, container, false);

        appListView = (ListView) rootView.findViewById(R.id.uAppListInfo);

        // App list
        Bundle bundle = this.getArguments();
        packageName = bundle.getString(ShareKeys.APP_LIST_KEY);

        appListView = (ListView) rootView.findViewById(R.id.uAppListInfo);

        // With no network the task never starts, so no dialog appears and the list keeps no
        // adapter.
        if (NetworkChecker.isNetworkAvailable(getActivity()))
            new LoadAppInfoTask(bundle).execute(packageName);
        return rootView;
    }

    private class LoadAppInfoTask extends
            AsyncTask<String, Void, String>
    {
        Bundle arguments;

        public LoadAppInfoTask(Bundle args)
        {
            arguments = args;
        }

        ArrayList<AppInfoItem> appInfos;
        AppInfoAdapter adapter;

        @Override
        protected String doInBackground(String... uri)
        {

            // If fetchJson throws, the exception is only logged and this empty string is what
            // onPostExecute receives.
            String urlJsonStr = "";

            try
            {
                urlJsonStr = ApiClient.fetchJson(
                        uri[0], "");
            } catch (Exception e)
            {

                Log.d("Background Task", e.toString());
            }

            return urlJsonStr;

        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            try
            {
                // The null check covers the case where onPause already dismissed the dialog and
                // cleared the field.
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            } catch (Exception exception)
            {
                exception.printStackTrace();
            }

            if (result == null)
                return;

            try
            {
                // The parser receives the full arguments bundle the task was built with, not just
                // the fetched string.
                appInfos = AppListParser.parseAppList(result, getActivity(), arguments);

                // The adapter is set only when the parser returns a list, so a null parse result
                // leaves the view unchanged.
                if (appInfos != null)
                {
                    adapter = new AppInfoAdapter(getActivity(), appInfos);

                    appListView.setAdapter(adapter);
                }
            } catch (NullPointerException nullPointerException)
            {
                nullPointerException.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            try
            {
                // This runs on the UI thread before doInBackground, so the dialog is up for the
                // whole fetch; failures here are caught, so the fetch still proceeds without a
                // dialog.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getActivity().getString(R.string.pleaseWait));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            } catch (Exception exception)
            {
                exception.printStackTrace();
            }

        }

    }

    @Override
    public void onPause()
    {
        super.onPause();

        {
            // Nulling the field after dismissal makes the task's later dismiss call a no-op.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

}
