/*
 * Study duration of one user for one day label.
 */
package com.dralatro.data;

public class SevenDayStudyTimeInfo {


    public String day;
    public int studyDuration;
    public int uid;
}
