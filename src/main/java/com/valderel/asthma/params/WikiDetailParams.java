package com.valderel.asthma.params;

/**
 * WIKI详情
 */

public class WikiDetailParams extends BaseCommonParam {
    /**
     * Noted as int here, though WebZanParams notes its wikiId as long.
     */
    public String wikiId; //Yes	int	wiki Id
}
