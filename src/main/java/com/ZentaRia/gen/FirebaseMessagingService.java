/*
 * Firebase messaging service that handles data messages and token changes. A message with a
 * non-empty "price" field carries XML, whose last data element fills the instance fields. Those
 * fields are copied into a Bundle, and scheduleAlarm sets an exact alarm that later delivers the
 * Bundle to NotificationReciever. Any other message is read for a numeric NotificationEventType,
 * and type 100 saves the server policy version. A new token is stored locally and then posted with
 * a name and email to a registration URL. Whether that post worked is kept in default shared
 * preferences under "sentTokenToServer".
 */
package com.ZentaRia.gen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.AppConstants;
import app.NoteUtils;
import app.prefs.GcmKeyStore;
import app.prefs.ServerPolicyPrefs;

import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xml.XmlParser;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * registerToken derives userName from email; both end up empty strings when email is null or
     * empty.
     */
    public String userName, email;
    /**
     * Filled from the XML payload in onMessageReceived; a later data element overwrites values
     * from an earlier one.
     */
    String versionName, versionCode, versionCheck, notificationUse, redirectButtonName, redirectUrl, noActionMessage, urlType;
    Map<String, String> params;
    Bundle notificationBundle = null;
    PackageInfo packageInfo;



    /**
     * Sends params as a form-encoded POST and returns normally only on HTTP 200. A malformed URL
     * becomes IllegalArgumentException, and any other status becomes IOException. The connection
     * is disconnected in every case.
     */
    private static void postData(String url, Map<String, String> params) throws IOException {
        URL requestUrl;
        try {
            requestUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        StringBuilder body = new StringBuilder();
        // Entries are joined in map iteration order as key=value with '&' between them and values
        // appended as given, so two entries a=1 and b=2 give a=1&b=2 or b=2&a=1.
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            body.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                body.append('&');
            }
        }

        String bodyTostring = body.toString();
        Log.v("MyGcmListenerService", "Posting to " + requestUrl);

        byte[] bytes = bodyTostring.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming needs the exact byte count, which is taken from the same
            // array that is written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is reported as a failure.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void registerToken(String token) {

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        try{
            // userName is the part of email before its first '@'.
            if(email != null && email.length() >= 1){
                userName = email.substring(0, email.indexOf("@"));
            } else {
                userName = "";
                email = "";
            }
            params = new HashMap<>();
            params.put("regId", token);
            params.put("name", userName);
            params.put("email", email);

            // The post runs synchronously; the preference records true on success and false on
            // IOException, so a failed registration can be detected later.
            try {
                postData(AppConstants.pushRegisterUrl, params);
                SharedPreferences.Editor sharedPreferencesEditor = appPrefs.edit();
                sharedPreferencesEditor.putBoolean("sentTokenToServer", true);
                sharedPreferencesEditor.apply();
            } catch (IOException exception) {
                exception.printStackTrace();
                SharedPreferences.Editor sharedPreferencesEditor = appPrefs.edit();
                sharedPreferencesEditor.putBoolean("sentTokenToServer", false);
                sharedPreferencesEditor.apply();
            }
        } catch (NullPointerException exception){
            exception.printStackTrace();
        }
    }

    /**
     * Sets an exact alarm for 14:09:10 today in the default time zone, or for the same time
     * tomorrow if that moment has passed. For example, a message at 15:00 gives tomorrow at
     * 14:09:10. On the last day of a month the day+1 value rolls into the next month, because
     * Calendar is lenient by default.
     */
    private void scheduleAlarm(Bundle bundle) {
        Bundle bundleTemp = NoteUtils.currentDateParts();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.set(Calendar.YEAR, bundleTemp.getInt("CurrentYear"));
        calendar.set(Calendar.MONTH, bundleTemp.getInt("CurrentMonth"));
        calendar.set(Calendar.DAY_OF_MONTH, bundleTemp.getInt("CurrentDay"));
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 9);
        calendar.set(Calendar.SECOND, 10);
        calendar.set(Calendar.MILLISECOND, 0);

        if (calendar.before(Calendar.getInstance(TimeZone.getDefault()))) {
            calendar.set(Calendar.DAY_OF_MONTH, bundleTemp.getInt("CurrentDay") + 1);
        }
        Intent myIntent = new Intent(this, NotificationReciever.class);
        myIntent.putExtras(bundle);
        // The fixed request code 3321 with FLAG_CANCEL_CURRENT replaces any earlier pending alarm
        // of this kind, so only the newest message Bundle is delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 3321, myIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
        NoteUtils.setExactAlarmWhileIdle(alarmManager, calendar.getTimeInMillis(), pendingIntent);

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        remoteMessage.getFrom();


        Map<String, String> mMessages = remoteMessage.getData();

        String message = mMessages.get("message");
        String price = mMessages.get("price");
        // Only a non-empty "price" field takes the XML path; otherwise the message is treated as
        // an event-type message.
        if (price != null && !price.equalsIgnoreCase("")) {

            XmlParser parser = new XmlParser();
            getAssets();
            Document doc;
            try {
                doc = parser.parseDocument(new ByteArrayInputStream(price.getBytes()));
                NodeList nodes = doc.getElementsByTagName("data");
                Element e = null;
                // Each data element overwrites every field, so when there are several, the last
                // element's values are used.
                for (int i = 0; i < nodes.getLength(); i++) {
                    e = (Element) nodes.item(i);
                    message = parser.getValue(e, "message");
                    notificationUse = parser.getValue(e, "notificationUse");
                    versionCode = parser.getValue(e, "versionCode");
                    versionName = parser.getValue(e, "versionName");
                    versionCheck = parser.getValue(e, "versionCheck");
                    redirectButtonName = parser.getValue(e, "redirectButtonName");
                    redirectUrl = parser.getValue(e, "redirectUrl");
                    urlType = parser.getValue(e, "urlType");
                    noActionMessage = parser.getValue(e, "noActionMesage");
                }
                // With no data element, or when parsing throws, the method returns and nothing is
                // scheduled.
                if (e == null) {
                    return;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }

            // A button named "Update" (any case) always points the redirect at the store details
            // page for this package.
            if ("Update".equalsIgnoreCase(redirectButtonName)) {
                redirectUrl = "market://details?id=com.ZentaRia.gen";
            }

            notificationBundle = new Bundle();
            notificationBundle.putString("NODE_MSG", message);
            notificationBundle.putString("NODE_NOTIFICATION_USE", notificationUse);
            notificationBundle.putString("NODE_VERCODE", versionCode);
            notificationBundle.putString("NODE_VERNAME", versionName);
            notificationBundle.putString("NODE_VERCHK", versionCheck);
            notificationBundle.putString("NODE_RedirectBtnName", redirectButtonName);
            notificationBundle.putString("NODE_RedirectUrl", redirectUrl);
            notificationBundle.putString("NODE_URLType", urlType);
            notificationBundle.putString("NODE_NoActionMsg", noActionMessage);

            //check if version check is enabled for broadcasting this message
            if (versionCheck.equalsIgnoreCase("true")) {
                try {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int verCode = packageInfo.versionCode;
                    String verNum = packageInfo.versionName;

                    //verNum is the version of the current version installed
                    //versionName is from the server
                    //executing the message only if current version name and version name from server is different
                    if (!versionName.equalsIgnoreCase(verNum)) {
                        scheduleAlarm(notificationBundle);
                    }

                } catch (PackageManager.NameNotFoundException x) {
                    x.printStackTrace();
                }

            } else {
                scheduleAlarm(notificationBundle);
            }
        } else {

            // This path expects NotificationEventType to be present and numeric; only the value
            // 100 is acted on, by saving policy_version.
            int notificationEventType = Integer.parseInt(mMessages.get("NotificationEventType").toString());
            if (notificationEventType == 100) {
                ServerPolicyPrefs.saveServerPolicyVersion(this, mMessages.get("policy_version").toString());
            }
        }
    }

    /**
     * Called when a new registration token is issued; stores it and registers it with the server.
     */
    @Override
    public void onNewToken(String token) {
        // The token is saved locally before the network call, so it is kept even if registration
        // with the server fails.
        super.onNewToken(token);
        GcmKeyStore.saveGcmKey(this, token);
        registerToken(token);

    }

    @Override
    public void onSendError(String s, Exception exception) {
        super.onSendError(s, exception);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }
}
