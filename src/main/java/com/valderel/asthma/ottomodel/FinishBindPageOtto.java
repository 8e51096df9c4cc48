package com.valderel.asthma.ottomodel;

/**
 * 关闭绑定医生的页面
 */
public class FinishBindPageOtto {
}
