/*
 * Holds one MasterTable row, with one field for each of its 17 columns. Every string field starts
 * as an empty string rather than null, so a fresh record returns "" from its getters until a
 * setter passes null. Int fields start at 0. ChangeRecord wraps one of these for sync, and the
 * class does no validation or conversion of its own.
 */
package app.model;

import java.io.Serializable;

/**
 * One MasterTable row: the 17 columns in MasterDao's column order (data is the taskDetail column,
 * the JSON payload).
 */
public class NoteRecord implements Serializable {

    /**
     * Maps to the AUTOINCREMENT id column; 0 means no row id has been assigned yet.
     */
    private int id;
    private String title = "";
    /**
     * Stored in the INTEGER color column.
     */
    private int color;
    private String type = "";
    private String date = "";
    private String time = "";
    /**
     * Corresponds to the new_postion_id column.
     */
    private int positionId;
    private String dragableStatus = "";
    private String status = "";
    private String serverRowId = "";
    private String userID = "";
    /**
     * Holds the currentRevisionNo column, even though the field has a different name.
     */
    private String revisionId = "";
    /**
     * Kept as text, in the lastUpdatedUTC_Date column; no parsing happens here.
     */
    private String lastUpdatedUTCDate = "";
    private String actionType = "";
    private String syncStatus = "";
    /**
     * Holds the taskDetail column, the JSON that carries the typed payload.
     */
    private String data = "";
    /**
     * The INTEGER reminderEnable column; 0 until set.
     */
    private int reminderFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPositionId() {
        return positionId;
    }

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public String getDragableStatus() {
        return dragableStatus;
    }

    public void setDragableStatus(String dragableStatus) {
        this.dragableStatus = dragableStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getServerRowId() {
        return serverRowId;
    }

    public void setServerRowId(String serverRowId) {
        this.serverRowId = serverRowId;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public void setRevisionId(String revisionId) {
        this.revisionId = revisionId;
    }

    public String getLastUpdatedUTCDate() {
        return lastUpdatedUTCDate;
    }

    public void setLastUpdatedUTCDate(String lastUpdatedUTCDate) {
        this.lastUpdatedUTCDate = lastUpdatedUTCDate;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getReminderFlag() {
        return reminderFlag;
    }

    /**
     * Any int is accepted; the class does not limit the value to a flag.
     */
    public void setReminderFlag(int reminderFlag) {
        this.reminderFlag = reminderFlag;
    }


}
