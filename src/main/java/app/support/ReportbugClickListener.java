package app.support;

import android.view.View;

/** The report-bug screen's send button: opens the mail chooser (ReportBugFragment.sendEmail). */
public class ReportbugClickListener implements View.OnClickListener {
    final ReportBugFragment fragment;

    public ReportbugClickListener(ReportBugFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.sendEmail();
    }
}
