/*
 * Record-config request built like the others: a HeaderBean with the command number and a BodyBean
 * naming the channel, each set and then attached through setHeader and setBody.
 */
package com.ml.saxxon.model;

/**
 * Request for the record config of a channel.
 */
public class RecordConfig {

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

        public void setChannel(int channel) {
            Channel = channel;
        }
    }
}
