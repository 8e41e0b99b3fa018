/*
 * Stand-in for the Tencent IM SDK's TIMGroupSystemElemType (com.tencent), which no registry serves:
 * the kinds of group system notice.
 */
package com.tencent;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE
}
