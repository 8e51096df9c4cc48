package com.valderel.asthma.ottomodel;

/**
 * 申请退款已提交
 */
public class RefundOttoModel {
}
