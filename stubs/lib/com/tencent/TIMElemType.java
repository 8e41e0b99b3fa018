/*
 * Stand-in for the Tencent IM SDK's TIMElemType (com.tencent), which no registry serves:
 * the kinds of message element.
 */
package com.tencent;

public enum TIMElemType {
    Text, Custom, GroupSystem
}
