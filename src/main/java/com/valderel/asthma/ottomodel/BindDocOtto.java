package com.valderel.asthma.ottomodel;

/**
 * 绑定医生已变更
 */
public class BindDocOtto {
}
