package com.ml.saxxon.model;

/**
 * Search info of a device found on the LAN.
 */
public class IP4Dev {

    private String RemoteIP;
    private int DirectPort;

    public String getRemoteIP() {
        return RemoteIP;
    }

    public int getDirectPort() {
        return DirectPort;
    }
}
