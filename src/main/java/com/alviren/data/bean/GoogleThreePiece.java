package com.alviren.data.bean;

/**
 * Download URLs and package names of the Google service apps.
 */
public class GoogleThreePiece {
    public String GoogleServerGMS;
    public String GoogleServerGMSPackageName;
    public String GoogleAppStore;
    public String GoogleAppStorePackageName;
    public String GoogleGameServer;
    public String GoogleGameServerPackageName;
    public String GoogleAccountServer;
    public String GoogleAccountServerPackageName;
}
