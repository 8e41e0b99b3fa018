/*
 * Stand-in for the Tencent IM SDK's TIMConversationType (com.tencent), which no registry serves:
 * the kinds of conversation.
 */
package com.tencent;

public enum TIMConversationType {
    Group
}
