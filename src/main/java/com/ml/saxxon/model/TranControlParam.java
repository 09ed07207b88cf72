package com.ml.saxxon.model;

/**
 * The Base64 payload of a request or reply and its size.
 */
public class TranControlParam {

    private int DataSize;
    private String BinaryData;

    public int getDataSize() {
        return DataSize;
    }

    public void setDataSize(int dataSize) {
        DataSize = dataSize;
    }

    public String getBinaryData() {
        return BinaryData;
    }

    public void setBinaryData(String binaryData) {
        BinaryData = binaryData;
    }
}
