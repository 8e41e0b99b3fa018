/*
 * Serializable playback record: row id, course and video ids, position and timestamp.
 */
package com.dralatro.data;

import java.io.Serializable;

public class RecordInfo implements Serializable{

    private static final long serialVersionUID = 1581956610409065362L;

    public int _id;
    public int courseId;
    public int videoId;
    public long position;
    public long timeStamp;

    public String videoName;

    /**
     * Prints every field except videoName.
     */
    @Override
    public String toString() {
        return "RecordInfo{" +
                "_id=" + _id +
                ", courseId=" + courseId +
                ", videoId=" + videoId +
                ", position=" + position +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
