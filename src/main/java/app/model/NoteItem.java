package app.model;

/**
 * Text note payload (the "Note" entry of a row's taskDetail JSON).
 */
public class NoteItem extends PayloadItem {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


}
