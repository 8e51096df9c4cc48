/*
 * Holds a single error code string, which is its only field.
 */
package com.valderel.asthma.fromdata;

public class OrderCartCancelFromData {

    public String errorCode;
}
