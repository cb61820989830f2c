package app.model;

import java.util.ArrayList;

/**
 * Check-list payload (the "List" entry of a row's taskDetail JSON).
 */
public class ListItem extends PayloadItem {

    private ArrayList<ListEntry> entries;

    public ArrayList<ListEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<ListEntry> entries) {
        this.entries = entries;
    }


}
