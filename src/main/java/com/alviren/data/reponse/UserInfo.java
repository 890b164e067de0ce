package com.alviren.data.reponse;

/**
 * The user part of the login reply. UserSession keeps it as JSON under "yxfw_64".
 */
public class UserInfo {
    public long UID;
    public String UName;
    public String UAvatar;
}
