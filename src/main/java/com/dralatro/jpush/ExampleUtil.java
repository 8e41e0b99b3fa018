package com.dralatro.jpush;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class ExampleUtil {

    /** Letters, digits, _, Chinese characters and @!#$&*+=.| only. */
    private static final Pattern VALID_TAG_AND_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
    /** JPush takes an alias or a tag of at most 40 bytes in UTF-8. */
    private static final int MAX_BYTES = 40;

    public static boolean isValidTagAndAlias(String s) {
        return s != null && VALID_TAG_AND_ALIAS.matcher(s).matches()
                && s.getBytes(Charset.forName("UTF-8")).length <= MAX_BYTES;
    }
}
