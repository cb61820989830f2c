package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group ("QuickNote"): the items stored in one row's taskDetail JSON.
 */
public class QuickNoteData implements Serializable {

    private ArrayList<TaskItem> items;

    public ArrayList<TaskItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<TaskItem> items) {
        this.items = items;
    }


}
