package com.ml.saxxon.model;

/**
 * The payload of a reply.
 */
public class Responsev24TranControl {

    private TranControlParam Param;

    public TranControlParam getParam() {
        return Param;
    }
}
