/*
 * A single instance, made when the class loads, fixes the session start once, so every caller sees
 * the same time.
 */
package com.calridor.framework;

/**
 * The running session of the app, which lasts as long as its process.
 */
public class AppSession
{
    private static final AppSession instance = new AppSession();

    /**
     * Dividing by 1000 drops the milliseconds: 12345 ms gives 12.
     */
    private final long sessionTime = System.currentTimeMillis() / 1000;

    public static AppSession getInstance()
    {
        return instance;
    }

    /**
     * When this session started, in seconds since the epoch.
     */
    public long getSessionTime()
    {
        return sessionTime;
    }
}
