/*
 * Stand-in for the Tencent IM SDK's TIMMessageListener (com.tencent), which no registry serves:
 * receives the new messages of the joined groups.
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> msgs);
}
