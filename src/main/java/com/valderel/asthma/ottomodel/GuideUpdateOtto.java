package com.valderel.asthma.ottomodel;

/**
 * 引导页已看过
 */
public class GuideUpdateOtto {
}
