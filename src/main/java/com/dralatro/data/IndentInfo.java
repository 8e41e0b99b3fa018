/*
 * Order record: type, uid, id, order serial, order and pay times, price and status, plus course
 * details such as name, description, icon, chapter, grade, stage, press, source, expiry and
 * remaining count.
 */
package com.dralatro.data;

public class IndentInfo {

        public String type;
        public int uid;
        public int id;
        public String orderSn;
        public long orderTime;
        public long payTime;
        public float price;
        public int orderStatus;
        public int courseId;
        public String course_name;
        public String course_describe;
        public String icon;
        public int type_id;
        public int chapter;
        public long update_time;
        public String expire_time;
        public int subject_id;
        public int remain;
        public int grade_id;
        public int stage_id;

        public String press_name;
        public int press_id;
        public int source_id;
}
