/*
 * Stand-in for the Tencent IM SDK's TIMTextElem (com.tencent), which no registry serves:
 * a text part of a message.
 */
package com.tencent;

public class TIMTextElem extends TIMElem {

    private String mText;

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Text;
    }
}
