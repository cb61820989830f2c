/*
 * Bottom sheet that lists English, German and Spanish. Tapping one dismisses the sheet, applies
 * and saves that language, updates the static language label on SettingsFragment, then restarts
 * MainFragmentActivity with FLAG_ACTIVITY_CLEAR_TOP. The current activity is then finished, so the
 * screens are rebuilt with the new locale's resources. The sheet opens fully expanded once it is
 * shown.
 */
package app.backup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.AppConfig;
import app.NoteUtils;
import app.prefs.AppPreferences;
import com.ZentaRia.Main.MainFragmentActivity;
import com.ZentaRia.gen.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.listener.NavigationListener;

public class LanguageDialogFragment extends BottomSheetDialogFragment {
    View rootView;
    NavigationListener activityCallback;

    /**
     * The framework needs this empty public constructor to recreate the fragment after a
     * configuration change.
     */
    public LanguageDialogFragment() {
    }

    /**
     * The given string is stored under the key "string" in the fragment's arguments.
     */
    public static LanguageDialogFragment newInstance(String string) {
        LanguageDialogFragment fragment = new LanguageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("string", string);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that does not implement NavigationListener throws ClassCastException; it is
        // logged and activityCallback stays null.
        try {
            activityCallback = (NavigationListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_language, container, false);

        TextView uEnglishTextview = (TextView) rootView.findViewById(R.id.uEnglishTextview);
        uEnglishTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss commits its removal asynchronously, so getActivity() still returns the
                // host for the rest of this handler.
                dismiss();

                // English applies the locale before saving the preference, while German and
                // Spanish save first; in every case both steps finish before the restart.
                NoteUtils.setAppLocale(LanguageDialogFragment.this.getActivity(), AppConfig.englishCode);
                AppPreferences.setUserLanguage(LanguageDialogFragment.this.getActivity(), AppConfig.englishCode);
                // SettingsFragment.languageValueText is a static view, so the label changes without going
                // through this fragment's host.
                SettingsFragment.languageValueText.setText(LanguageDialogFragment.this.getActivity().getResources().getString(R.string.english));
                Intent intent = new Intent(LanguageDialogFragment.this.getActivity(), MainFragmentActivity.class);
                // With CLEAR_TOP, an existing MainFragmentActivity in the task has the activities
                // above it closed and is itself recreated, so it picks up the new locale.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing the host also closes it when it is not below MainFragmentActivity in
                // the task.
                LanguageDialogFragment.this.getActivity().finish();
            }
        });

        TextView uGerman = (TextView) rootView.findViewById(R.id.uGerman);
        uGerman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppPreferences.setUserLanguage(LanguageDialogFragment.this.getActivity(), AppConfig.germanCode);
                NoteUtils.setAppLocale(LanguageDialogFragment.this.getActivity(), AppConfig.germanCode);
                SettingsFragment.languageValueText.setText(LanguageDialogFragment.this.getActivity().getResources().getString(R.string.german));
                Intent intent = new Intent(LanguageDialogFragment.this.getActivity(), MainFragmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                LanguageDialogFragment.this.getActivity().finish();
            }
        });

        TextView uSpanishTextview = (TextView) rootView.findViewById(R.id.uSpanishTextview);
        uSpanishTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppPreferences.setUserLanguage(LanguageDialogFragment.this.getActivity(), AppConfig.spanishCode);
                NoteUtils.setAppLocale(LanguageDialogFragment.this.getActivity(), AppConfig.spanishCode);
                SettingsFragment.languageValueText.setText(LanguageDialogFragment.this.getActivity().getResources().getString(R.string.spanish));
                Intent intent = new Intent(LanguageDialogFragment.this.getActivity(), MainFragmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                LanguageDialogFragment.this.getActivity().finish();
            }
        });

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The show listener runs once the sheet exists, so design_bottom_sheet can be found and
        // set to expanded; without this, the Material sheet opens collapsed at its peek height.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return bottomSheetDialog;
    }
}
