/*
 * Stand-in for the Tencent IM SDK's TIMMessage (com.tencent), which no registry serves:
 * a message: its parts and its sender.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

    private final List<TIMElem> mElements = new ArrayList<>();
    private String mSender;
    private boolean mSelf;

    /** 0 when the part is added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        mElements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return mElements.size();
    }

    public TIMElem getElement(int i) {
        return mElements.get(i);
    }

    public String getSender() {
        return mSender;
    }

    /** Null: the stand-in holds no profiles. */
    public TIMUserProfile getSenderProfile() {
        return null;
    }

    public boolean isSelf() {
        return mSelf;
    }

    public String getCustomStr() {
        return "";
    }

    void setSender(String sender, boolean self) {
        mSender = sender;
        mSelf = self;
    }
}
