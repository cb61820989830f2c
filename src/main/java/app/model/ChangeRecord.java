package app.model;

import java.io.Serializable;

/**
 * One change for sync: a MasterTable record and its deleted flag.
 */
public class ChangeRecord implements Serializable {

    private NoteRecord note = new NoteRecord();
    private String deleted;

    public NoteRecord getNote() {
        return note;
    }

    public void setNote(NoteRecord note) {
        this.note = note;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }


}
