/*
 * Address variant of ModifyItemBean that adds no fields or behaviour of its own.
 */
package com.dralatro.bean;

/**
 * 地址数据孩子Bean
 */
public class AddressBean extends ModifyItemBean {

    private static final long serialVersionUID = 2048687657283923764L;
}
