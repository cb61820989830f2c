package listeners;

/**
 * Note editor (WriteNoteActivity) as the confirm dialog reaches it: "save the note?" answered yes.
 */
public interface ColorListener {
    void saveNote();
}
