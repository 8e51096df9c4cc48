package com.valderel.asthma.params;

/**
 * 上传视频参数
 */

public class UploadVideoParams extends BaseCommonParam {

    public String postId; //Yes	String	一料一案Id（0：普通视频） 默认0
    public String preImg;//Yes	String	预览图
    public String seconds;//Yes	Int	时长
    public String url; //Yes	String	视频存储地址
    /**
     * The byte count is a String; the 200M cap is not enforced in this class.
     */
    public String videoBytes; //Yes	String	视频流字节数,最大200M
    public String videoDesc; //Yes	String	视频说明
    public String videoType; //Yes	String	视频类型 1：行走 2：气床

}
