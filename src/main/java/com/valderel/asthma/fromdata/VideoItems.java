/*
 * One video entry: title, preview image, share and like counts, video URL, detail link, and a
 * TopShareData object holding its share content.
 */
package com.valderel.asthma.fromdata;

public class VideoItems {

    public String videoTitle;//         视频标题

    public String preImg;//             预览图

    public String shareNum;//             分享次数

    public String zanNum;//            赞次数

    public String videoUrl;//     视频链接

    public String url; //             视频详情跳转链接

    public TopShareData shareExtra;
}
