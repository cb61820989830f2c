/*
 * A check box that can take a tint from the theme's primary, surface and accent colors, one color
 * for each of four enabled and checked combinations. The constructor wraps the context with
 * ThemeOverlay and reads the compound-button attributes. An explicit tint, if present, is resolved
 * and passed to d_2.c, and the use-theme-colors flag is stored. When the view is attached with the
 * flag set and d_2.b(this) returns null, the lazily built theme list is passed to d_2.c.
 * setUseMaterialThemeColors(false) passes null instead.
 */
package ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;
import androidx.core.widget.d_2;

import com.google.android.material.internal.ThemeEnforcement;

import app.resources.AttrRes;
import app.resources.ResourceIds;
import app.resources.StyleRes;

import color.ColorUtils;

import tint.TintResolver;

import theme.ThemeOverlay;

/**
 * Compound button that can tint itself from the colors of the current theme,
 * with a separate color for each enabled/checked state combination.
 */
public class MaterialThemeCheckBox extends v_2 {

    private static final int themeStyleRes = StyleRes.buttonStyle;

    private boolean useMaterialThemeColors;
    private ColorStateList materialTintList;

    /**
     * ColorStateList picks the first row that matches, and each row here names both states. The
     * colors array in getMaterialThemeColorsTintList uses the same index order.
     */
    private static final int[][] tintStates = new int[][] {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    public MaterialThemeCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.buttonStyle);
    }

    public MaterialThemeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, themeStyleRes),
                attrs,
                defStyleAttr);

        // Rebinds context to the wrapped, themed context, so the attributes below are resolved
        // against the overlay rather than the caller's context.
        context = getContext();

        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(
                context, attrs, ResourceIds.compoundButton, defStyleAttr, themeStyleRes);

        if (attributes.hasValue(ResourceIds.compoundButtonTint)) {
            ColorStateList buttonTintList = TintResolver.getColorStateList(
                    context, attributes, ResourceIds.compoundButtonTint);
            d_2.c(this, buttonTintList);
        }

        // The flag is read before recycle(), since a recycled TypedArray must not be read.
        this.useMaterialThemeColors = attributes.getBoolean(ResourceIds.compoundButtonUseThemeColors, false);

        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so later calls return the colors read from the theme on the first
        // call.
        if (materialTintList == null) {
            int colorPrimary = ColorUtils.getColor(this, AttrRes.colorPrimary);
            int colorSurface = ColorUtils.getColor(this, AttrRes.colorSurface);
            int colorAccent = ColorUtils.getColor(this, AttrRes.colorAccent);
            int[][] states = tintStates;
            int[] colors =  new int[states.length];

            colors[0] = ColorUtils.layer(colorAccent, colorPrimary, 1f);//Enabled/Checked
            colors[1] = ColorUtils.layer(colorAccent, colorSurface, 0.54f);//Enabled/Unchecked
            // Both disabled rows use the same inputs and fraction 0.38, so disabled checked and
            // disabled unchecked get the same color.
            colors[2] = ColorUtils.layer(colorAccent, colorSurface, 0.38f);//Disabled/Checked
            colors[3] = ColorUtils.layer(colorAccent, colorSurface, 0.38f);//Disabled/Unchecked

            materialTintList = new ColorStateList(states, colors);
        }
        return materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only applies the theme list when d_2.b(this) returns null; a non-null value leaves the
        // button as it is.
        if (useMaterialThemeColors && d_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Sets whether the button should be tinted with the colors of the current theme. Based
     * on the Disabled/Enabled-Checked/Unchecked states, different theme colors are used
     * as the tint; when disabled, the tint is cleared.
     *
     * @param value Whether to use the theme colors or not
     */
    public void setUseMaterialThemeColors(boolean value) {
        this.useMaterialThemeColors = value;
        d_2.c(
                this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

}
