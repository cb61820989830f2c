package listeners;

/**
 * Host of the colour picker (ColorPickerDialogFragment): receives the chosen colour and closes the
 * picker.
 */
public interface ColorSelectCallback {
    void onColorSelected(int color);

    void dismissColorPicker();
}
