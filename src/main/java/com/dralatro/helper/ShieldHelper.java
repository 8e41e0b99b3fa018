/*
 * Masks an account name for display, either as an email or as an 11-digit number.
 */
package com.dralatro.helper;

public class ShieldHelper {


    /**
     * 屏蔽用户名
     * @param accountName
     *          用户名
     * @return 屏蔽后的用户名
     */
    public static String shieldAccountName(String accountName) {
        if (accountName.contains("@")) {
            int index = accountName.indexOf("@");
            if (index <= 4) {
                StringBuilder star = new StringBuilder();
                for (int i = 0; i < index - 1; i++) {
                    star.append("*");
                }
                return accountName.replaceFirst(".*(.@.*)$", star+"$1");
            }
            return accountName.replaceFirst("^(.*).{4}(@.*)$", "$1****$2");
        }
        // "13812345678" gives "138****5678"; any other string is returned unchanged.
        return accountName.replaceFirst("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
    }
}
