/*
 * Header shared by requests and replies: only Cmd has a setter, while SeqNo and Result are only
 * read, so they come from a parsed reply such as Responsev2Param's.
 */
package com.ml.saxxon.model;

public class Header {

    private int Cmd;
    private int SeqNo;
    private int Result;

    public int getCmd() {
        return Cmd;
    }

    public void setCmd(int cmd) {
        Cmd = cmd;
    }

    public int getSeqNo() {
        return SeqNo;
    }

    public int getResult() {
        return Result;
    }
}
