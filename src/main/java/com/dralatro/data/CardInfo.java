/*
 * Serializable card record holding serial number, money, time, status, expiry text and remaining
 * balance.
 */
package com.dralatro.data;

import java.io.Serializable;

public class CardInfo implements Serializable {

    private static final long serialVersionUID = -2289920192840357232L;

    public String cardSn;
    public float money;
    public long time;
    public int status;
    public String expire;
    public float balance; // 余额
}
