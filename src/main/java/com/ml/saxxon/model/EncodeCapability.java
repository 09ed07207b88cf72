/*
 * Builds the encode-capability request from two parts, a HeaderBean holding the command number and
 * a BodyBean holding channel and stream type, each filled through setters and attached with
 * setHeader and setBody.
 */
package com.ml.saxxon.model;

/**
 * Request for the encode capability of a channel's stream.
 */
public class EncodeCapability {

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
        private int Channel;
        private int StreamType;

        public void setChannel(int channel) {
            Channel = channel;
        }

        public void setStreamType(int streamType) {
            StreamType = streamType;
        }
    }
}
