/*
 * Holds scores, stepValue, type and createdAt as strings with an errorCode.
 */
package com.valderel.asthma.fromdata;

public class GetActFromData {
    public String scores, stepValue;
    public String type;
    public String errorCode;
    public String createdAt;

}
