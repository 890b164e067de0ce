/*
 * Public-field holder for a user's name, session id, package name, type and end time.
 */
package com.alviren.yl.bean;

public class YlUserInfo {
    public long end_time;
    public String username;
    public String session_id;
    public String package_name;
    public String type;
}
