package listeners;

/**
 * Marks the widget's image-picker host (WidgetGetImageDialogActivity) for the image picker.
 */
public interface ImageWidgetCallback {
}
