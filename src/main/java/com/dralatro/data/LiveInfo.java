/*
 * Live course record: ids for course, teacher, subject, stage and live, price, likes, views, join
 * status, title, start and end times, cover, label, description, teacher details, background
 * image, week, target and validity.
 */
package com.dralatro.data;

public class LiveInfo {
    public int liveCourseId;
    public int teacherId;
    public int subjectId;
    public int stageId;
    public int price;
    public int likes;
    public int views;
    public int joinStatus;

    public String title;
    public long liveStart;
    public long liveEnd;
    public String cover;
    public String liveLabel;
    public String liveDescription;
    public String teacherName;
    public String teacherAvatar;
    public String teacherExperience;
    public String teacherDescription;
    public String homePageLiveBg;
    public String week;
    public int liveId;
    public String target;
    public long validity;
}
