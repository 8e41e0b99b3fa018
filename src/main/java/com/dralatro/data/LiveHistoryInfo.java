/*
 * Record of a past live course: course and teacher ids, join status, price, video likes, views,
 * time and validity, cover, teacher name and avatar, title, description and video URL.
 */
package com.dralatro.data;

public class LiveHistoryInfo {

    public int liveCourseId;
    public int teacherId;
    public int joinStatus;
    public int price;
    public int videoLikes;
    public int videoViews;
    public long videoTime;
    public long validity;

    public String liveCover;
    public String teacherName;
    public String teacherAvatar;
    public String liveTitle;
    public String liveDescription;
    public String videoUrl;
}
