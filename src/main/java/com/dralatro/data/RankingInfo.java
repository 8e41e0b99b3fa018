/*
 * Ranking entry: rank, id, cover, study duration, likes, user id, names, avatar URL and liked
 * status.
 */
package com.dralatro.data;

import java.io.Serializable;

public class RankingInfo implements Serializable{

    public int ranking;
    public int id;
    public String cover;
    public long studyDuration;
    public int likes;
    public int uid;
    public String userName;
    public String realName;
    public String avatar; // url
    public int liked_status;
}
