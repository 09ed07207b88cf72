package com.ml.saxxon.model;

/**
 * The header of a reply, read to match it to its request.
 */
public class Responsev2Param {

    private Header Header;

    public Header getHeader() {
        return Header;
    }
}
