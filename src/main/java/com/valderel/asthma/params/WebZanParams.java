package com.valderel.asthma.params;

/**
 * wiki点赞
 */

public class WebZanParams extends BaseCommonParam {
    /**
     * Noted as long and held as a String; WikiDetailParams notes its wikiId as int.
     */
    public String wikiId;  //Yes	long	wiki Id
}
