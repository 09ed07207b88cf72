package com.ml.saxxon.utils;

public class ConstUtil {

    /** The port the LAN search of the P2P SDK runs on. */
    public static final int SEARCH_PORT = 8600;
}
