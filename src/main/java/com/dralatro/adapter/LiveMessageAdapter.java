/*
 * Holds the chat messages of a live session in a ring buffer of at most 200 entries and picks a
 * layout for each message from its identity. Each push appends until the buffer is full, then
 * overwrites the oldest slot. A running push counter maps adapter positions so that row 0 is
 * always the oldest message held. Messages can also be parked in a separate queue and later merged
 * into the buffer in arrival order. Every change rebinds the whole list.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.data.LiveMessage;
import com.dralatro.holder.LiveNoticeMessageHolder;
import com.dralatro.holder.LiveSystemMessageHolder;
import com.dralatro.holder.LiveUserMessageHolder;
import com.dralatro.publictutorsplanpush.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class LiveMessageAdapter extends RecyclerView.Adapter {

    private final Context mContext;

    private static final int LIVE_MESSAGE_MAX_NUMBER = 200;

    private ArrayList<LiveMessage> liveMessages = new ArrayList<>();

    private LinkedList<LiveMessage> liveMessageCaches = new LinkedList<>();

    /**
     * Counts every push ever made, not the messages held; once the buffer is full, its remainder
     * by 200 is the slot of the oldest message.
     */
    private int messageCounter = 0;

    public LiveMessageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View liveMessageItem;
        switch (viewType){
            case LiveMessage.SYSTEM_TYPE:{
                liveMessageItem = LayoutInflater.from(mContext).inflate(R.layout.holder_item_live_system_message, parent, false);
                holder = new LiveSystemMessageHolder(liveMessageItem);
                break;
            }
            case LiveMessage.NOTICE_TYPE:{
                liveMessageItem = LayoutInflater.from(mContext).inflate(R.layout.holder_item_live_notice_message, parent, false);
                holder = new LiveNoticeMessageHolder(liveMessageItem);
                break;
            }
            case LiveMessage.USER_TYPE:
            case LiveMessage.ASSISTANT_TYPE:
            case LiveMessage.TUTOR_TYPE:{
                liveMessageItem = LayoutInflater.from(mContext).inflate(R.layout.holder_item_live_user_mesage, parent, false);
                holder = new LiveUserMessageHolder(liveMessageItem);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveMessage liveMessage = getLiveMessage(position);
        if (holder instanceof LiveSystemMessageHolder){
            ((LiveSystemMessageHolder) holder).setSystemMessage(liveMessage.messageContent);
        }else if (holder instanceof LiveNoticeMessageHolder){
            ((LiveNoticeMessageHolder) holder).setNoticeMessage(liveMessage.messageContent);
        }else if (holder instanceof LiveUserMessageHolder){
            ((LiveUserMessageHolder)holder).setMessage(liveMessage);
        }
    }

    @Override
    public int getItemViewType(int position) {
        LiveMessage liveMessage = getLiveMessage(position);
        // The user, assistant and tutor types all use the user message layout.
        return LiveMessage.getLiveMessageType(liveMessage.identity);
    }

    @Override
    public int getItemCount() {
        return liveMessages.size();
    }

    // Once the ring buffer has wrapped, the oldest message sits at messageCounter % max.
    private int getDataPosition(int adapterPosition){
        if (messageCounter >= LIVE_MESSAGE_MAX_NUMBER){
            // For a counter of 205, slots 0 to 4 hold the newest five pushes, so row 0 reads slot
            // 5 and row 199 reads slot 4.
            int dataStart = messageCounter % LIVE_MESSAGE_MAX_NUMBER;
            adapterPosition = (dataStart + adapterPosition) % LIVE_MESSAGE_MAX_NUMBER;
        }
        return adapterPosition;
    }

    public void addLiveMessage(LiveMessage liveMessage){
        pushLiveMessage(liveMessage);
        // A full refresh is used because once the buffer wraps, every row maps to a different
        // message.
        notifyDataSetChanged();
    }

    private void pushLiveMessage(LiveMessage liveMessage){
        if (liveMessages.size() < LIVE_MESSAGE_MAX_NUMBER){
            liveMessages.add(liveMessage);
        }else {
            // The 201st push, with the counter at 200, replaces slot 0, which held the oldest
            // message.
            liveMessages.set(messageCounter % LIVE_MESSAGE_MAX_NUMBER, liveMessage);
        }
        messageCounter++;
    }

    public LiveMessage getLiveMessage(int adapterPosition){
        return liveMessages.get(getDataPosition(adapterPosition));
    }

    public boolean isFull(){
        // Stays true once reached, because the buffer never shrinks.
        return liveMessages.size() == LIVE_MESSAGE_MAX_NUMBER;
    }

    public void cacheLiveMessage(LiveMessage liveMessage){
        // Drops the head only when more than 200 are held, so the queue peaks at 201 messages.
        if (liveMessageCaches.size() > LIVE_MESSAGE_MAX_NUMBER){
            liveMessageCaches.poll();
        }
        liveMessageCaches.add(liveMessage);
    }

    public void mergeCache(){
        Iterator<LiveMessage> cacheMessageIte = liveMessageCaches.iterator();
        while (cacheMessageIte.hasNext()){
            LiveMessage liveMessage = cacheMessageIte.next();
            // Null entries are skipped; the rest enter the buffer oldest first and can push out
            // messages already shown.
            if (liveMessage != null){
                pushLiveMessage(liveMessage);
            }
        }
        // Cleared after merging so the same messages are not merged twice.
        liveMessageCaches.clear();
        notifyDataSetChanged();
    }


}
