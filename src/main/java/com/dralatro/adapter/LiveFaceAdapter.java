/*
 * Shows the face images supplied by the LiveFaceHelper singleton and reports the face string of a
 * tapped item to a listener. Both the item count and each image come from the helper by position.
 * A click maps the holder's current position back to that face's string.
 */
package com.dralatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatro.callback.OnFaceItemClickListener;
import com.dralatro.helper.LiveFaceHelper;
import com.dralatro.holder.FaceItemHolder;
import com.dralatro.publictutorsplanpush.R;

public class LiveFaceAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    Context mContext;

    OnFaceItemClickListener onFaceItemClickListener;

    public LiveFaceAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.holder_face_item, parent, false);
        return new FaceItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            FaceItemHolder faceItemHolder = (FaceItemHolder) holder;
            // The holder is kept as the view's tag so onClick can read the current adapter
            // position rather than the position captured at bind time.
            faceItemHolder.faceView.setTag(faceItemHolder);
            faceItemHolder.faceView.setOnClickListener(this);
            // Any exception while binding is caught and printed, so a bad position leaves the item
            // unset instead of crashing the list.
            faceItemHolder.faceView.setImageResource(LiveFaceHelper.INSTANCE.getFace(position));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return LiveFaceHelper.INSTANCE.getFaceSize();
    }

    @Override
    public void onClick(View v) {
        try {
            FaceItemHolder faceItemHolder = (FaceItemHolder) v.getTag();
            // With no listener set, the tap is ignored; a missing tag or a stale position throws
            // and is caught below.
            if (onFaceItemClickListener != null){
                onFaceItemClickListener.onFaceItemClick(
                        LiveFaceHelper.INSTANCE.getFaceString(faceItemHolder.getAdapterPosition()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setOnFaceItemClickListener(OnFaceItemClickListener onFaceItemClickListener) {
        this.onFaceItemClickListener = onFaceItemClickListener;
    }
}
