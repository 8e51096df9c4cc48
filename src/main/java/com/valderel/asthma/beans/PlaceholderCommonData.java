/*
 * Declares nothing of its own, so it carries only what CommonData declares.
 */
package com.valderel.asthma.beans;

public class PlaceholderCommonData extends CommonData {}
