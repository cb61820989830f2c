/*
 * Holds the account profile returned after login or sign-up as seven string fields. Each field has
 * a plain getter and setter with no checks. Serializable lets a profile be passed whole in a
 * Bundle or stored through object streams.
 */
package app.model;

import java.io.Serializable;

/**
 * The account profile the server returns after login or sign-up.
 */
public class AuthResponse implements Serializable {

    /**
     * Every field stays null until its setter is called.
     */
    private String profileInfoUrl;
    private String userId;
    private String userName;
    private String fullName;
    private String email;
    /**
     * Kept as text rather than a boolean, so callers must compare its string value.
     */
    private String emailConfirmed;
    /**
     * Stored as a raw string; nothing here parses it into a date.
     */
    private String joinDate;

    public String getProfileInfoUrl() {
        return profileInfoUrl;
    }

    public void setProfileInfoUrl(String profileInfoUrl) {
        this.profileInfoUrl = profileInfoUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailConfirmed() {
        return emailConfirmed;
    }

    public void setEmailConfirmed(String emailConfirmed) {
        this.emailConfirmed = emailConfirmed;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }


}
