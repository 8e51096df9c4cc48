/*
 * Holds an error code and a count of new replies, both stored as text.
 */
package com.valderel.asthma.fromdata;

public class NewReplyCountData {

    public String errorCode;

    public String newReplyCount;
}
