/*
 * A v4 transfer request that names its target by URL path, such as /SmartServer/Ability, with
 * sizes for that URL and for any binary payload, all set through setters.
 */
package com.ml.saxxon.smartconfig;

/**
 * A v4 transfer request, addressed by URL path.
 */
public class TransControlV4Param {

    private int Opt;
    private int UrlSize;
    private String UrlData;
    private int BinarySize;

    public void setOpt(int opt) {
        Opt = opt;
    }

    public void setUrlSize(int urlSize) {
        UrlSize = urlSize;
    }

    public void setUrlData(String urlData) {
        UrlData = urlData;
    }

    public void setBinarySize(int binarySize) {
        BinarySize = binarySize;
    }
}
