/*
 * Advertisement entry with a type string, link, stage, id, sort value, name and picture; three
 * string constants are declared as link type values.
 */
package com.dralatro.data;

public class AdsInfo {

    public static final String LINK_TYPE_COURSE = "course";
    public static final String LINK_TYPE_TUTOR = "tutor";
    public static final String LINK_TYPE_URL = "active";
    public String type;
    public String link;
    public int stage;
    public int adsId;
    public int sort;
    public String name;
    public String pic;
}
