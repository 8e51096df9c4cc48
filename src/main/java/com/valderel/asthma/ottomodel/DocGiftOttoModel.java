/*
 * Empty public class with no fields and no methods, so its instances hold no data.
 */
package com.valderel.asthma.ottomodel;

public class DocGiftOttoModel {
}
