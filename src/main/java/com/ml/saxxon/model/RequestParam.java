/*
 * Notes what a pending request was about, from option and channel to control command and screen
 * status, under its seqno. Only opt and time are read back, so a reply handler can tell which
 * operation a reply answers and the time value stored with it.
 */
package com.ml.saxxon.model;

/**
 * A request waiting for its reply, keyed by its sequence number.
 */
public class RequestParam {

    private int opt;
    private int channel;
    private int streamType;
    private int seqno;
    private int ctrlCmd;
    private int ctrlParam;
    private int screenStatus;
    private int time;

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setSeqno(int seqno) {
        this.seqno = seqno;
    }

    public void setCtrlCmd(int ctrlCmd) {
        this.ctrlCmd = ctrlCmd;
    }

    public void setCtrlParam(int ctrlParam) {
        this.ctrlParam = ctrlParam;
    }

    public void setScreenStatus(int screenStatus) {
        this.screenStatus = screenStatus;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
