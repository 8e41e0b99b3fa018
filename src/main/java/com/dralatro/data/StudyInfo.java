/*
 * Study summary of one course: name, icon, status, source, type, completion, chapter, members,
 * duration and likes.
 */
package com.dralatro.data;

public class StudyInfo {

    public int courseId;
    public String courseName;
    public String icon;
    public int studyStatus;
    public int sourceId;
    public int typeId;
    public int complete;
    public int chapter;
    public int members;
    public int studyDuration;
    public int likes;
}
