package com.alviren.loh.vacore.models;

/**
 * One install into the virtual space. VirtualInstallUtil creates one per install and reads
 * nothing from it.
 */
public class InstallSession {
    public final long startTime = System.currentTimeMillis();
}
