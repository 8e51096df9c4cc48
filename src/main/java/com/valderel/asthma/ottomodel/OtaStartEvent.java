package com.valderel.asthma.ottomodel;

/**
 * 固件升级开始
 */
public class OtaStartEvent {
}
