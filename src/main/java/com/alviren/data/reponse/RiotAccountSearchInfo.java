package com.alviren.data.reponse;

/**
 * A free game account, as received or found by phone number.
 */
public class RiotAccountSearchInfo {
    public String AccountName;
    public String AccountPassword;
    public String AccountInfo;
}
