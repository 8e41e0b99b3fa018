/*
 * Serializable tutor profile: ids, name, gender, experience, description, avatar, cover, intro
 * video URL, views, likes and the liked status.
 */
package com.dralatro.data;

import java.io.Serializable;

public class TutorInfo implements Serializable {

    private static final long serialVersionUID = 4334427445587405447L;

    public int tutorId;
    public String tutorName;
    public int gender;
    public int subjectId;
    public int sourceId;
    public String experience;
    /**
     * Starts non-null, unlike the other string fields.
     */
    public String description = "";
    public String avatar;
    public String cover; // 封面图片url
    public String videoUrl;
    public int views;
    public int likes;
    public int likedStatus;

    /**
     * Prints all thirteen instance fields in declaration order, with string values in single
     * quotes.
     */
    @Override
    public String toString() {
        return "TutorInfo{" +
                "tutorId=" + tutorId +
                ", tutorName='" + tutorName + '\'' +
                ", gender=" + gender +
                ", subjectId=" + subjectId +
                ", sourceId=" + sourceId +
                ", experience='" + experience + '\'' +
                ", description='" + description + '\'' +
                ", avatar='" + avatar + '\'' +
                ", cover='" + cover + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", views=" + views +
                ", likes=" + likes +
                ", likedStatus=" + likedStatus +
                '}';
    }
}
