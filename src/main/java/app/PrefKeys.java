/*
 * Holds the string key names for account, sync, reminder, notification and task values; the class
 * keeps only the names, not the values.
 */
package app;

public class PrefKeys
{
    /**
     * Fields are public and not final, so reassigning one changes the key that every later lookup
     * through it uses.
     */
    public static String userIdKey                                  = "UserID";
    public static String profileInfoUrlKey                          = "ProfileInfoURL";
    public static String accessTokenKey                             = "AccessToken";
    public static String tokenTypeKey                               = "TokenType";
    public static String userNameKey                                = "UserName";
    public static String passwordKey                                = "Password";
    public static String syncStatusKey                              = "SyncStatus";
    public static String revisionIdKey                              = "RevisionId";
    public static String alarmIdKey                                 = "ALARM_ID";
    public static String reminderDateKey                            = "REMINDER_DATE";
    public static String reminderTimeKey                            = "REMINDER_TIME";
    public static String beanObjKey                                 = "BEAN_OBJ";    
    public static String taskTypeKey                                = "TaskType";
    public static String groupTaskNotificationViewKey               = "GROUP_TASK_NOTIFICATION_VIEW";
    public static String taskActionTypeKey                          = "TASK_ACTION_TYPE";
    public static String reminderEnableKey                          = "REMINDER_ENABLE";
    public static String removeEmptyTaskKey                         = "REMOVE_EMPTY_TASK";
    public static String groupPositionIdKey                         = "GROUP_POSITION_ID";
    /**
     * Same string as AppConstants.newPositionIdKey, and recoveryEmailKeyPref matches
     * AppConstants.recoveryEmailKey, so either constant of each pair reaches the same entry.
     */
    public static String newPositionIdKeyPref                       = "NEW_POSITION_ID";
    public static String hoursKey                                   = "Hours";
    public static String minutesKey                                 = "Minutes";
    public static String notificationActionTypeKey                  = "NOTIFICATION_ACTION_TYPE";
    public static String recoveryEmailKeyPref                       = "RECOVERY_EMAIL";
}
