package com.ml.saxxon.model;

import java.util.List;

/**
 * A device's cached face library and when it was fetched.
 */
public class FaceLibList {

    private long curOptTime;
    private List<Object> lists;

    public long getCurOptTime() {
        return curOptTime;
    }

    public void setCurOptTime(long curOptTime) {
        this.curOptTime = curOptTime;
    }

    public List<Object> getLists() {
        return lists;
    }

    public void setLists(List<Object> lists) {
        this.lists = lists;
    }
}
