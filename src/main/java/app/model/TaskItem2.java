/*
 * Holds the title, status and position of one check-list row being edited. Strings start null and
 * position starts at 0 until set.
 */
package app.model;

import java.io.Serializable;

/**
 * One check-list row being edited in ListActivity.
 */
public class TaskItem2 implements Serializable {

    private String title;
    /**
     * Kept as a string, in the same form as ListEntry's status.
     */
    private String status;
    private int position;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


}
