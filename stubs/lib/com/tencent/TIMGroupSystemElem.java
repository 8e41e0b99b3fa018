/*
 * Stand-in for the Tencent IM SDK's TIMGroupSystemElem (com.tencent), which no registry serves:
 * a group system notice, such as the group being deleted.
 */
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {

    private final TIMGroupSystemElemType mSubtype;

    TIMGroupSystemElem(TIMGroupSystemElemType subtype) {
        mSubtype = subtype;
    }

    public TIMGroupSystemElemType getSubtype() {
        return mSubtype;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }
}
