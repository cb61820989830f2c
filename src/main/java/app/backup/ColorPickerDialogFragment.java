/*
 * Shows a bottom sheet with a grid of colors and reports the tapped color to the host activity,
 * which must implement ColorSelectCallback. onCreateView picks the color array from the saved
 * theme, fills the grid through ColorGridAdapter, and wires up the close icon and the item taps.
 * Each tap moves a tick mark from the previous cell to the new one before it passes
 * colors[position] on. onViewCreated forces the sheet fully open once layout has run.
 */
package app.backup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.ZentaRia.gen.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.NoteUtils;
import app.adapter.ColorGridAdapter;
import app.prefs.AppPreferences;
import listeners.ColorSelectCallback;

public class ColorPickerDialogFragment extends BottomSheetDialogFragment {
    View rootView;
    GridView gridView;
    int[] colors;
    ColorSelectCallback callback;
    ImageView selectedView;

    /**
     * The host decides how to close the picker; this method only forwards the request through the
     * callback.
     */
    public void dismissDialog() {
        callback.dismissColorPicker();
    }

    public void onColorSelected(int color) {
        callback.onColorSelected(color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.select_colors_gridview, container, false);
        // The cast throws ClassCastException if the host activity does not implement
        // ColorSelectCallback.
        callback = (ColorSelectCallback) getActivity();
        gridView = (GridView) rootView.findViewById(R.id.uGridview);
        ImageView uCrossIcon = (ImageView) rootView.findViewById(R.id.uCrossIcon);
        uCrossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        View uDividerLine = (View) rootView.findViewById(R.id.uDividerLine);

        String theme = AppPreferences.getTheme(getActivity());
        // Any theme other than "Dark" (case ignored), including null or empty, gets the default
        // array. Only "Dark" hides the divider and uses the array whose name ends in _Light.
        if (theme == null || theme.equalsIgnoreCase("") || !theme.equalsIgnoreCase("Dark")) {
            colors = getResources().getIntArray(R.array.BackGround_color_array);
        } else {
            uDividerLine.setVisibility(View.GONE);
            colors = getResources().getIntArray(R.array.BackGround_color_array_Light);
        }

        gridView.setAdapter(new ColorGridAdapter(getActivity(), colors));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the old cell's image keeps at most one tick visible; selectedView stays
                // null until the first tap.
                if (selectedView != null) {
                    selectedView.setImageBitmap(null);
                }
                // The cast needs the tapped cell's tag to be an ImageView; that ImageView is what
                // receives the tick.
                selectedView = (ImageView) view.getTag();
                selectedView.setImageDrawable(NoteUtils.getDrawableCompat(getActivity(), R.drawable.tick_white));
                onColorSelected(colors[position]);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener stays registered, so every later layout pass sets the sheet to expanded
        // again with a peek height of 0. design_bottom_sheet is the container that the Material
        // bottom sheet dialog wraps the content in.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(0);
            }
        });
    }
}
