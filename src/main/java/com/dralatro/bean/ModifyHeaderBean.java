/*
 * Serializable BaseBean subtype that adds only its own serialVersionUID and no fields.
 */
package com.dralatro.bean;

/**
 * 修改信息挂靠的人群
 */
public class ModifyHeaderBean extends BaseBean {
    private static final long serialVersionUID = -3940903370460989624L;
}
