package listeners;

/**
 * Row actions of the checklist editor (TaskListAdapter2 -> ListActivity).
 */
public interface TaskActionListener {
    void editItem(int position);

    void checkItem(int position);

    void removeItem(int position);

    void saveChanges();

    void clearCheckedItems();
}
