/*
 * Account record with public fields: uid, gender, stage, grade, name, location and school as id
 * and name pairs, mobile, photo URL, real name and an access token with its expiry.
 */
package com.dralatro.data;

public class AccountInfo {

    public int uid;

    public int gender;
    public int stage;
    public int grade;
    public String username;
    public int cityId;  // 城市
    public String cityName;
    public int provinceId;   // 省份
    public String provinceName;
    public int schoolId; // 学校id
    public String schoolName;
    public int districtId;
    public String districtName;

    public String mobile;
    public String photo_url;
    /**
     * Starts non-null, unlike the other string fields.
     */
    public String realName = "";

    public String access_token;
    public long access_expire;
    public int updateTime;
}
