package app.model;

import java.io.Serializable;

/**
 * One MasterTable row: the 17 columns in MasterDao's column order. taskDetail holds the JSON payload.
 */
public class NoteRecord implements Serializable {

    private int id;
    private String title = "";
    private int color;
    private String type = "";
    private String date = "";
    private String time = "";
    private int newPositionId;
    private String dragableStatus = "";
    private String status = "";
    private String serverRowID = "";
    private String userID = "";
    private String currentRevisionNo = "";
    private String lastUpdatedUTCDate = "";
    private String actionType = "";
    private String syncStatus = "";
    private String taskDetail = "";
    private int reminderEnable;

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

    public int getNewPositionId() {
        return newPositionId;
    }

    public void setNewPositionId(int newPositionId) {
        this.newPositionId = newPositionId;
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

    public String getServerRowID() {
        return serverRowID;
    }

    public void setServerRowID(String serverRowID) {
        this.serverRowID = serverRowID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCurrentRevisionNo() {
        return currentRevisionNo;
    }

    public void setCurrentRevisionNo(String currentRevisionNo) {
        this.currentRevisionNo = currentRevisionNo;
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

    public String getTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(String taskDetail) {
        this.taskDetail = taskDetail;
    }

    public int getReminderEnable() {
        return reminderEnable;
    }

    public void setReminderEnable(int reminderEnable) {
        this.reminderEnable = reminderEnable;
    }


}
