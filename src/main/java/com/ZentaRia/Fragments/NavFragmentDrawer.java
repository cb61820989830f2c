package com.ZentaRia.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.ZentaRia.gen.R;

import java.util.ArrayList;

import app.AppConstants;
import app.NoteUtils;
import app.info.AppInfo;
import app.listener.NavigationListener;
import h2.ShareKeys;

/**
 * Left navigation drawer of MainFragmentActivity: lists the screens MainFragmentActivity.navigateTo
 * opens on its own (main list, completed tasks, settings, backup, more apps, recommend, report bug,
 * privacy) and opens the tapped one. The hamburger on the main list's toolbar opens it.
 */
public class NavFragmentDrawer extends Fragment implements AdapterView.OnItemClickListener {

    /** Told, with the drawer row last opened, when Back leaves the screen that row opened. */
    public interface SelectionCallback {
        void handleItem(Integer item);
    }

    public static SelectionCallback selectionCallback;
    /** ListView position of the row last opened, null once Back has left its screen. */
    public static Integer selectedItem;

    /** navigateTo destination of each row, in row order. */
    static final int[] DESTINATIONS = {1, 5, 10, 21, 18, 19, 20, 16};
    static final int[] LABELS = {R.string.home, R.string.completed_tasks, R.string.setting, R.string.take_backup,
            R.string.moreApps, R.string.recommend_app, R.string.reportBug, R.string.privacy};

    public DrawerLayout drawerController;
    ActionBarDrawerToggle drawerToggle;
    View containerView;
    ListView drawerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer_list, container, false);
        drawerList = rootView.findViewById(R.id.uDrawerList);
        ArrayList<String> labels = new ArrayList<>();
        for (int label : LABELS) {
            labels.add(getString(label));
        }
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, labels));
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setOnItemClickListener(this);
        selectionCallback = new SelectionCallback() {
            @Override
            public void handleItem(Integer item) {
                drawerList.setItemChecked(item, false);
                selectedItem = null;
            }
        };
        return rootView;
    }

    /**
     * Called by MainFragmentActivity each time the main list is shown: ties the drawer to the
     * DrawerLayout and puts the drawer toggle on the toolbar.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        drawerController = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /** The toolbar's home button opens the drawer while the main list (mode 1) is shown. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && AppConstants.defaultMode == 1 && drawerController != null) {
            drawerController.openDrawer(containerView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedItem = position;
        drawerController.closeDrawer(containerView);
        NavigationListener host = (NavigationListener) getActivity();
        int destination = DESTINATIONS[position];
        Bundle args = null;
        if (destination == 21 && !NoteUtils.hasStoragePermission(getActivity())) {
            // The answer (code 233) opens the backup screen once storage access is granted.
            NoteUtils.requestStoragePermission(233, getActivity());
            return;
        } else if (destination == 18) {
            args = new Bundle();
            args.putString(ShareKeys.APP_LIST_KEY, AppConstants.moreAppsUrl);
        } else if (destination == 19) {
            args = new Bundle();
            args.putString(ShareKeys.linkKey, "https://play.google.com/store/apps/details?id=com.ZentaRia.gen");
            args.putString(ShareKeys.textKey, getString(R.string.tellFriendMsg));
            args.putString(ShareKeys.shareUrlKey, "https://play.google.com/store/apps/details?id=com.ZentaRia.gen");
            args.putString(ShareKeys.alternateUrlKey, "https://play.google.com/store/apps/details?id=com.ZentaRia.gen");
            args.putString(ShareKeys.plusTextKey, getString(R.string.gPlusMsg));
        } else if (destination == 20) {
            args = new Bundle();
            args.putString(ShareKeys.EMAIL_KEY, "support@mail.example");
            args.putString(ShareKeys.SUBJECT_KEY, getString(R.string.reportBug) + " " + AppInfo.getInfo(getActivity()));
        }
        host.navigateTo(destination, args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        selectionCallback = null;
    }
}
