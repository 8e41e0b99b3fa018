/*
 * Stand-in for the Tencent IM SDK's TIMCustomElem (com.tencent), which no registry serves:
 * a part of a message that carries the app's own bytes.
 */
package com.tencent;

public class TIMCustomElem extends TIMElem {

    private byte[] mData;
    private String mDesc;

    public void setData(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
