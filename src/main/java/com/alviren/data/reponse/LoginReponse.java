/*
 * Login response holding a result code, data transmission key, token, user and VIP info,
 * first-account flag and heartbeat interval in seconds.
 */
package com.alviren.data.reponse;

import com.alviren.data.bean.VipInfo;

public class LoginReponse {
    public int R;
    public String DataTransmissionKey;
    public UserInfo UserInfo;
    public VipInfo VipInfo;
    public boolean FistAccountIsReceive;
    public String Token;
    public long EnginHeartBeatIntervalSecond;
}
