/*
 * Bottom sheet showing a grid of background colours; taps on a colour and on the close icon are
 * forwarded to the hosting activity as a ColorSelectionListener. The colour array depends on the
 * saved theme name, and after layout the sheet's peek height is sized from the number of colour
 * rows.
 */
package com.ZentaRia.Fragments;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ZentaRia.gen.R;
import com.ZentaRia.utils.prefs.ThemePreferences;

import app.core.adapter.ColorGridAdapter;
import app.core.callback.ColorSelectionListener;

public class SelectColorFragment extends BottomSheetDialogFragment {

    ColorSelectionListener colorListener;
    int[] colors;
    ImageView closeIcon;
    GridView colorGrid;
    View mView;

    public void selectColor(int position) {
        colorListener.onColorSelected(position);
    }

    public void closeSheet() {
        colorListener.onSheetClosed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
      /*
        Get layout from select_colors_gridview.xml as a custom layout to set in bottom sheet
         */
        mView = inflater.inflate(R.layout.select_colors_gridview, container, false);
        // The host activity has to implement ColorSelectionListener, otherwise this cast throws.
        colorListener = (ColorSelectionListener) getActivity();
        // Get the id of our gridView
        this.colorGrid = (GridView) mView.findViewById(R.id.uGridview);
        ((ImageView) mView.findViewById(R.id.uCrossIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSheet();
            }
        });
        View dividerLine = (View) mView.findViewById(R.id.uDividerLine);
        String theme = ThemePreferences.getThemeName(getActivity());
        // A "Dark" theme, matched case-insensitively, hides the divider and uses the array named
        // Light; any other or missing theme uses the default array.
        if (theme != null && !theme.equalsIgnoreCase("") && theme.equalsIgnoreCase("Dark")) {
            dividerLine.setVisibility(View.GONE);
            colors = getResources().getIntArray(R.array.BackGround_color_array_Light);
        } else {
            colors = getResources().getIntArray(R.array.BackGround_color_array);
        }

        colorGrid.setAdapter(new ColorGridAdapter(getActivity(), colors));

        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position, not the colour value, goes to the listener, so it indexes
                // into whichever array was chosen above.
                selectColor(position);
            }
        });

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewTreeObserver vto = view.getViewTreeObserver();
        // Runs on every global layout, since the listener is not removed. The peek height is rows
        // of 150 plus 24 between rows, with rows = colors.length / 6 rounded down: 18 colours give
        // 3 rows and 450 + 48 = 498 pixels, and 20 colours also give 3 rows.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The parent is the bottom sheet container whose behavior BottomSheetBehavior.from
                // looks up.
                View parent = (View) mView.getParent();
                BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
                int itemHeight = 150;
                int numberOfRows = colors.length / 6;
                int spaceBetweenRows = (numberOfRows - 1) * 24;
                itemHeight = (numberOfRows * itemHeight) + spaceBetweenRows;
                behavior.setPeekHeight(itemHeight);
            }
        });


    }
}
