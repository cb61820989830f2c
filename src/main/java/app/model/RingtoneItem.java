/*
 * Holds one ringtone choice: its display title, its Uri, and whether it is the selected one.
 * NavigationListener.onRingtoneSelected receives an item of this type.
 */
package app.model;

import java.io.Serializable;
import android.net.Uri;

public class RingtoneItem implements Serializable {

    private String title;
    private Uri uri;
    /**
     * False until set; this class does not stop several items from being marked selected.
     */
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
