package com.ixtera.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import appsupport.core.utils.AppInfo;
import appsupport.core.utils.ShareKeys;
import appsupport.core.Anim;
import appsupport.core.Ids;
import appsupport.core.Layouts;
import appsupport.core.Strings;

public class ReportbugFragment extends Fragment
{

    public String recipientEmail, subject;

    /**
     * The chooser opens only with a network connection; otherwise a toast is shown and nothing is
     * sent.
     */
    public void sendEmail()
    {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // EXTRA_EMAIL takes an array of addresses.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]
        { recipientEmail });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");

        if (AppInfo.isNetworkAvailable(getActivity()))
        {
            startActivity(
                    Intent.createChooser(emailIntent, getActivity()
                            .getResources()
                            .getString(Strings.choose_an_email_client)));
            getActivity().overridePendingTransition(
                    Anim.slide_in_left, Anim.slide_out_right);
        } else
            Toast.makeText(getActivity(),
                    getResources().getString(Strings.noInternetConnection),
                    Toast.LENGTH_LONG).show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(Layouts.reportbug, container, false);

        Button sendBugBtn;

        sendBugBtn = (Button) rootView.findViewById(Ids.uReportBtn);

        Bundle bundle = this.getArguments();

        // With no arguments both fields stay null, and the intent is built with a null recipient
        // and subject.
        if (bundle != null)
        {
            recipientEmail = bundle.getString(ShareKeys.EMAIL_KEY);
            subject = bundle.getString(ShareKeys.SUBJECT_KEY);
        }

        sendBugBtn.setOnClickListener(new ReportbugClickListener(this));

        return rootView;
    }
}
