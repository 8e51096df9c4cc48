/*
 * Holds an error code and a token, both stored as strings.
 */
package com.valderel.asthma.fromdata;

public class QiNiuTokenFromData {

    public String errorCode;

    public String token;
}
