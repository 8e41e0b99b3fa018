/*
 * Serializable course record: ids for source, type, stage, grade, press and subject, name,
 * description, icon, member count, price, validity, comment count, score, last played video and
 * join status.
 */
package com.dralatro.data;

import java.io.Serializable;

public class CourseInfo implements Serializable{

    private static final long serialVersionUID = 8978969724032463309L;

    public int courseId;
    public int sourceId;
    public int typeId;
    public int stageId;
    public int gradeId;
    public int pressId;
    public int subjectId;
    public long updateTime;

    public String courseName;
    public String courseDescribe;
    public String icon;
    public int members;
    public int price;
    public int validity;
    public int comment;
    public float score;
    public String pressName;

    public int lastPlayVideoId;
    public String lastPlayVideoName;

    public int joinStatus;
    /**
     * VideoInfo is also Serializable, so a course serializes together with its video array.
     */
    public VideoInfo[] videoInfos;

}
