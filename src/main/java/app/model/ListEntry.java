/*
 * One check-list line. SubTaskDao fills text from SubTitle and status from Status.
 */
package app.model;

import java.io.Serializable;

/**
 * One check-list line (JSON keys SubTitle, Status; Status "1" = checked).
 */
public class ListEntry implements Serializable {

    private String text;
    private String status;
    /**
     * position has a setter but no getter, so it cannot be read back from outside.
     */
    private int position;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }



    public void setPosition(int position) {
        this.position = position;
    }
}
