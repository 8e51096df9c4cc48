package com.valderel.asthma.params;

/**
 * 配网异常统计
 */

public class SubmitErrorParams extends BaseCommonParam {
    public String uuid;
    /**
     * The failing step number, "1" to "7", is held as a String.
     */
    public String actionTag;//当前步骤：1 获取公钥 2 服务器注册  3 输入WIFI信息 4 传输WIFI信息 5 开启mqtt绑定设备  6 注册信息到谷歌  7 安装状态
    public String errorText;//错误信息
}
