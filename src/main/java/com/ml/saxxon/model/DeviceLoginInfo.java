/*
 * Holds one device's login result: the handle from login, connection and device details, counters
 * and the credentials, all filled through setters. Only the handle and the device type are read
 * back, and CloudEyeAPP.getUserId treats a missing entry or a handle of 0 as not logged in.
 */
package com.ml.saxxon.model;

/**
 * Login state of one device, kept in CloudEyeAPP.mLoginMap under its key.
 */
public class DeviceLoginInfo {

    /**
     * Stays 0 until a login sets it, and CloudEyeAPP.getUserId returns this value, so 0 means the
     * device has no session.
     */
    private long handle;
    private int state;
    private int natType;
    private int devType;
    private int alarmInNum;
    private int diskNum;
    private int tryCount;
    private int errorCode;
    private String devname;
    private String username;
    private String password;
    private boolean online;

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setNatType(int natType) {
        this.natType = natType;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setAlarmInNum(int alarmInNum) {
        this.alarmInNum = alarmInNum;
    }

    public void setDiskNum(int diskNum) {
        this.diskNum = diskNum;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
