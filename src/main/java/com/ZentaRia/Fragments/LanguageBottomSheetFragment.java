/*
 * Bottom sheet dialog offering English, German and Spanish, where each row gets its own click
 * listener built with this fragment, and the dialog gets a show listener built the same way.
 */
package com.ZentaRia.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.callback.NavigationCallback;

import com.ZentaRia.gen.R;

public class LanguageBottomSheetFragment  extends BottomSheetDialogFragment implements View.OnClickListener {


    View rootView;

    NavigationCallback navigationCallback;


    /**
     * The public no-argument constructor lets the framework recreate this fragment; newInstance
     * stores its text under the "string" argument.
     */
    public LanguageBottomSheetFragment() {

    }

    public static LanguageBottomSheetFragment newInstance(String someText) {
        LanguageBottomSheetFragment fragment = new LanguageBottomSheetFragment();


        Bundle args = new Bundle();
        args.putString("string", someText);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // If the host does not implement NavigationCallback, the cast failure is printed and
            // the field stays null.
            navigationCallback = (NavigationCallback) getActivity();

        }catch(Exception ce){
            ce.printStackTrace();
        }


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base dialog of a BottomSheetDialogFragment is a BottomSheetDialog, so this cast
        // holds.
        BottomSheetDialog dialog = (BottomSheetDialog)super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new BottomSheetShowListener(this));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_language, container, false);

        TextView englishView=(TextView)rootView.findViewById(R.id.uEnglishTextview);

        englishView.setOnClickListener(new EnglishClickListener(this));

        TextView germanView=(TextView)rootView.findViewById(R.id.uGerman);

        germanView.setOnClickListener(new GermanClickListener(this));

        TextView spanishView=(TextView)rootView.findViewById(R.id.uSpanishTextview);

        spanishView.setOnClickListener(new SpanishClickListener(this));


        return rootView;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


}
