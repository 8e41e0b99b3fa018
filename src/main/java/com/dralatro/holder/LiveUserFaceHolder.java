/*
 * Binds a live chat row that shows a user's name, avatar and a face image.
 */
package com.dralatro.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.publictutorsplanpush.R;
import com.squareup.picasso.Picasso;

public class LiveUserFaceHolder extends RecyclerView.ViewHolder {

    TextView nameView;
    ImageView avatarView;
    ImageView faceView;

    public LiveUserFaceHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.user_name);
        avatarView = (ImageView) itemView.findViewById(R.id.user_avast);
        faceView = (ImageView) itemView.findViewById(R.id.face);
    }

    public void setUserName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    public void setAvatar(Context context, String url) {
        // A null or empty URL does nothing here and leaves the current image in place.
        if (avatarView != null && url != null && !url.isEmpty()) {
            // The Context passed in is used for the Picasso instance. RGB_565 and fit() keep the
            // decoded bitmap small and sized to the view.
            Picasso.with(context)
                    .load(url)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.avast_default_small)
                    .error(R.mipmap.avast_default_small)
                    .fit()
                    .into(avatarView);
        }
    }

    public void setFace(Bitmap expression) {
        // A null bitmap leaves the face view unchanged.
        if (expression != null) {
            if (faceView != null) {
                faceView.setImageBitmap(expression);
            }
        }
    }


}
