package com.valderel.asthma.beans;

public class OperationAdviceListData {
    //            gotoType 0.msgType显示action 1 疾患课堂   2我的周报   3.二维化验单   4.门诊推荐   5.手术建议通知   6.签到 7.二维化验单结果 8.PDF 11 周报生成 12.随访提醒(一问一答)  13.用药清单 14.资料模版 15.手术建议 16.转诊指导  17.精选列表 18.精选列表具体页面 19.抢单问医列表 20.抢单问医具体页面
//            21.预约检查 23查看处方
    public String consultId;//	String	手术建议消息指定id或指定doc id或一问一答或用药清单或资料模板或手术建议或转诊指导的id

    public String pushTitle;

    /**
     * goType is text although the note says int; parse it before matching the gotoType codes
     * listed above.
     */
    public String goType; //	int	跳转到的内部页面（未废弃），可以为空

    public String h5Url; //	String	外部跳转页面地址，可以为空
}
