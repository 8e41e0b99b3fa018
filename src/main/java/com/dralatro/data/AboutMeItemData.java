/*
 * List item with display text, an icon resource id and a class name string.
 */
package com.dralatro.data;

public class AboutMeItemData {
    public String content;
    public int iconResId;
    public String className;
}
