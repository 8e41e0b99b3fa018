/*
 * Integer page indices for the main screen's pages, plus the extra names that carry a category id
 * and a subject id to the course centre page.
 */
package com.dralatro.meta;

public class MainActivityMeta {

    /**
     * 首页
     */
    public static final int PAGE_HOME_PAGE = 0;

    /**
     * 课程中心
     */
    public static final int PAGE_COURSE_CENTRE = 1;

    /**
     * 课程中心参数: categoryId
     */
    public static final String PARAM_COURSE_CENTRE_CATEGORY = "categoryId";

    /**
     * 课程中心参数: subjectId
     */
    public static final String PARAM_COURSE_CENTRE_SUBJECT = "subjectId";

    public static final int PAGE_TUTOR_MIEN = 2;

    /**
     * 个人中心
     */
    public static final int PAGE_ABOUT_ME = 3;
}
