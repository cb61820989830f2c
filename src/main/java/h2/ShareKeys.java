package h2;

/**
 * Bundle keys of the support screens: the recommend screen's share texts and links, the More Apps
 * list address and the report-bug mail.
 */
public class ShareKeys {
    public static final String linkKey = "LINK_URL";
    public static final String textKey = "SHARE_MESSAGE";
    public static final String shareUrlKey = "APP_URL";
    public static final String alternateUrlKey = "STORE_URL";
    public static final String plusTextKey = "GPLUS_MESSAGE";
    public static final String APP_LIST_KEY = "APP_LIST_URL";
    public static final String EMAIL_KEY = "EMAIL";
    public static final String SUBJECT_KEY = "SUBJECT";
}
