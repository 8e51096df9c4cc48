/*
 * Error fields with a list of CourseLivingCommentList comments.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class CourseLivingCommentFromData {

    public String errorCode;
    public String errorMsg;
    public List<CourseLivingCommentList> dataList;

}
