package com.valderel.asthma.beans;

import java.util.List;

public class VideoLessionFromData {
    public String errorCode; //	String	0成功,1失败,其余失败则有错误信息
    /**
     * Null, not empty, when absent; check before iterating the list.
     */
    public List<VideoItems> videos; //	List<VideoEntity>	视频列表
}
