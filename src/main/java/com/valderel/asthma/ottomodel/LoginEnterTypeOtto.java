/*
 * Holds a single int entry type with a getter and setter; it is 0 until set.
 */
package com.valderel.asthma.ottomodel;

/**
 * 登录入口类型
 */

public class LoginEnterTypeOtto {
    private int enterType;
    public int getEnterType() {
        return enterType;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }
}
