/*
 * Bundles one row's NoteRecord with four payload slots, one for each payload class, along with
 * flags and a position. The class does not tie type to the filled slot, or the has flags to the
 * slots. Any payload not set stays null, so readers must check the slot before use.
 */
package app.model;

import java.io.Serializable;

/**
 * One row of the main list or of a group: its MasterTable record and its typed payload.
 */
public class TaskItem implements Serializable {

    /**
     * Null until set, even though the row's own data lives in it.
     */
    private NoteRecord record;
    /**
     * Kept apart from the type field of the record; setting one does not update the other.
     */
    private String type;
    private NoteItem note;
    private ListItem list;
    private MapItem map;
    private ImageItem image;
    /**
     * Flags exist for note, list and image but not for map.
     */
    private boolean hasNote;
    private boolean hasList;
    private boolean hasImage;
    private int position;
    /**
     * Marks the row as chosen; lists of checked items go to NavigationListener.onSelectionChanged.
     */
    private boolean checked;
    /**
     * Has a setter but no getter, so the value cannot be read outside this class.
     */
    private boolean hasItems;

    public NoteRecord getRecord() {
        return record;
    }

    public void setRecord(NoteRecord record) {
        this.record = record;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public NoteItem getNote() {
        return note;
    }

    public void setNote(NoteItem note) {
        this.note = note;
    }

    public ListItem getList() {
        return list;
    }

    public void setList(ListItem list) {
        this.list = list;
    }

    public MapItem getMap() {
        return map;
    }

    public void setMap(MapItem map) {
        this.map = map;
    }

    public ImageItem getImage() {
        return image;
    }

    public void setImage(ImageItem image) {
        this.image = image;
    }

    public boolean hasNote() {
        return hasNote;
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    public boolean hasList() {
        return hasList;
    }

    public void setHasList(boolean hasList) {
        this.hasList = hasList;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    public void setHasItems(boolean hasItems) {
        this.hasItems = hasItems;
    }
}
