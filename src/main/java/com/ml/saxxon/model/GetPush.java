/*
 * Request with a HeaderBean holding the command number and a BodyBean holding two strings, IMEI
 * and RegId, each set separately and attached with setHeader and setBody.
 */
package com.ml.saxxon.model;

/**
 * Request for the push config, carrying this phone's IMEI and push registration id.
 */
public class GetPush {

    private HeaderBean Header;
    private BodyBean Body;

    public void setHeader(HeaderBean header) {
        Header = header;
    }

    public void setBody(BodyBean body) {
        Body = body;
    }

    public static class HeaderBean {
        private int Cmd;

        public void setCmd(int cmd) {
            Cmd = cmd;
        }
    }

    public static class BodyBean {
        private String IMEI;
        private String RegId;

        public void setIMEI(String IMEI) {
            this.IMEI = IMEI;
        }

        public void setRegId(String regId) {
            RegId = regId;
        }
    }
}
