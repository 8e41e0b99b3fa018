/*
 * BaseBean subtype with no added fields; AddressBean extends it.
 */
package com.dralatro.bean;

/**
 * 修改信息挂靠的人群
 */
public class ModifyItemBean extends BaseBean {
    private static final long serialVersionUID = 8068967751965763377L;
}
