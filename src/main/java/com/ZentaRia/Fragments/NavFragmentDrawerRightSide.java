package com.ZentaRia.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ZentaRia.gen.R;

import app.AppConfig;
import app.listener.NavigationListener;

/**
 * Right (end) drawer of MainFragmentActivity: the main list's type filter. Each box sets one of the
 * AppConfig filter flags and asks the host to reload the list (onFilterChanged); with no box
 * checked every type is listed. The toolbar's filter item opens it.
 */
public class NavFragmentDrawerRightSide extends Fragment implements CompoundButton.OnCheckedChangeListener {

    public DrawerLayout drawerController;
    View containerView;
    CheckBox noteBox, listBox, groupBox, mapBox, imageBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer_filter, container, false);
        noteBox = rootView.findViewById(R.id.uFilterNote);
        listBox = rootView.findViewById(R.id.uFilterList);
        groupBox = rootView.findViewById(R.id.uFilterQuickNote);
        mapBox = rootView.findViewById(R.id.uFilterMap);
        imageBox = rootView.findViewById(R.id.uFilterImage);
        noteBox.setChecked(AppConfig.filterNote);
        listBox.setChecked(AppConfig.filterList);
        groupBox.setChecked(AppConfig.filterQuickNote);
        mapBox.setChecked(AppConfig.filterMap);
        imageBox.setChecked(AppConfig.filterImage);
        for (CheckBox box : new CheckBox[]{noteBox, listBox, groupBox, mapBox, imageBox}) {
            box.setOnCheckedChangeListener(this);
        }
        return rootView;
    }

    /** Called by MainFragmentActivity each time the main list is shown. */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        drawerController = drawerLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        if (box == noteBox) {
            AppConfig.filterNote = checked;
        } else if (box == listBox) {
            AppConfig.filterList = checked;
        } else if (box == groupBox) {
            AppConfig.filterQuickNote = checked;
        } else if (box == mapBox) {
            AppConfig.filterMap = checked;
        } else if (box == imageBox) {
            AppConfig.filterImage = checked;
        }
        ((NavigationListener) getActivity()).onFilterChanged();
    }
}
