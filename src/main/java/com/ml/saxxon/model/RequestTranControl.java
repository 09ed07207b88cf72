/*
 * Pairs a Header with a Body; because Body has no fields, this makes a header-only request.
 */
package com.ml.saxxon.model;

public class RequestTranControl {

    private Header Header;
    private Body Body;

    public void setHeader(Header header) {
        Header = header;
    }

    public void setBody(Body body) {
        Body = body;
    }
}
