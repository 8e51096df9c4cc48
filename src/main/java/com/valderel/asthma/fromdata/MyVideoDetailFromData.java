/*
 * Pairs a video's detail record with its list of comments and an error code string.
 */
package com.valderel.asthma.fromdata;

import com.valderel.asthma.beans.VideoDetailData;

import java.util.List;

public class MyVideoDetailFromData {

    public String errorCode;//0

    public VideoDetailData videoDetail;

    public List<MyVideoCommentListData> commentList;
}
