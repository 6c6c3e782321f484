/*
 * Plain mutable holder of three String properties, each null until its setter runs; no value is
 * validated and no role is interpreted here.
 */
package com.adventnet.zoho.search.admin;

/**
 * The signed-in user of the admin pages: user id, mail id and admin role.
 */
public class UserObject {

    private String userId;
    private String mailId;
    private String userRole;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }
}
