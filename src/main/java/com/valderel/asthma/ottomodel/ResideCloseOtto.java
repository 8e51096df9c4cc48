package com.valderel.asthma.ottomodel;

/**
 * 侧滑菜单关闭
 */
public class ResideCloseOtto {
}
