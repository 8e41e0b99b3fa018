/*
 * Serializable message record with uid, id, title, content, creation time, photo URL and type.
 */
package com.dralatro.data;

import java.io.Serializable;

public class MsgInfo implements Serializable {

    private static final long serialVersionUID = 5038282970807537463L;

    public int uid;
    public String msgId;
    /**
     * Title, content, photoUrl and createTime start set, so a new instance prints values rather
     * than null for them; msgId starts null.
     */
    public String title = "";
    public String content = "";
    public long createTime = 0;
    public String photoUrl = "";
    public int type;

    /**
     * Prints every instance field in declaration order.
     */
    @Override
    public String toString() {
        return "MsgInfo{" +
                "uid=" + uid +
                ", msgId='" + msgId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", createTime=" + createTime +
                ", photoUrl='" + photoUrl + '\'' +
                ", type=" + type +
                '}';
    }
}
