package com.alviren.data.reponse;

/**
 * Reply to an SMS code check. Status true means the code was accepted.
 */
public class VerifyCodeInfo {
    public boolean Status;
}
