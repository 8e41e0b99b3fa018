/*
 * Serializable video entry: ids, name, path, source, duration text, finish flag, like and view
 * counts, time and a selection flag.
 */
package com.dralatro.data;

import java.io.Serializable;

public class VideoInfo implements Serializable{

    private static final long serialVersionUID = 1392784171599571072L;
    public int videoId;
    public int courseId;
    public String vid;// id in polyv is not number!!!
    public String videoName;
    public String videoPath;
    public String videoFrom;
    /**
     * Kept as text, not a number.
     */
    public String videoDuration;
    public int finish;
    /**
     * The like status and both public counters start at zero, so they read 0 until they are set.
     */
    public int likedStatus = 0;
    public int publicLikes = 0;
    public int publicViews = 0;
    public long time;

    /**
     * A plain instance field, so it is serialized and printed along with the data fields.
     */
    public boolean isSelected;

    /**
     * Prints every instance field, with finish moved to just before isSelected and string values
     * in single quotes.
     */
    @Override
    public String toString() {
        return "VideoInfo{" +
                "videoId=" + videoId +
                ", courseId=" + courseId +
                ", vid='" + vid + '\'' +
                ", videoName='" + videoName + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", videoFrom='" + videoFrom + '\'' +
                ", videoDuration='" + videoDuration + '\'' +
                ", likedStatus=" + likedStatus +
                ", publicLikes=" + publicLikes +
                ", publicViews=" + publicViews +
                ", time=" + time +
                ", finish=" + finish +
                ", isSelected=" + isSelected +
                '}';
    }
}
