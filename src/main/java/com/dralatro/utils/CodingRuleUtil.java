/*
 * Character-level helpers for URLs and text input. Both encode methods walk the string one char at
 * a time, percent-encoding as UTF-8 only the chars flagged by isContainChinese, or in the second
 * method also by isContainSpecial, and copy the rest unchanged. containsEmoji scans for any char
 * outside the ranges isEmojiCharacter accepts.
 */
package com.dralatro.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodingRuleUtil {

    public static String chineseToURLEncodeUTF8(String url) {
        String str = null;
        try {
            str = "";
            for (int i = 0; i < url.length(); i++) {
                String tmpStr = String.valueOf(url.charAt(i));
                if (CodingRuleUtil.isContainChinese(tmpStr)) {
                    // A CJK ideograph takes three bytes in UTF-8, so "a中" becomes "a" followed by
                    // three %XX groups.
                    str += URLEncoder.encode(tmpStr, "UTF-8");
                } else {
                    str += tmpStr;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On failure the method returns null, not a partly built string.
            str = null;
        }
        return str;
    }

    public static String chineseAndSpecialToURLEncodeUTF8(String url) {
        String str = null;
        try {
            str = "";
            for (int i = 0; i < url.length(); i++) {
                String tmpStr = String.valueOf(url.charAt(i));
                if (isContainChinese(tmpStr) || isContainSpecial(tmpStr)) {
                    // URLEncoder uses form encoding, so a space becomes "+" and "?" becomes "%3F".
                    str += URLEncoder.encode(tmpStr, "UTF-8");
                } else {
                    str += tmpStr;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = null;
        }
        return str;
    }

    /**
     * Nine characters with a meaning in URLs; the encoders pass one char at a time, so here
     * contains works as an equality test.
     */
    public static boolean isContainSpecial(String str) {
        return str.contains("?") ||
                str.contains("&") ||
                str.contains("|") ||
                str.contains("=") ||
                str.contains("#") ||
                str.contains("/") ||
                str.contains("+") ||
                str.contains("%") ||
                str.contains(" ");
    }

    public static boolean isContainChinese(String str) {

        // The class covers the CJK Unified Ideographs from U+4E00 to U+9FA5, and find accepts a
        // match anywhere in str.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 检测是否有emoji字符
     *
     * @param source
     * @return 含有emoji字符时返回true
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();

        // Works on UTF-16 chars, so a supplementary character such as most emoji arrives as two
        // surrogates in 0xD800–0xDFFF, which no accepted range covers, and the method returns
        // true.
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否是非Emoji的普通字符
     *
     * @param codePoint 比较的单个字符
     * @return 普通字符时返回true
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Accepts the null char, tab, line feed, carriage return and the ranges 0x20–0xD7FF and
        // 0xE000–0xFFFD; all other chars count as emoji.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }
}
