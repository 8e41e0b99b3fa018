/*
 * Serializable comment on a course: course, comment and user ids, user name, avatar URL, text,
 * time and score.
 */
package com.dralatro.data;

import java.io.Serializable;

public class CommentInfo implements Serializable{

    private static final long serialVersionUID = 464723577116798942L;

    public int courseId;
    public int commentId;
    public int uid;
    public String userName;
    public String avatar; // url
    public String comment;
    public long time;
    public int score;
}
