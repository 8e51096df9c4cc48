/*
 * Response holder pairing an error code with one video's details and its comment list.
 */
package com.valderel.asthma.beans;

import java.util.List;

public class MyVideoDetailFromData {
    public String errorCode;
    public VideoDetailData videoDetail; //	视频详情
    public List<MyVideoCommentListData> commentList; //	评论列表
}
