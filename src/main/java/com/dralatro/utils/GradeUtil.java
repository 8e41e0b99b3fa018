/*
 * Turns a grade number into its Chinese label: 1 to 9 give the first- through ninth-grade labels,
 * and 10 to 12 give the three senior high school years.
 */
package com.dralatro.utils;

public class GradeUtil {
    public static String getGradeString(int grade) {
        String result;
        switch (grade) {
            case 1:
                result = "一年级";
                break;
            case 2:
                result = "二年级";
                break;
            case 3:
                result = "三年级";
                break;
            case 4:
                result = "四年级";
                break;
            case 5:
                result = "五年级";
                break;
            case 6:
                result = "六年级";
                break;
            case 7:
                result = "七年级";
                break;
            case 8:
                result = "八年级";
                break;
            case 9:
                result = "九年级";
                break;
            case 10:
                result = "高一";
                break;
            case 11:
                result = "高二";
                break;
            case 12:
                result = "高三";
                break;
            // Any other number, including 0 and negatives, falls back to the grade 1 label instead
            // of failing.
            default:
                result = "一年级";
        }
        return result;
    }
}
