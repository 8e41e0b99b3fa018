/*
 * Maps face tokens written as "[...]" to drawable resource ids and puts those images into message
 * text. The single enum instance loads two parallel resource arrays once, into an ordered list
 * read by position and a token-to-id map read by text. settingFace finds each bracket pair in a
 * message, looks it up in the map and attaches an ImageSpan over the whole token, brackets
 * included.
 */
package com.dralatro.helper;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dralatro.app.MyApplication;
import com.dralatro.publictutorsplanpush.R;

import java.util.ArrayList;
import java.util.HashMap;

public enum LiveFaceHelper {

    INSTANCE;

    private static final String faceFileName = "emotions";

    private ArrayList<String> faceStringArray;
    private HashMap<String, Integer> faceMap;

    /**
     * Runs once, when INSTANCE is first used, and reads resources through
     * MyApplication.getContext(), so that context must be ready by then. If the two arrays differ
     * in length nothing is loaded and every lookup misses. A repeated string keeps the last id in
     * the map but appears twice in the list.
     */
    LiveFaceHelper() {
        faceStringArray = new ArrayList<>();
        faceMap = new HashMap<>();
        Resources resources = MyApplication.getContext().getResources();
        TypedArray faceString = resources.obtainTypedArray(R.array.face_string);
        TypedArray faceResId = resources.obtainTypedArray(R.array.face_resId);
        if (faceResId.length() == faceString.length()) {
            int length = faceString.length();
            for (int i = 0; i < length; i++) {
                String string = faceString.getString(i);
                faceMap.put(string, faceResId.getResourceId(i, R.mipmap.live_give_praise));
                faceStringArray.add(string);
            }
        }
        faceString.recycle();
        faceResId.recycle();
    }

    public String getFaceString(int position) {
        return faceStringArray.get(position);
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 to getFaceSize() - 1.
     */
    public Integer getFace(int position) {
        return getFace(getFaceString(position));
    }

    public Integer getFace(String str) {
        return faceMap.get(str);
    }

    public int getFaceSize() {
        return faceStringArray.size();
    }

    /**
     * Changes and returns the same SpannableString. Each ']' pairs with the nearest '[' before it,
     * so in "a[[b]" the token is "[b]" at indices 2 to 4. Tokens not in the map stay plain text.
     */
    public SpannableString settingFace(SpannableString spannableMessage) {
        if (spannableMessage == null) {
            return null;
        }
        String message = spannableMessage.toString();
        int length = message.length();
        int start = 0;
        int lastEnd = 0;
        while (start < length) {
            int end = message.indexOf(']', start);
            start = message.lastIndexOf('[', end);
            if (end != -1) {
                // Skips a '[' lying before the previous ']' so tokens never overlap. For example,
                // in "[x] y]" the second ']' pairs back to index 0, which is less than lastEnd 2.
                // A ']' with no '[' before it (start -1) is skipped the same way.
                if (start >= lastEnd) {
                    String faceAlternate = message.substring(start, end + 1);
                    Integer faceResId = getFace(faceAlternate);
                    if (faceResId != null) {
                        ImageSpan imageSpan = new ImageSpan(MyApplication.getContext(), faceResId);
                        spannableMessage.setSpan(imageSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            } else {
                break;
            }
            lastEnd = end;
            start = end + 1;
        }
        return spannableMessage;
    }

    public SpannableString settingFace(String message) {
        if (message == null) {
            return null;
        }
        SpannableString spannableString = new SpannableString(message);
        return settingFace(spannableString);
    }

    /**
     * The enum is built only once, so after this every lookup returns null and getFaceSize()
     * returns 0 for the rest of the process.
     */
    public void releaseAllFace() {
        faceStringArray.clear();
        faceMap.clear();
    }

}
