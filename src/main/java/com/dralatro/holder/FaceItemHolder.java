/*
 * Holds one image row and exposes the R.id.face view publicly, so the adapter sets the picture
 * directly.
 */
package com.dralatro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dralatro.publictutorsplanpush.R;

public class FaceItemHolder extends RecyclerView.ViewHolder {

    public ImageView faceView;

    public FaceItemHolder(View itemView) {
        super(itemView);

        faceView = (ImageView) itemView.findViewById(R.id.face);
    }
}
