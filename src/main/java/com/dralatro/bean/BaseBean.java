/*
 * Serializable base record with public id, name, pid, level and select fields, which subclasses
 * inherit unchanged.
 */
package com.dralatro.bean;

import java.io.Serializable;

/**
 * 数据基础Bean单位
 */
public class BaseBean implements Serializable{

    private static final long serialVersionUID = 2815970698387063311L;

    public int id;
    public String name;
    public int pid;
    public int level;
    public boolean select;
    /**
     * Starts as an empty string rather than null.
     */
    public String sortLetter = "";   //显示数据拼音的首字母
}
