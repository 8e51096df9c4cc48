/*
 * Requests consult messages page by page, starting after fromMsgId and taking up to maxGetSize,
 * with every number passed as a String.
 */
package com.valderel.asthma.params;

/**
 * 获取咨询详情，以及消息列表 参数
 */

public class ConsultRoomGetMsgPrams extends BaseCommonParam {
    public String fromMsgId;//- 必填项：从那一个消息的后面开始取
    public String maxGetSize;//- 必填项：最大取的条数
    public String appVersion;//- 必填项：app版本号
    public String queryVideoList;//- 非必填项：query——体验规则稍带视频（0--不带，1--带）；默认不带
}
