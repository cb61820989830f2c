/*
 * Common base for the typed payloads. It carries identity, display, lock and reminder fields.
 * Subclasses add only their own content fields, and the DAOs fill the common ones through these
 * setters. Some string fields start as empty strings and others start as null, so callers that
 * read title, status, lastModified, reminderDate, reminderTime or repeatType must handle null on a
 * fresh item.
 */
package app.model;

import java.io.Serializable;

import app.AppConstants;

/**
 * Fields and accessors common to the four taskDetail payloads: NoteItem, ListItem, MapItem and
 * ImageItem. The lock and reminder strings start empty (unlocked), so that the JSON written from
 * an item keeps every key the parser reads.
 */
public abstract class PayloadItem implements Serializable {

    /**
     * Row id of the payload's own handler-table row.
     */
    private int id;
    private String title;
    private int color;
    /**
     * Filled from the PositionID column.
     */
    private int position;
    private String lastModified;
    private String status;
    /**
     * A separate boolean from lockState; this class does not keep the two in step.
     */
    private boolean locked;
    /**
     * Starts at AppConstants.lockDisableKey, so a new payload begins unlocked.
     */
    private String lockState = AppConstants.lockDisableKey;
    private String pinCode = "";
    private String recoveryEmail = "";
    /**
     * Null until set. The DAOs copy the Date column here.
     */
    private String reminderDate;
    /**
     * Null until set. The DAOs copy the Time column here.
     */
    private String reminderTime;
    private int alarmId;
    /**
     * Filled from the ReminderStatus column.
     */
    private int reminderFlag;
    private String snoozeTime = "";
    private String beforeTime = "";
    /**
     * Null by default; no DAO shown sets it.
     */
    private String repeatType;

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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getLockState() {
        return lockState;
    }

    public void setLockState(String lockState) {
        this.lockState = lockState;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getRecoveryEmail() {
        return recoveryEmail;
    }

    public void setRecoveryEmail(String recoveryEmail) {
        this.recoveryEmail = recoveryEmail;
    }

    public String getReminderDate() {
        return reminderDate;
    }

    public void setReminderDate(String reminderDate) {
        this.reminderDate = reminderDate;
    }

    public String getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getReminderFlag() {
        return reminderFlag;
    }

    public void setReminderFlag(int reminderFlag) {
        this.reminderFlag = reminderFlag;
    }

    public String getSnoozeTime() {
        return snoozeTime;
    }

    public void setSnoozeTime(String snoozeTime) {
        this.snoozeTime = snoozeTime;
    }

    public String getBeforeTime() {
        return beforeTime;
    }

    public void setBeforeTime(String beforeTime) {
        this.beforeTime = beforeTime;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }
}
