/*
 * Holds the error code and error message of an unbind result.
 */
package com.valderel.asthma.fromdata;

public class UnbindToDocData {

    public String errorCode;

    public String errorMsg;
}
