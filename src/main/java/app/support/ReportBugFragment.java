/*
 * Lets the user send a bug report by email. onCreateView reads the recipient and subject from the
 * fragment arguments and attaches a ReportbugClickListener built with this fragment to the report
 * button. sendEmail builds an ACTION_SEND intent from those two fields and opens an email-client
 * chooser only when a network is available, otherwise it shows a toast.
 */
package app.support;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ZentaRia.gen.R;

import app.NetworkChecker;
import h2.ShareKeys;

public class ReportBugFragment extends Fragment
{

    /**
     * Both stay null when there are no arguments, and Bundle.getString gives null for a missing
     * key.
     */
    public String recipientEmail, subject;

    public void sendEmail()
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]
        { recipientEmail });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The message/rfc822 type marks the intent as an email message, so the chooser lists email
        // clients.
        emailIntent.setType("message/rfc822");

        if (NetworkChecker.isNetworkAvailable(getActivity()))
        {
            startActivity(
                    Intent.createChooser(emailIntent, getActivity()
                            .getResources()
                            .getString(R.string.choose_an_email_client)));
            // The slide transition is applied right after the chooser is started.
            getActivity().overridePendingTransition(
                    R.anim.slide_in_left, R.anim.slide_out_right);
        } else
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.noInternetConnection),
                    Toast.LENGTH_LONG).show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.reportbug, container, false);

        Button sendBugBtn;

        sendBugBtn = (Button) rootView.findViewById(R.id.uReportBtn);

        Bundle bundle = this.getArguments();

        if (bundle != null)
        {
            recipientEmail = bundle.getString(ShareKeys.EMAIL_KEY);
            subject = bundle.getString(ShareKeys.SUBJECT_KEY);
        }

        // The listener gets this fragment itself, giving it access to the public fields and
        // sendEmail.
        sendBugBtn.setOnClickListener(new ReportbugClickListener(this));

        return rootView;
    }
}
