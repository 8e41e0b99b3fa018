/*
 * Study duration and likes of one user for a week, with its start and end date strings.
 */
package com.dralatro.data;

public class FiveWeekStudyTimeInfo {


    public int likes;
    public int uId;
    public int studyDuration;
    public String week;
    public String startDate;
    public String endDate;

}
