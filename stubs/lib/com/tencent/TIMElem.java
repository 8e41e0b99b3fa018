/*
 * Stand-in for the Tencent IM SDK's TIMElem (com.tencent), which no registry serves:
 * one part of a message.
 */
package com.tencent;

public abstract class TIMElem {

    public abstract TIMElemType getType();
}
