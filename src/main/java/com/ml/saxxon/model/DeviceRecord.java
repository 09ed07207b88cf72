/*
 * Carries the six column values of a device row into DeviceDB.addDeviceRecord, which copies each
 * getter into the column of the same meaning.
 */
package com.ml.saxxon.model;

/**
 * One row of the device table in DeviceDB.
 */
public class DeviceRecord {

    private String uid;
    private String devName;
    private String userName;
    private String password;
    /**
     * devType and devState default to 0 when never set, and that 0 is stored as is, while unset
     * strings go into the row as SQL NULL.
     */
    private int devType;
    private int devState;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDevState() {
        return devState;
    }

    public void setDevState(int devState) {
        this.devState = devState;
    }
}
