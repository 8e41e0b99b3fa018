/*
 * Renders one live chat message: the sender's avatar and one line of text built from the
 * LiveMessage. Long names are cut, and assistant or tutor messages get a highlighted identity
 * label. The finished text goes through LiveFaceHelper.settingFace before it is shown.
 */
package com.dralatro.holder;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.app.MyApplication;
import com.dralatro.data.LiveMessage;
import com.dralatro.helper.LiveFaceHelper;
import com.dralatro.publictutorsplanpush.R;
import com.squareup.picasso.Picasso;

public class LiveUserMessageHolder extends RecyclerView.ViewHolder {

    ImageView avatarView;
    TextView messageView;

    public LiveUserMessageHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.user_avast);
        messageView = (TextView) itemView.findViewById(R.id.message);
    }

    public void setAvatar(String url) {
        // The application context is used, so no caller context is needed. A null or empty URL
        // leaves the current avatar in place.
        if (avatarView != null && url != null && !url.isEmpty()) {
            Picasso.with(MyApplication.getContext())
                    .load(url)
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.mipmap.avast_default_small)
                    .error(R.mipmap.avast_default_small)
                    .fit()
                    .into(avatarView);
        }
    }

    public void setMessage(LiveMessage message) {
        // All work, including the avatar, is skipped when the layout has no message view. message
        // and its userName must not be null.
        if (messageView != null) {
            // A name longer than NAME_MAX_LENGTH keeps its first NAME_MAX_LENGTH characters
            // followed by "...", and the span offsets below use this shortened length.
            String name = message.userName.length() > LiveMessage.LiveMessageStyle.NAME_MAX_LENGTH ?
                    message.userName.substring(0, LiveMessage.LiveMessageStyle.NAME_MAX_LENGTH) + "..." :
                    message.userName;
            CharSequence msgSeq;
            // The avatar is set before the identity check.
            setAvatar(message.userAvatar);
            switch (message.identity) {
                // Unknown identities show as a user's message, as getLiveMessageType maps them.
                case LiveMessage.USER_IDENTITY:
                default:
                    String userMsgStr = name + " : " + message.messageContent;
                    msgSeq = LiveFaceHelper.INSTANCE.settingFace(userMsgStr);
                    break;
                case LiveMessage.ASSISTANT_IDENTITY:
                case LiveMessage.TUTOR_IDENTITY:
                    // highlight the identity label, e.g. "name [identity] : content"
                    SpannableString assisSpanStr = new SpannableString(name + " [" + message.identity + "] : " + message.messageContent);
                    // Offsets are into "name [identity] : content". For the name "Ann" and a
                    // 2-character identity, '[' is at 4 and ']' is at 7, so the span runs from 4
                    // to 8 exclusive and covers the whole bracketed label.
                    int spanStart = name.length() + 1;
                    int spanEnd = name.length() + 2 + message.identity.length() + 1;
                    // Assistant and tutor messages use the same color and style spans.
                    assisSpanStr.setSpan(LiveMessage.LiveMessageStyle.ASSISTANT_COLOR_SPAN, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    assisSpanStr.setSpan(LiveMessage.LiveMessageStyle.ASSISTANT_STYLE_SPAN, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msgSeq = LiveFaceHelper.INSTANCE.settingFace(assisSpanStr);
                    break;
            }
            messageView.setText(msgSeq);
        }
    }
}
