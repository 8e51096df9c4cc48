/*
 * Declares the backend endpoints the app calls, with one Retrofit service interface per endpoint
 * and a single request method on each. A caller passes an already built params string. Retrofit
 * URL-encodes it into a form body params=value and POSTs it to the annotated path, resolved
 * against the base URL of whichever Retrofit instance creates the interface. The returned Call
 * sends nothing until execute or enqueue is called, and each Call can run only once, so a retry
 * needs clone. The interfaces share no state; they are linked only through response beans that
 * several endpoints reuse.
 */
package com.valderel.asthma.api;

import com.valderel.asthma.beans.ActRecordListData;
import com.valderel.asthma.beans.AdPicFromData;
import com.valderel.asthma.beans.ApplyToDocData;
import com.valderel.asthma.beans.AsthmaDiaryFromData;
import com.valderel.asthma.beans.AsthmaReportFromData;
import com.valderel.asthma.beans.AsthmaReportTotal;
import com.valderel.asthma.beans.BindDevFromData;
import com.valderel.asthma.beans.BindDoctorFromData;
import com.valderel.asthma.beans.BindProvinceFromData;
import com.valderel.asthma.beans.CircleFromData;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.CommonQuerySettingData;
import com.valderel.asthma.beans.ConsultPayDetailData;
import com.valderel.asthma.beans.ConsultRoomMsgData;
import com.valderel.asthma.beans.CourseLivingCommentFromData;
import com.valderel.asthma.beans.CoursePageFromData;
import com.valderel.asthma.beans.CoursePlayFromData;
import com.valderel.asthma.beans.CreatePayOrderData;
import com.valderel.asthma.beans.DeviceOrderData;
import com.valderel.asthma.beans.DiaryRemarkData;
import com.valderel.asthma.beans.DiscountCodeData;
import com.valderel.asthma.beans.DocInfoData;
import com.valderel.asthma.beans.DrugstoreOrderAndAddress;
import com.valderel.asthma.beans.GetActFromData;
import com.valderel.asthma.beans.GetActivityFromData;
import com.valderel.asthma.beans.GetAllMsgFromData;
import com.valderel.asthma.beans.GetApplyDocStatusData;
import com.valderel.asthma.beans.GetCircleMsgFromData;
import com.valderel.asthma.beans.GetCommentFromData;
import com.valderel.asthma.beans.GetDeviceStatusData;
import com.valderel.asthma.beans.GetDrugData;
import com.valderel.asthma.beans.GetPayResultFromData;
import com.valderel.asthma.beans.GetWikiTaskFromData;
import com.valderel.asthma.beans.HosData;
import com.valderel.asthma.beans.InquiryMsgDetailsData;
import com.valderel.asthma.beans.LandDiaryData;
import com.valderel.asthma.beans.LandPefDetailData;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.beans.MyVideoDetailFromData;
import com.valderel.asthma.beans.MyVideoFromData;
import com.valderel.asthma.beans.NewReplyCountData;
import com.valderel.asthma.beans.NewReplyData1;
import com.valderel.asthma.beans.NotPayOrderCountData;
import com.valderel.asthma.beans.OrderCartCancelFromData;
import com.valderel.asthma.beans.OrderDetailFromData;
import com.valderel.asthma.beans.ProductDetailData;
import com.valderel.asthma.beans.QiNiuTokenFromData;
import com.valderel.asthma.beans.QueryPictureData;
import com.valderel.asthma.beans.RefundData;
import com.valderel.asthma.beans.PlaceholderCommonData;
import com.valderel.asthma.beans.SLD5Data;
import com.valderel.asthma.beans.SingleOrderCreateFromData;
import com.valderel.asthma.beans.SldRecordListData;
import com.valderel.asthma.beans.SubmitPayFromData;
import com.valderel.asthma.beans.SymptomReportData;
import com.valderel.asthma.beans.SyncDeviceData;
import com.valderel.asthma.beans.UnbindToDocData;
import com.valderel.asthma.beans.UpdateAppFromData;
import com.valderel.asthma.beans.VideoLessionFromData;
import com.valderel.asthma.beans.WHQ5Data;
import com.valderel.asthma.beans.WHQShowData;
import com.valderel.asthma.beans.WikiDetailFromData;
import com.valderel.asthma.beans.WikiFromData;
import com.valderel.asthma.beans.YJY5Data;
import com.valderel.asthma.beans.YjyRecordListData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Holds the Retrofit service interfaces. Each nested interface is implicitly static and has
 * package access, so only code in com.valderel.asthma.api can name it when calling
 * Retrofit.create. Every endpoint has the same shape: one form-encoded POST whose whole payload is
 * a single string field named params. The answer is parsed into the declared bean by whichever
 * converter the Retrofit instance was built with.
 */
class AsthmaApi {
//更新用户备注
interface UpdateUserNoteApi {
    /**
     * The reply is read as CommonData, the bean most write endpoints here use, so this declaration
     * returns no updated note. A caller that shows notes fetches a remark list afterwards.
     */
    @FormUrlEncoded
    @POST("/asthma-app/update_user_note.htm")
    Call<CommonData> request(@Field("params") String params);
}


//用户备注列表
interface LandDiaryRemarkListApi {
    /**
     * Posts to the same path as DiaryRemarkListApi but fills LandDiaryData. One server answer is
     * read through two beans, so a change to that answer's shape has to be checked against both.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/user_remark_list.htm")
    Call<LandDiaryData> request(@Field("params") String params);
}


//用户删除WHQ记录
interface DeleteWhqRecordApi {
    /**
     * One of three delete endpoints, for WHQ, PEF and SLD records, and each is answered with
     * CommonData. Picking the wrong interface sends the record's params to another record kind's
     * path.
     */
    @FormUrlEncoded
    @POST("/asthma-app/device/delete_whq_record.htm")
    Call<CommonData> request(@Field("params") String params);
}


//用户删除PEF记录
interface DeletePefRecordApi {
    /**
     * Same shape as the WHQ and SLD deletes; only the path differs.
     */
    @FormUrlEncoded
    @POST("/asthma-app/device/delete_pef_record.htm")
    Call<CommonData> request(@Field("params") String params);
}


//用户删除SLD记录
interface DeleteSldRecordApi {
    /**
     * Third delete endpoint, sharing CommonData with the other two.
     */
    @FormUrlEncoded
    @POST("/asthma-app/device/delete_sld_record.htm")
    Call<CommonData> request(@Field("params") String params);
}


//生成付费问诊订单
interface CreatePayPostMsgApi {
    /**
     * The order reply is parsed as LoginNewData, the bean also used by login and user info. It is
     * not parsed as CreatePayOrderData, which the tip order endpoints use.
     */
    @FormUrlEncoded
    @POST("/asthma-app/post_msg/create_pay_post_msg.htm")
    Call<LoginNewData> request(@Field("params") String params);
}


//生成付费问诊打赏订单
interface PostMsgReplyRequestPayApi {
    /**
     * Returns CreatePayOrderData, the same bean as CreateThankOrderApi, so code that reads one tip
     * order reply can read the other.
     */
    @FormUrlEncoded
    @POST("/asthma-app/post_msg/post_msg_reply_request_pay.htm")
    Call<CreatePayOrderData> request(@Field("params") String params);
}


//提交付费问诊回复
interface CreatePayPostReplyMsgApi {
    /**
     * Write endpoint for a paid consultation reply; only CommonData comes back.
     */
    @FormUrlEncoded
    @POST("/asthma-app/post_msg/create_pay_post_reply_msg.htm")
    Call<CommonData> request(@Field("params") String params);
}


//获取付费问诊详情
interface PayPostMsgDetailApi {
    /**
     * Reads a paid consultation into ConsultPayDetailData, a bean no other endpoint here uses.
     */
    @FormUrlEncoded
    @POST("/asthma-app/post_msg/pay_post_msg_detail.htm")
    Call<ConsultPayDetailData> request(@Field("params") String params);
}


//查询设备记录
interface YjyRecordListV3Api {
    /**
     * The v3 list under the device path fills LandPefDetailData, while YjyRecordListV2Api under
     * authed fills YjyRecordListData. The two versions are not interchangeable at the type level.
     */
    @FormUrlEncoded
    @POST("/asthma-app/device/yjy_record_list_v3.htm")
    Call<LandPefDetailData> request(@Field("params") String params);
}


//自测报告总览
interface AsthmaReportV3Api {
    /**
     * Same path as AsthmaReportApi, read into AsthmaReportTotal. Which interface a caller creates
     * decides which bean the converter fills from that one answer.
     */
    @FormUrlEncoded
    @POST("/asthma-app/device/asthma_report_v3.htm")
    Call<AsthmaReportTotal> request(@Field("params") String params);
}


//哮喘报告（整份，含备注列表）
interface AsthmaReportApi {
    /**
     * Shares its path with AsthmaReportV3Api; only the target bean, AsthmaReportFromData, differs.
     */
    @FormUrlEncoded
    @POST("/asthma-app/device/asthma_report_v3.htm")
    Call<AsthmaReportFromData> request(@Field("params") String params);
}


//查询通用设置
interface CommonQuerySettingApi {
    /**
     * This path has no leading slash, so Retrofit appends it to the path of the base URL.
     * Slash-led paths replace that path and keep only scheme and host. With a base path of /api/,
     * this resolves to /api/asthma-app/common_query_setting.htm, while /asthma-app/wiki_list.htm
     * stays as written. Retrofit also requires the base URL to end in a slash.
     */
    @FormUrlEncoded
    @POST("asthma-app/common_query_setting.htm")
    Call<CommonQuerySettingData> request(@Field("params") String params);
}


//查询优惠券列表
interface QueryCouponApi {
    /**
     * Also relative, so the base URL rule described for CommonQuerySettingApi applies. It sits
     * under mobile-pay with the order and payment endpoints.
     */
    @FormUrlEncoded
    @POST("mobile-pay/query_coupon.htm")
    Call<DiscountCodeData> request(@Field("params") String params);
}


//用户备注列表
interface DiaryRemarkListApi {
        /**
         * Same path as LandDiaryRemarkListApi, filled into DiaryRemarkData instead.
         */
        @FormUrlEncoded
        @POST("/asthma-app/authed/user_remark_list.htm")
    Call<DiaryRemarkData> request(@Field("params") String params);
    }


//哮喘圈获取评论分页
interface UserConsultCommentListApi {
    /**
     * Shares GetCommentFromData with ConsultCommentListApi, so one reader of that bean serves both
     * comment paths.
     */
    @FormUrlEncoded
    @POST("/asthma-app/user_consult_comment_list.htm")
    Call<GetCommentFromData> request(@Field("params") String params);
}


//获取用户自己的哮喘圈
interface UserConsultListApi {
    /**
     * Uses the same CircleFromData bean as ConsultListApi, so both lists are read the same way.
     */
    @FormUrlEncoded
    @POST("/asthma-app/user_consult_list.htm")
    Call<CircleFromData> request(@Field("params") String params);
}


//wiki中的分享
interface WikiShareApi {
    /**
     * Only CommonData comes back, so the share is reported to the server and nothing else is
     * returned.
     */
    @FormUrlEncoded
    @POST("/asthma-app/wiki_share.htm")
    Call<CommonData> request(@Field("params") String params);
}


/**
 * Counterpart of WikiShareApi for the video_lession paths, also answered with CommonData.
 */
interface VideoLessionShareApi {
    @FormUrlEncoded
    @POST("/asthma-app/video_lession_share.htm")
    Call<CommonData> request(@Field("params") String params);
}


//视频点赞
interface VideoLessionZanApi {
    /**
     * Like the other like endpoints it returns only CommonData, so any new count has to be read
     * from a list endpoint.
     */
    @FormUrlEncoded
    @POST("/asthma-app/video_lession_zan.htm")
    Call<CommonData> request(@Field("params") String params);
}


/**
 * Sits outside the authed path segment and fills QueryPictureData.
 */
interface QueryPictureApi {
    @FormUrlEncoded
    @POST("/asthma-app/query_picture.htm")
    Call<QueryPictureData> request(@Field("params") String params);
}


//v2.5.3获取sld设备信息
interface GetSldRecordApi {
    /**
     * Each of the three 2.5.3 getters returns its own per-device bean: SLD5Data, YJY5Data or
     * WHQ5Data. They share no type, so handling all three needs a branch per device.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.5.3/get_sld_record.htm")
    Call<SLD5Data> request(@Field("params") String params);
}


//v2.5.3获取yjy设备信息
interface GetYjyRecordApi {
    /**
     * Second 2.5.3 getter; YJY5Data is not shared with the yjy list endpoints.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.5.3/get_yjy_record.htm")
    Call<YJY5Data> request(@Field("params") String params);
}


//v2.5.3 获取WHQ设备信息
interface GetWhqRecordApi {
    /**
     * Third 2.5.3 getter, read into WHQ5Data.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.5.3/get_whq_record.htm")
    Call<WHQ5Data> request(@Field("params") String params);
}


//查询WHQ记录列表
interface WhqRecordListV2Api {
    /**
     * WHQ list reply, read into WHQShowData; the 2.5.3 getter above uses WHQ5Data instead.
     */
    @FormUrlEncoded
    @POST("/asthma-app/device/whq_record_list_v2.htm")
    Call<WHQShowData> request(@Field("params") String params);
}


//提交测试的wHQ
interface SyncWhqDataApi {
    /**
     * Returns SyncDeviceData like SyncYjyDiaryApi and SyncSldDiaryApi, so one reply handler can
     * serve all three sync uploads.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.5.3/sync_whq_data.htm")
    Call<SyncDeviceData> request(@Field("params") String params);
}


//药品列表
interface ProductListApi {
    /**
     * Under mobile-pay with a leading slash, so unlike QueryCouponApi it ignores any path in the
     * base URL.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/product_list_for_app.htm")
    Call<GetDrugData> request(@Field("params") String params);
}


//获取活动记录列表
interface ActRecordListApi {
    /**
     * Activity records under the 2.5.1 path, read into ActRecordListData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.5.1/act_record_list.htm")
    Call<ActRecordListData> request(@Field("params") String params);
}


//用户自测症状报告
interface SymptomReportApi {
    /**
     * Same 2.5.1 path family as ActRecordListApi, answered with SymptomReportData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.5.1/symptom_report.htm")
    Call<SymptomReportData> request(@Field("params") String params);
}


//筛选医院列表
interface GetOrgListApi {
    /**
     * The hospital filter reply fills HosData. GetProvinceCityListApi shares the same 2.4.5 path
     * segment but not the bean.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.5/get_org_list.htm")
    Call<HosData> request(@Field("params") String params);
}


//设备上传错误信息接口地址
interface UploadDeviceErrorApi {
    /**
     * Device error upload answered only with CommonData. SubmitErrorApi is a separate, unversioned
     * error path.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.2/upload_device_error.htm")
    Call<CommonData> request(@Field("params") String params);
}


//获取设备状态
interface GetDeviceStatusApi {
    /**
     * Reads device status into GetDeviceStatusData. SyncDeviceStatusApi below writes it but
     * returns only CommonData, so reading the state after a write takes another call here.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/device/get_device_status.htm")
    Call<GetDeviceStatusData> request(@Field("params") String params);
}


//同步设备状态
interface SyncDeviceStatusApi {
    /**
     * Write side of the device status pair; no status bean comes back.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/device/sync_device_status.htm")
    Call<CommonData> request(@Field("params") String params);
}


//生成打赏订单
interface CreateThankOrderApi {
    /**
     * Shares CreatePayOrderData with PostMsgReplyRequestPayApi.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/create_thank_order.htm")
    Call<CreatePayOrderData> request(@Field("params") String params);
}


//哮喘乐--查询设备记录
interface YjyRecordListV2Api {
    /**
     * Older authed list endpoint; see YjyRecordListV3Api for the device path variant and its
     * different bean.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/yjy_record_list_v2.htm")
    Call<YjyRecordListData> request(@Field("params") String params);
}


//v2.4.2 获取症状日记
interface SldRecordListApi {
    /**
     * Fills SldRecordListData, which differs from the SLD5Data used by the 2.5.3 getter.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.2/sld_record_list.htm")
    Call<SldRecordListData> request(@Field("params") String params);
}


//同步yjy日记
interface SyncYjyDiaryApi {
    /**
     * Sync upload answered with SyncDeviceData, as with the WHQ and SLD syncs.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.2/sync_yjy_diary.htm")
    Call<SyncDeviceData> request(@Field("params") String params);
}


//最新消息条数
interface NewReplyCountApi {
    /**
     * First of three 2.4.0 endpoints for new replies: a count here, a read-state update and a list
     * below.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/new_reply_count.htm")
    Call<NewReplyCountData> request(@Field("params") String params);
}


//  更新未读状态为已读
interface UpdateNotifyToReadApi {
    /**
     * Only CommonData comes back, so a caller that shows a badge fetches the count again to
     * refresh it.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/update_notify_to_read.htm")
    Call<CommonData> request(@Field("params") String params);
}

//最新消息列表
interface NewReplyListApi {
    /**
     * The list reply fills NewReplyData1, a separate bean from NewReplyCountData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/new_reply_list.htm")
    Call<NewReplyData1> request(@Field("params") String params);
}


//问诊消息详情获取
interface InquiryMsgDetailsApi {
    /**
     * Inquiry details are read into InquiryMsgDetailsData; replying goes through ReplyInquiryApi.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/inquiry_msg_details.htm")
    Call<InquiryMsgDetailsData> request(@Field("params") String params);
}


//回复问诊
interface ReplyInquiryApi {
    /**
     * Write endpoint returning CommonData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/reply_inquiry.htm")
    Call<CommonData> request(@Field("params") String params);
}


//解绑家庭医生
interface UnbindToDocApi {
    /**
     * Returns UnbindToDocData rather than CommonData, so the unbind reply has its own fields.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/unbind_to_doc.htm")
    Call<UnbindToDocData> request(@Field("params") String params);
}


//获取医生信息
interface DocInfoApi {
    /**
     * Doctor details are read into DocInfoData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/doc_info.htm")
    Call<DocInfoData> request(@Field("params") String params);
}


//患者申请绑定家庭医生
interface ApplyToDocApi {
    /**
     * The apply reply fills ApplyToDocData, and the status is read separately through
     * QueryApplyDocStatusApi.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/apply_to_doc.htm")
    Call<ApplyToDocData> request(@Field("params") String params);
}

//查询申请家庭医生的状态
interface QueryApplyDocStatusApi {
    /**
     * Status query for the application made through ApplyToDocApi.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/query_apply_doc_status.htm")
    Call<GetApplyDocStatusData> request(@Field("params") String params);
}

//聊天室记录
interface ChatMsgListApi {
    /**
     * Chat history is read into ConsultRoomMsgData; sending goes through SendInquiryChatApi.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/chat_msg_list.htm")
    Call<ConsultRoomMsgData> request(@Field("params") String params);
}


//患者发送消息
interface SendInquiryChatApi {
    /**
     * Sending a message returns only CommonData, so the new message shows up only after the
     * history is read again.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.0/send_inquiry_chat.htm")
    Call<CommonData> request(@Field("params") String params);
}


//无金额退款
interface OrderRefundNoMoneyApi {
    /**
     * Refund reply read into RefundData, under mobile-pay.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/order_refund_no_money.htm")
    Call<RefundData> request(@Field("params") String params);
}


//未支付订单数量
interface NotPayNumberCountApi {
    /**
     * Count of unpaid orders read into NotPayOrderCountData, under the mobile-pay order path.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/order/not_pay_number_count.htm")
    Call<NotPayOrderCountData> request(@Field("params") String params);
}


//获取个人历史下单信息
interface SelfOrderListApi {
    /**
     * The user's order history fills DeviceOrderData.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/order/self_order_list.htm")
    Call<DeviceOrderData> request(@Field("params") String params);
}


//设备解绑
interface RemoveDeviceBindApi {
    /**
     * Returns PlaceholderCommonData instead of the CommonData most other write endpoints use.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.3.1/remove_device_bind.htm")
    Call<PlaceholderCommonData> request(@Field("params") String params);
}


//药品购买详情页对应的接口
interface ProductDetailApi {
    /**
     * Product detail read into ProductDetailData; the product list comes from ProductListApi as
     * GetDrugData.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/product_detail.htm")
    Call<ProductDetailData> request(@Field("params") String params);
}


// 2.3.1同步哮喘之家数据
interface SyncSldDiaryApi {
    /**
     * Third sync upload sharing SyncDeviceData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.3.1/sync_sld_diary.htm")
    Call<SyncDeviceData> request(@Field("params") String params);
}


//提交支付订单
interface SubmitPayApi {
    /**
     * Each order and payment endpoint from here to GetPayResultApi fills its own bean, so their
     * replies are not interchangeable.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/submit_pay.htm")
    Call<SubmitPayFromData> request(@Field("params") String params);
}


//订单取消
interface SingleOrderCancelApi {
    /**
     * Cancel reply read into OrderCartCancelFromData.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/single_order_cancel.htm")
    Call<OrderCartCancelFromData> request(@Field("params") String params);
}


//生成订单
interface SingleOrderCreateApi {
    /**
     * Order creation reply read into SingleOrderCreateFromData.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/single_order_create.htm")
    Call<SingleOrderCreateFromData> request(@Field("params") String params);
}


//查询订单详情
interface OrderDetailApi {
    /**
     * Order detail read into OrderDetailFromData.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/order_detail.htm")
    Call<OrderDetailFromData> request(@Field("params") String params);
}


//支付中心校验支付结果
interface GetPayResultApi {
    /**
     * Payment result read into GetPayResultFromData.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/get_pay_result.htm")
    Call<GetPayResultFromData> request(@Field("params") String params);
}


//v2.4.2 设备绑定
interface BindDeviceV2Api {
    /**
     * Device binding under 2.4.2; RemoveDeviceBindApi is the matching unbind on a 2.3.1 path.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.2/bind_device_v2.htm")
    Call<BindDevFromData> request(@Field("params") String params);
}


//获取医生列表
interface GetDoctorListApi {
    /**
     * The doctor list fills BindDoctorFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.3.1/get_doctor_list.htm")
    Call<BindDoctorFromData> request(@Field("params") String params);
}


//v2.4.5 获取省市区列表
interface GetProvinceCityListApi {
    /**
     * Province and city list read into BindProvinceFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.4.5/get_province_city_list.htm")
    Call<BindProvinceFromData> request(@Field("params") String params);
}


//收货地址管理
interface AddressMngApi {
    /**
     * AddressMngApi and OrderMngApi both fill DrugstoreOrderAndAddress, so one bean carries both
     * address and order replies.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/address_mng_111.htm")
    Call<DrugstoreOrderAndAddress> request(@Field("params") String params);
}


//订单管理
interface OrderMngApi {
    /**
     * Second user of DrugstoreOrderAndAddress; see AddressMngApi.
     */
    @FormUrlEncoded
    @POST("/mobile-pay/order_mng_111.htm")
    Call<DrugstoreOrderAndAddress> request(@Field("params") String params);
}


//用户退出登录接口
interface LogoutApi {
    /**
     * Logout returns only CommonData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/logout.htm")
    Call<CommonData> request(@Field("params") String params);
}


//通过authID获取用户信息
interface GetAuthApi {
    /**
     * LoginNewData is the reply bean of five endpoints here: CreatePayPostMsgApi, GetAuthApi,
     * ModifyBaseApi, LoginApi and UserInfoApi.
     */
    @FormUrlEncoded
    @POST("/asthma-app/get_auth.htm")
    Call<LoginNewData> request(@Field("params") String params);
}


//修改用户基本信息2.3.0
interface ModifyBaseApi {
    /**
     * Profile edits come back as LoginNewData, the same shape as a login.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/modify_base_v230.htm")
    Call<LoginNewData> request(@Field("params") String params);
}


//用户登录2.3.0
interface LoginApi {
    /**
     * Login reply shares LoginNewData with the auth, profile and user info endpoints.
     */
    @FormUrlEncoded
    @POST("/asthma-app/login_v230.htm")
    Call<LoginNewData> request(@Field("params") String params);
}


//手机端报错上传地址
interface SubmitErrorApi {
    /**
     * Error report upload answered with CommonData, on a path outside authed.
     */
    @FormUrlEncoded
    @POST("/asthma-app/submit_error.htm")
    Call<CommonData> request(@Field("params") String params);
}


//获取启动图广告 2.1.6
interface StartPicApi {
    /**
     * Start picture reply read into AdPicFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/2.1.6/start_pic.htm")
    Call<AdPicFromData> request(@Field("params") String params);
}


//分页查询课程评论
interface CourseCommentPageApi {
    /**
     * CourseCommentPageApi and CourseCommentLastApi both fill CourseLivingCommentFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/2.1.6/course_comment_page.htm")
    Call<CourseLivingCommentFromData> request(@Field("params") String params);
}


//添加课程评论 2.1.6
interface AddCourseCommentApi {
    /**
     * Adding a comment returns only CommonData, so a caller reloads with CourseCommentLastApi or
     * CourseCommentPageApi to show it.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.1.6/add_course_comment.htm")
    Call<CommonData> request(@Field("params") String params);
}


//查询最新课程评论
interface CourseCommentLastApi {
    /**
     * Shares CourseLivingCommentFromData with the paged comment endpoint.
     */
    @FormUrlEncoded
    @POST("/asthma-app/2.1.6/course_comment_last.htm")
    Call<CourseLivingCommentFromData> request(@Field("params") String params);
}


//查询课程详情 2.1.6
interface CourseDetailApi {
    /**
     * Course detail is read into CoursePlayFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/2.1.6/course_detail.htm")
    Call<CoursePlayFromData> request(@Field("params") String params);
}


//查询课程列表
interface CoursePageApi {
    /**
     * Course list is read into CoursePageFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/2.1.6/course_page.htm")
    Call<CoursePageFromData> request(@Field("params") String params);
}


//添加wiki赞
interface AddWikiZanApi {
    /**
     * Declared as Call<Object>, so no bean type is given to the converter and callers get an
     * untyped value.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.1.6/add_wiki_zan.htm")
    Call<Object> request(@Field("params") String params);
}


//获取任务wiki
interface GetMissionWikiApi {
    /**
     * Mission wiki reply read into GetWikiTaskFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.1.5/get_mission_wiki.htm")
    Call<GetWikiTaskFromData> request(@Field("params") String params);
}


//从服务器获取版本更新状态
interface UpdateAppApi {
    /**
     * Update check answer read into UpdateAppFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/this_hp.htm")
    Call<UpdateAppFromData> request(@Field("params") String params);
}


//提交哮喘日志 v2.1.5
interface AsthmaDiarySubmitApi {
    /**
     * Submit and get both use AsthmaDiaryFromData, so the reply to a submit has the same shape as
     * a read.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.1.5/asthma_diary_submit.htm")
    Call<AsthmaDiaryFromData> request(@Field("params") String params);
}


//获取哮喘日志
interface AsthmaDiaryGetApi {
    /**
     * Shares AsthmaDiaryFromData with the submit endpoint.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/2.1.5/asthma_diary_get.htm")
    Call<AsthmaDiaryFromData> request(@Field("params") String params);
}


//查询我的视频评论
interface MyVideoCommentsApi {
    /**
     * Reads into MyVideoDetailFromData, on a path outside authed, unlike MyVideosApi.
     */
    @FormUrlEncoded
    @POST("/asthma-app/my_video_comments.htm")
    Call<MyVideoDetailFromData> request(@Field("params") String params);
}


//查询我的视频
interface MyVideosApi {
    /**
     * The video list fills MyVideoFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/my_videos.htm")
    Call<MyVideoFromData> request(@Field("params") String params);
}


//获取wiki详情
interface WikiDetailApi {
    /**
     * Wiki detail is read into WikiDetailFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/wiki_detail.htm")
    Call<WikiDetailFromData> request(@Field("params") String params);
}


//分页获取疾病wiki
interface WikiListApi {
    /**
     * The paged wiki list fills WikiFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/wiki_list.htm")
    Call<WikiFromData> request(@Field("params") String params);
}


//上传用药视频
interface UploadMedVideoApi {
    /**
     * Like every endpoint here, it posts only the params form field, with no multipart part.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/upload_med_video.htm")
    Call<CommonData> request(@Field("params") String params);
}


//保存建议
interface SaveAdviceApi {
    /**
     * Advice submission answered with CommonData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/save_advice.htm")
    Call<CommonData> request(@Field("params") String params);
}


//获取最新活动
interface LastActApi {
    /**
     * Latest activity read into GetActFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/last_act.htm")
    Call<GetActFromData> request(@Field("params") String params);
}


//获取活动列表
interface ActivitysApi {
    /**
     * Activity list read into GetActivityFromData, a different bean from LastActApi's.
     */
    @FormUrlEncoded
    @POST("/asthma-app/activitys.htm")
    Call<GetActivityFromData> request(@Field("params") String params);
}


//获取七牛token
interface QiniuTokenApi {
    /**
     * Token reply read into QiNiuTokenFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/qiniu_token.htm")
    Call<QiNiuTokenFromData> request(@Field("params") String params);
}


//查询最新通知
interface NewMsgsApi {
    /**
     * New messages are read into GetAllMsgFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/2.1.5/new_msgs.htm")
    Call<GetAllMsgFromData> request(@Field("params") String params);
}


//添加点赞
interface ConsultZanApi {
    /**
     * Like endpoint answered with CommonData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/consult_zan.htm")
    Call<CommonData> request(@Field("params") String params);
}


//添加评论
interface ConsultCommentApi {
    /**
     * Comment endpoint answered with CommonData; comments are read back through
     * ConsultCommentListApi.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/consult_comment.htm")
    Call<CommonData> request(@Field("params") String params);
}


//哮喘圈获取评论分页
interface ConsultCommentListApi {
    /**
     * Shares GetCommentFromData with UserConsultCommentListApi.
     */
    @FormUrlEncoded
    @POST("/asthma-app/consult_comment_list.htm")
    Call<GetCommentFromData> request(@Field("params") String params);
}


//视频课程
interface VideoLessionApi {
    /**
     * Video lessons are read into VideoLessionFromData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/video_lession.htm")
    Call<VideoLessionFromData> request(@Field("params") String params);
}


//未读评论消息列表
interface UnreadedCommentMsgsListApi {
    /**
     * Unread comment messages fill GetCircleMsgFromData.
     */
    @FormUrlEncoded
    @POST(" /asthma-app/authed/2.4.1/unreaded_comment_msgs_list.htm")
    Call<GetCircleMsgFromData> request(@Field("params") String params);
}


//发布动态
interface ConsultCreateApi {
    /**
     * Creating a post returns only CommonData, so the new post appears only after ConsultListApi
     * or UserConsultListApi is read again.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/consult_create.htm")
    Call<CommonData> request(@Field("params") String params);
}


//动态发布列表
interface ConsultListApi {
    /**
     * Shares CircleFromData with UserConsultListApi.
     */
    @FormUrlEncoded
    @POST("/asthma-app/consult_list.htm")
    Call<CircleFromData> request(@Field("params") String params);
}


//用户个人信息
interface UserInfoApi {
    /**
     * User info reply shares LoginNewData with the login endpoints.
     */
    @FormUrlEncoded
    @POST("/asthma-app/user_info.htm")
    Call<LoginNewData> request(@Field("params") String params);
}


//保存活动
interface SaveActApi {
    /**
     * Saving an activity returns only CommonData.
     */
    @FormUrlEncoded
    @POST("/asthma-app/authed/save_act.htm")
    Call<CommonData> request(@Field("params") String params);
}


//发送验证码
interface SendCodeApi {
    /**
     * Sending a code returns only CommonData, so any code value never reaches the caller through
     * this declaration.
     */
    @FormUrlEncoded
    @POST("/asthma-app/send_code.htm")
    Call<CommonData> request(@Field("params") String params);
}


}
