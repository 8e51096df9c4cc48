package com.valderel.asthma.fromdata;

public class WikiDetailFromData {

    public String errorCode;

    public String errorMsg;

    /**
     * The counts are text, so hiding them at zero needs a string or parsed comparison.
     */
    public String shareTimes;//         分享次数 不为0时显示

    public String zanNum;//         赞次数 不为0时显示

    public String wikiUrl;//         静态化展示url url不为空,直接加载html疾病天地为json 格式

    public TopShareData shareExtra;// 分享内容
}
