/*
 * Wraps one Retrofit instance, built on an OkHttp client with an on-disk response cache and
 * 30-second timeouts, and exposes one asynchronous method for each server endpoint the app calls.
 * Each request method takes the same two steps: ApiRequestBuilder turns the arguments into JSON
 * request text, then the matching AsthmaApi interface is turned into a proxy, its request method
 * is called with that text and the call is enqueued with the caller's callback. Gson parses each
 * reply into the bean type named by the callback, and callbacks are posted to the main looper.
 * getInstance keeps the shared object, whose context serves both the cache directory and every
 * request builder call. Several methods send an identical body and differ only by endpoint or
 * reply type.
 */
package com.valderel.asthma.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import com.valderel.asthma.beans.PlaceholderCommonData;
import com.valderel.asthma.beans.ProductDetailData;
import com.valderel.asthma.beans.QiNiuTokenFromData;
import com.valderel.asthma.beans.QueryPictureData;
import com.valderel.asthma.beans.RefundData;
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
import com.valderel.asthma.util.CommonUtils;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Keeps no per-request state: every request method reads only its arguments, appContext and
 * retrofit, so calls can be made in any order and may overlap.
 */
public class ApiClient {

    /**
     * Null until the first getInstance call, then fixed for the life of the process; objects made
     * through the public constructor are separate and are not stored here.
     */
    private static ApiClient instance;
    /**
     * The setting (a system property) that points the client at another server; without it the
     * given base URL is used. Callbacks run on the main thread, as Retrofit does on a device.
     */
    public static final String BASE_URL_SETTING = "asthma.api.url";

    /**
     * Built once in the constructor; every request method creates its service proxy from it, so
     * the base URL, the Gson converter and the main-thread callback executor apply to all requests
     * alike.
     */
    private final Retrofit retrofit;
    /**
     * Assigned only in the constructor and handed to Retrofit there; it owns the connection pool,
     * the three timeouts and the response cache that every request shares.
     */
    private OkHttpClient httpClient;
    /**
     * Used for the cache directory and passed to ApiRequestBuilder.getInstance in each request
     * method; through getInstance it is the application context, while the public constructor
     * stores whatever Context it is given.
     */
    private Context appContext;

    /**
     * The client is built before Retrofit because Retrofit takes the finished client; a null
     * context fails at once on getCacheDir.
     */
    public ApiClient(Context appContext) {
        this.appContext = appContext;
        // The cache lives in a "responses" folder under the app's cache directory, which Android
        // may clear when storage runs low, so cached replies can disappear between runs.
        File cacheDir = new File(this.appContext.getCacheDir(), "responses");
        // 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB), far below the int limit, so the product
        // cannot overflow before being widened for Cache.
        int cacheSizeBytes = 100 * 1024 * 1024;
        // OkHttp evicts older entries once the total passes the limit above, and stores only
        // replies whose HTTP headers allow caching.
        Cache cache = new Cache(cacheDir, cacheSizeBytes);

        // Each 30-second limit is per operation: OkHttp's read and write timeouts measure the gap
        // between I/O steps, not the whole call, so a slow but steady reply can take longer in
        // total. At Level.NONE the logging interceptor writes nothing; raising it to BODY would
        // log every request and reply body in full.
        this.httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .cache(cache)
                .build();

        // The system property is read once, here, so setting it after the instance exists changes
        // nothing. Retrofit rejects a base URL whose path does not end in "/", so a property value
        // with a path must end with one. Handler.post on the main looper makes every onResponse
        // and onFailure run on the UI thread, where views may be touched but slow work blocks the
        // screen.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_SETTING, "https://api.example"))
                .client(this.httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /**
     * The first call decides the context; on later calls the argument is ignored and the same
     * object comes back. The application context is taken so the shared object does not keep an
     * Activity alive.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The three strings go to publishCircle unchanged and in order; ConsultCreateApi answers with
     * a CommonData.
     */
    public void publishCirclePost(String content, String picUrls, String submitType,
                                 Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .publishCircle(content, picUrls, submitType);
        // enqueue returns at once and the reply arrives later through the callback. Under Retrofit
        // an HTTP error status still reaches onResponse, with a null body, while only network or
        // parse failures reach onFailure, so callers must check the response before reading the
        // body.
        retrofit.create(AsthmaApi.ConsultCreateApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Takes pageSize before pageNo, the reverse of fetchWikiList and fetchMyVideo; all paging
     * values are strings forwarded as given, with no range check here. onlyMe and isHot are passed
     * through uninterpreted.
     */
    public void fetchCircleList(String pageSize, String pageNo, String postType,
                                     String onlyMe, String isHot, Callback<CircleFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getCircleList(pageSize, pageNo, postType, onlyMe, isHot);
        retrofit.create(AsthmaApi.ConsultListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * uuid, actionTag and errorText are posted to SubmitErrorApi; the reply is a plain CommonData.
     */
    public void submitError(String uuid, String actionTag, String errorText,
                                     Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .submitError(uuid, actionTag, errorText);
        retrofit.create(AsthmaApi.SubmitErrorApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Sends the argument-free getDefaultInfo body; fetchActivity sends the same body to
     * ActivitysApi and parses GetActivityFromData instead.
     */
    public void fetchAuthUserInfo(Callback<LoginNewData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getDefaultInfo();
        retrofit.create(AsthmaApi.GetAuthApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * One itemId goes to getWikiTask and the reply to GetMissionWikiApi is parsed into
     * GetWikiTaskFromData.
     */
    public void fetchWikiTask(String itemId, Callback<GetWikiTaskFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getWikiTask(itemId);
        retrofit.create(AsthmaApi.GetMissionWikiApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Writes a comment to AddCourseCommentApi; reading comments back goes through
     * fetchCourseComment or fetchCourseCommentPage.
     */
    public void sendCourseComment(String courseId, String content,
                                Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .sendCourseComment(courseId, content);
        retrofit.create(AsthmaApi.AddCourseCommentApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * phone, validCode and effiMin reach login in that order. LoginNewData is also the reply type
     * of fetchAuthUserInfo, fetchUserInfo, modifyPefInfo, modifyBaseInfo and createPayPostMsg, so
     * a change to that bean touches all six.
     */
    public void loginWithCode(String phone, String validCode, String effiMin,
                            Callback<LoginNewData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .login(phone, validCode, effiMin);
        retrofit.create(AsthmaApi.LoginApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Sends only the getDefaultStatus body; nothing in this class clears local state on logout, so
     * any local sign-out is left to the caller.
     */
    public void logout(Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getDefaultStatus();
        retrofit.create(AsthmaApi.LogoutApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Takes pageNo before pageSize, unlike fetchCircleList and fetchCoursePage, which take
     * pageSize first; swapping them compiles because both are strings.
     */
    public void fetchWikiList(String pageNo, String pageSize, String wikiType,
                             Callback<WikiFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getWikiList(pageNo, pageSize, wikiType);
        retrofit.create(AsthmaApi.WikiListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * The callback is typed Object, so Gson hands back its untyped form (maps, lists, strings and
     * Double numbers) rather than a bean, and callers must cast.
     */
    public void likeWiki(String wikiId, Callback<Object> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .webZan(wikiId);
        retrofit.create(AsthmaApi.AddWikiZanApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Width and height arrive as strings; the caller formats the numbers, and this method forwards
     * them to getAdPic without checking.
     */
    public void fetchAdPic(String screenWidth, String screenHeight,
                           Callback<AdPicFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getAdPic(screenWidth, screenHeight);
        retrofit.create(AsthmaApi.StartPicApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * userId, orderId and refundReason go to refund in that order; the reply from
     * OrderRefundNoMoneyApi is parsed into RefundData.
     */
    public void fetchRefund(String userId, String orderId, String refundReason,
                           Callback<RefundData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .refund(userId, orderId, refundReason);
        retrofit.create(AsthmaApi.OrderRefundNoMoneyApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Takes no arguments; the province list comes back from GetProvinceCityListApi as
     * BindProvinceFromData.
     */
    public void fetchBindProvince(Callback<BindProvinceFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBindProvinces();
        retrofit.create(AsthmaApi.GetProvinceCityListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * content, imgUrls and chatType are forwarded to consultPub and posted to SendInquiryChatApi.
     */
    public void sendInquiryChat(String content, String imgUrls, String chatType,
                                Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .consultPub(content, imgUrls, chatType);
        retrofit.create(AsthmaApi.SendInquiryChatApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * replyContent, replyType and postId go to replyInquiry in order; the reply is a CommonData.
     */
    public void replyInquiry(String replyContent, String replyType, String postId,
                            Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .replyInquiry(replyContent, replyType, postId);
        retrofit.create(AsthmaApi.ReplyInquiryApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Uses getBaseRequest, a different builder from getBaseRequestAlt, getBaseRequestThird,
     * getBaseRequestFourth and getBaseRequestFifth, so changing one of them does not affect this
     * request.
     */
    public void fetchApplyDocStatus(Callback<GetApplyDocStatusData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBaseRequest();
        retrofit.create(AsthmaApi.QueryApplyDocStatusApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * One orgId is posted to GetDoctorListApi; fetchHos supplies organisation lists by city
     * through GetOrgListApi.
     */
    public void fetchBindDoctor(String orgId,
                                Callback<BindDoctorFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .bindDoctor(orgId);
        retrofit.create(AsthmaApi.GetDoctorListApi.class).request(jsonData).enqueue(callback);
    }

    // the request builder takes the two parameters in reverse order
    public void fetchDrugstoreOrder(String channelId, String userId,
                                Callback<DrugstoreOrderAndAddress> callback) {
        // Example of the swap: fetchDrugstoreOrder("c1", "u1", cb) calls drugstoreGoods("u1",
        // "c1").
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .drugstoreGoods(userId, channelId);
        // Only the endpoint separates this from fetchDrugstoreAddress: OrderMngApi here,
        // AddressMngApi there, with both replies parsed into DrugstoreOrderAndAddress.
        retrofit.create(AsthmaApi.OrderMngApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Swaps the two arguments the same way fetchDrugstoreOrder does, so both build an identical
     * body and only the endpoint differs. Callers pass channelId and userId in the same order to
     * either method.
     */
    public void fetchDrugstoreAddress(String channelId, String userId,
                                    Callback<DrugstoreOrderAndAddress> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .drugstoreGoods(userId, channelId);
        retrofit.create(AsthmaApi.AddressMngApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Same getBaseRequestAlt body as fetchNewReplyCount, likeVideoLession, shareVideoLession,
     * fetchCommonQuerySetting and shareWiki. The endpoint alone decides what happens on the
     * server, and a change to getBaseRequestAlt changes all six requests.
     */
    public void markNotificationsRead(Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBaseRequestAlt();
        retrofit.create(AsthmaApi.UpdateNotifyToReadApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * One orderId goes to getOrderDetail and the reply is parsed into OrderDetailFromData.
     */
    public void fetchOrderDetail(String orderId,
                                Callback<OrderDetailFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getOrderDetail(orderId);
        retrofit.create(AsthmaApi.OrderDetailApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * deviceNO then deviceMac go to bindDevice for BindDeviceV2Api; unbindDevice removes a binding
     * by deviceType instead of by number or MAC.
     */
    public void fetchBindDev(String deviceNO, String deviceMac,
                                    Callback<BindDevFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .bindDevice(deviceNO, deviceMac);
        retrofit.create(AsthmaApi.BindDeviceV2Api.class).request(jsonData).enqueue(callback);
    }

    /**
     * source, productName and userId reach getDrugs in that order; ProductListApi answers with
     * GetDrugData.
     */
    public void fetchDrug(String source, String productName, String userId,
                             Callback<GetDrugData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getDrugs(source, productName, userId);
        retrofit.create(AsthmaApi.ProductListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Another user of the fixed getBaseRequestAlt body, here parsed into NewReplyCountData.
     */
    public void fetchNewReplyCount(Callback<NewReplyCountData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBaseRequestAlt();
        retrofit.create(AsthmaApi.NewReplyCountApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Cancels by orderId through SingleOrderCancelApi; the builder method used is cancelOrderCart.
     */
    public void fetchOrderCartCancel(String orderId,
                                    Callback<OrderCartCancelFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .cancelOrderCart(orderId);
        retrofit.create(AsthmaApi.SingleOrderCancelApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Thirteen strings are forwarded to createSingleOrder in declaration order, from prdId to
     * orderRemark; a swapped pair such as receiveName and receivePhone compiles without warning.
     */
    public void fetchSingleOrderCreate(String prdId, String userId, String userName,
                                String orderNumber, String title, String describe, String receiveName,
                                String receivePhone, String receiveAddr, String express, String expressNo,
                                String couponCode, String orderRemark,
                                     Callback<SingleOrderCreateFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .createSingleOrder(prdId, userId, userName, orderNumber, title, describe, receiveName,
                        receivePhone, receiveAddr, express, expressNo, couponCode, orderRemark);
        retrofit.create(AsthmaApi.SingleOrderCreateApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Nothing here links the order, payment and result calls: each request is independent, and the
     * caller must carry ids from one reply into the next call, such as an orderId here or a payId
     * into fetchPayResult.
     */
    public void fetchSubmitPay(String orderId, String channel,
                               Callback<SubmitPayFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .submitPay(orderId, channel);
        retrofit.create(AsthmaApi.SubmitPayApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Takes userId, pageSize, pageNo, the same order as fetchUserCommentList, and parses the same
     * CircleFromData type as fetchCircleList from a different endpoint.
     */
    public void fetchUserCircleList(String userId, String pageSize, String pageNo,
                                     Callback<CircleFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .userConsultList(userId, pageSize, pageNo);
        retrofit.create(AsthmaApi.UserConsultListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * getBaseRequestThird is used only by this WHQ read, as getBaseRequestFourth is only by
     * fetchYJY5 and getBaseRequestFifth only by fetchSLD5.
     */
    public void fetchWHQ5(Callback<WHQ5Data> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBaseRequestThird();
        retrofit.create(AsthmaApi.GetWhqRecordApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * One payId is posted to GetPayResultApi and the reply parsed into GetPayResultFromData.
     */
    public void fetchPayResult(String payId,
                                     Callback<GetPayResultFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getPayResult(payId);
        retrofit.create(AsthmaApi.GetPayResultApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Both productId and productNo are sent; this class does not check whether either is empty.
     */
    public void fetchProductDetail(String productId, String productNo,
                               Callback<ProductDetailData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getProductDetail(productId, productNo);
        retrofit.create(AsthmaApi.ProductDetailApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Pages by a cursor, curLastId, plus commentSize, unlike fetchCourseCommentPage, which pages
     * by pageSize and pageNo; both parse CourseLivingCommentFromData.
     */
    public void fetchCourseComment(String courseId, String curLastId, String commentSize,
                               Callback<CourseLivingCommentFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .courseLivingComment(courseId, curLastId, commentSize);
        retrofit.create(AsthmaApi.CourseCommentLastApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Same argument order as fetchUserCircleList; the reply type GetCommentFromData is shared with
     * fetchComment.
     */
    public void fetchUserCommentList(String userId, String pageSize, String pageNo,
                                   Callback<GetCommentFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .userConsultCommentList(userId, pageSize, pageNo);
        retrofit.create(AsthmaApi.UserConsultCommentListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Sends the fixed getBaseRequestFourth body to GetYjyRecordApi.
     */
    public void fetchYJY5(Callback<YJY5Data> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBaseRequestFourth();
        retrofit.create(AsthmaApi.GetYjyRecordApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * The only method whose reply is parsed into PlaceholderCommonData rather than CommonData.
     */
    public void unbindDevice(String deviceType,
                           Callback<PlaceholderCommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .removeBindDevice(deviceType);
        retrofit.create(AsthmaApi.RemoveDeviceBindApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * id and appVersion reach inquiryMsgDetails in order; appVersion here, and in
     * fetchNewReplyData, fetchConsultRoomMsg and uploadDeviceError, comes from the caller, as this
     * class never reads the version itself.
     */
    public void fetchInquiryMsg(String id, String appVersion,
                              Callback<InquiryMsgDetailsData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .inquiryMsgDetails(id, appVersion);
        retrofit.create(AsthmaApi.InquiryMsgDetailsApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * note, notePicture and createTime go to updateDiary; fetchAsthmaDiary also carries a note and
     * notePicture, but inside the full diary body.
     */
    public void updateDiaryNote(String note, String notePicture, String createTime,
                               Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .updateDiary(note, notePicture, createTime);
        retrofit.create(AsthmaApi.UpdateUserNoteApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Sends the fixed getBaseRequestFifth body to GetSldRecordApi and parses SLD5Data.
     */
    public void fetchSLD5(Callback<SLD5Data> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBaseRequestFifth();
        retrofit.create(AsthmaApi.GetSldRecordApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * deletePefRecords, deleteSldRecords and deleteWhqRecords build the same deleteDeviceData body
     * from one id. They differ only in the endpoint: DeletePefRecordApi here, then
     * DeleteSldRecordApi and DeleteWhqRecordApi. Which kind of record the request targets is set
     * by the endpoint, not by the body.
     */
    public void deletePefRecords(String recordIdList,
                              Callback<CommonData> callback) {
        // recordIdList is a single string passed unchanged, so joining several ids into one value
        // is left to the caller.
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .deleteDeviceData(recordIdList);
        retrofit.create(AsthmaApi.DeletePefRecordApi.class).request(jsonData).enqueue(callback);
    }

    public void deleteSldRecords(String recordIdList,
                                 Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .deleteDeviceData(recordIdList);
        retrofit.create(AsthmaApi.DeleteSldRecordApi.class).request(jsonData).enqueue(callback);
    }

    public void deleteWhqRecords(String recordIdList,
                                 Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .deleteDeviceData(recordIdList);
        retrofit.create(AsthmaApi.DeleteWhqRecordApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * One userId is sent to NotPayNumberCountApi; the reply is NotPayOrderCountData.
     */
    public void fetchNotPayOrderCount(String userId,
                              Callback<NotPayOrderCountData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getNotPayOrderCount(userId);
        retrofit.create(AsthmaApi.NotPayNumberCountApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Unlike the other yearMonth reports in this class, this one also sends a userId, after the
     * month.
     */
    public void fetchActRecordList(String yearMonth, String userId,
                              Callback<ActRecordListData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getActReport(yearMonth, userId);
        retrofit.create(AsthmaApi.ActRecordListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * No argument names a lesson; the body is the fixed getBaseRequestAlt one, so
     * VideoLessionZanApi gets no lesson id from this method.
     */
    public void likeVideoLession(Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBaseRequestAlt();
        retrofit.create(AsthmaApi.VideoLessionZanApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Same fixed body as likeVideoLession, sent to VideoLessionShareApi instead of VideoLessionZanApi.
     */
    public void shareVideoLession(Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBaseRequestAlt();
        retrofit.create(AsthmaApi.VideoLessionShareApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * One doctorId is posted to DocInfoApi; the same id type is used by fetchUnbindToDoc and
     * fetchApplyToDoc.
     */
    public void fetchDocInfo(String doctorId, Callback<DocInfoData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .docInfo(doctorId);
        retrofit.create(AsthmaApi.DocInfoApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * terminal and size go to queryPicture in order; fetchAdPic sends a width and height instead.
     */
    public void fetchQueryPicture(String terminal, String size,
                               Callback<QueryPictureData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .queryPicture(terminal, size);
        retrofit.create(AsthmaApi.QueryPictureApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Removes the link to one doctorId through UnbindToDocApi and parses UnbindToDocData.
     */
    public void fetchUnbindToDoc(String doctorId, Callback<UnbindToDocData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .unbindToDoc(doctorId);
        retrofit.create(AsthmaApi.UnbindToDocApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * couponCode then productId reach checkDiscountCode; QueryCouponApi answers with
     * DiscountCodeData.
     */
    public void fetchDiscountCode(String couponCode, String productId,
                                  Callback<DiscountCodeData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .checkDiscountCode(couponCode, productId);
        retrofit.create(AsthmaApi.QueryCouponApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Builds the same syncDevice body as syncWhqData but posts it to SyncYjyDiaryApi instead
     * of SyncWhqDataApi. The six strings are forwarded in order, and a swap would compile
     * unnoticed.
     */
    public void syncYjyDiary(String num, String times, String lens,
                               String deviceMac, String power, String deviceVersion,
                               Callback<SyncDeviceData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .syncDevice(num, times, lens, deviceMac, power, deviceVersion);
        retrofit.create(AsthmaApi.SyncYjyDiaryApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Eight strings go to applyToDoctor in declaration order, from doctorId to userReMark; age,
     * weight and height are strings, so no number checks happen here.
     */
    public void fetchApplyToDoc(String doctorId, String applySource, String fullname,
                                String gender, String age, String weight,
                                String height, String userReMark,
                                Callback<ApplyToDocData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .applyToDoctor(doctorId, applySource, fullname, gender, age, weight,
                        height, userReMark);
        retrofit.create(AsthmaApi.ApplyToDocApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Looks a user up by userId, while fetchAuthUserInfo sends no id; both parse LoginNewData.
     */
    public void fetchUserInfo(String userId, Callback<LoginNewData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getUserInfo(userId);
        retrofit.create(AsthmaApi.UserInfoApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * consultId then cancel go to zan; this class does not interpret cancel, so its values mean
     * whatever the builder and server make of them.
     */
    public void likeCirclePost(String consultId, String cancel,
                            Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .zan(consultId, cancel);
        retrofit.create(AsthmaApi.ConsultZanApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Four strings go to comment in order: consultId, commentTargetId, isComment, content.
     */
    public void sendCircleComment(String consultId, String commentTargetId, String isComment,
                                String content, Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .comment(consultId, commentTargetId, isComment, content);
        retrofit.create(AsthmaApi.ConsultCommentApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * postType goes to getCircleMessages and the list comes from UnreadedCommentMsgsListApi.
     */
    public void fetchCircleMsg(String postType, Callback<GetCircleMsgFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getCircleMessages(postType);
        retrofit.create(AsthmaApi.UnreadedCommentMsgsListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * consultId, pageSize, pageNo and onlyMe go to getComments in order; onlyMe is passed through
     * as in fetchCircleList.
     */
    public void fetchComment(String consultId, String pageSize, String pageNo,
                             String onlyMe, Callback<GetCommentFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getComments(consultId, pageSize, pageNo, onlyMe);
        retrofit.create(AsthmaApi.ConsultCommentListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Sends the argument-free getDefaultRequest body to NewMsgsApi.
     */
    public void fetchAllMsg(Callback<GetAllMsgFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getDefaultRequest();
        retrofit.create(AsthmaApi.NewMsgsApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * pageNo before pageSize, as in fetchWikiList.
     */
    public void fetchMyVideo(String pageNo, String pageSize,
                             Callback<MyVideoFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getMyVideoList(pageNo, pageSize);
        retrofit.create(AsthmaApi.MyVideosApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * isDoctor then uploadId go to getMyVideoDetail; the endpoint used is MyVideoCommentsApi.
     */
    public void fetchMyVideoDetail(String isDoctor, String uploadId,
                                 Callback<MyVideoDetailFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getMyVideoDetail(isDoctor, uploadId);
        retrofit.create(AsthmaApi.MyVideoCommentsApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Sends the getConsultDefaults body and parses the token reply into QiNiuTokenFromData.
     */
    public void fetchQiNiuToken(Callback<QiNiuTokenFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getConsultDefaults();
        retrofit.create(AsthmaApi.QiniuTokenApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * One payPostMsgId is posted to PayPostMsgDetailApi; sendConsultPayReply uses the same kind of
     * id.
     */
    public void fetchConsultPayDetail(String payPostMsgId,
                                   Callback<ConsultPayDetailData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getConsultPayDetail(payPostMsgId);
        retrofit.create(AsthmaApi.PayPostMsgDetailApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Posts the createThankOrder body to CreateThankOrderApi. createReplyPayOrder parses its reply
     * into the same CreatePayOrderData type, from a different endpoint and a different body.
     */
    public void createThankOrder(String postId, String targetUserId, String id,
                                     String thankDesc, String thankPrice, String channel,
                                     Callback<CreatePayOrderData> callback) {
        // Six strings go to createThankOrder in order, from postId to channel; thankPrice is a
        // string, so its format is set by the caller.
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .createThankOrder(postId, targetUserId, id, thankDesc, thankPrice, channel);
        retrofit.create(AsthmaApi.CreateThankOrderApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * payPostReplyMsgId and channel go to payConsultPrice, posted to PostMsgReplyRequestPayApi.
     */
    public void createReplyPayOrder(String payPostReplyMsgId, String channel,
                                       Callback<CreatePayOrderData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .payConsultPrice(payPostReplyMsgId, channel);
        retrofit.create(AsthmaApi.PostMsgReplyRequestPayApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Only the caller's appVersion is sent; the reply is parsed into NewReplyData1.
     */
    public void fetchNewReplyData(String appVersion,
                               Callback<NewReplyData1> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .consultNewReply(appVersion);
        retrofit.create(AsthmaApi.NewReplyListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * payPostMsgId then content go to consultPayReply for CreatePayPostReplyMsgApi.
     */
    public void sendConsultPayReply(String payPostMsgId, String content,
                                Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .consultPayReply(payPostMsgId, content);
        retrofit.create(AsthmaApi.CreatePayPostReplyMsgApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Fixed getBaseRequestAlt body again, here parsed into CommonQuerySettingData.
     */
    public void fetchCommonQuerySetting(Callback<CommonQuerySettingData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBaseRequestAlt();
        retrofit.create(AsthmaApi.CommonQuerySettingApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Reads through LastActApi with the getDefaultSettings body; saveAct writes through
     * SaveActApi.
     */
    public void fetchAct(Callback<GetActFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getDefaultSettings();
        retrofit.create(AsthmaApi.LastActApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Builds its body with getPefReport for YjyRecordListV2Api, while fetchLandPefDetail sends
     * getAsthmaReport to YjyRecordListV3Api.
     */
    public void fetchYjyRecordList(String yearMonth,
                                       Callback<YjyRecordListData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getPefReport(yearMonth);
        retrofit.create(AsthmaApi.YjyRecordListV2Api.class).request(jsonData).enqueue(callback);
    }

    /**
     * pageSize, pageNo, userId, orderBy go to getDeviceOrders in that order; SelfOrderListApi
     * answers with DeviceOrderData.
     */
    public void fetchDeviceOrder(String pageSize, String pageNo, String userId,
                                        String orderBy, Callback<DeviceOrderData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getDeviceOrders(pageSize, pageNo, userId, orderBy);
        retrofit.create(AsthmaApi.SelfOrderListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Reads status by deviceType; syncDeviceStatus sends status the other way through
     * SyncDeviceStatusApi.
     */
    public void fetchDeviceStatus(String deviceType,
                                 Callback<GetDeviceStatusData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getDeviceStatus(deviceType);
        retrofit.create(AsthmaApi.GetDeviceStatusApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Seven strings go to uploadDeviceError in declaration order, from terminal to autoSync.
     */
    public void uploadDeviceError(String terminal, String power, String deviceMac,
                                  String errorDesc, String appVersion, String deviceType,
                                  String autoSync,
                                  Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .uploadDeviceError(terminal, power, deviceMac, errorDesc, appVersion, deviceType,
                        autoSync);
        retrofit.create(AsthmaApi.UploadDeviceErrorApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Seven strings are forwarded to uploadVideo in order. As with the other wide methods, a
     * swapped pair compiles without complaint.
     */
    public void uploadMedVideo(String videoDesc, String videoType, String videoBytes,
                                 String url, String seconds, String preImg,
                                 String postId,
                                 Callback<CommonData> callback) {
        // Only the seven strings are posted; no file content is read or sent by this method.
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .uploadVideo(videoDesc, videoType, videoBytes, url, seconds, preImg,
                        postId);
        retrofit.create(AsthmaApi.UploadMedVideoApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Same syncDevice body as syncYjyDiary, posted to SyncWhqDataApi. Changing the syncDevice
     * builder changes both requests.
     */
    public void syncWhqData(String num, String times, String lens,
                                String deviceMac, String power, String deviceVersion,
                                Callback<SyncDeviceData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .syncDevice(num, times, lens, deviceMac, power, deviceVersion);
        retrofit.create(AsthmaApi.SyncWhqDataApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * One content string goes to feedback and is posted to SaveAdviceApi.
     */
    public void sendFeedback(String content, Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .feedback(content);
        retrofit.create(AsthmaApi.SaveAdviceApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * courseId goes to coursePlay; the endpoint is CourseDetailApi.
     */
    public void fetchCoursePlay(String courseId, Callback<CoursePlayFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .coursePlay(courseId);
        retrofit.create(AsthmaApi.CourseDetailApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * One wikiId goes to getWikiDetail for WikiDetailApi.
     */
    public void fetchWikiDetail(String wikiId,
                             Callback<WikiDetailFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getWikiDetail(wikiId);
        retrofit.create(AsthmaApi.WikiDetailApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Eleven strings reach syncSld in order. It shares num, times, lens, deviceMac, power and
     * deviceVersion with syncDevice, but puts recordTimestamp, openSensor and isSmooth after lens
     * and adds totalTimestamp and sensorStatus at the end.
     */
    public void syncSldDiary(String num, String times, String lens,
                                String recordTimestamp, String openSensor, String isSmooth,
                                String deviceMac, String power, String deviceVersion,
                                String totalTimestamp, String sensorStatus,
                                Callback<SyncDeviceData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .syncSld(num, times, lens, recordTimestamp, openSensor, isSmooth, deviceMac,
                        power, deviceVersion, totalTimestamp, sensorStatus);
        retrofit.create(AsthmaApi.SyncSldDiaryApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Same getDefaultInfo body as fetchAuthUserInfo, sent to ActivitysApi.
     */
    public void fetchActivity(Callback<GetActivityFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getDefaultInfo();
        retrofit.create(AsthmaApi.ActivitysApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * ModifyBaseApi also receives the nine-field body from modifyBaseInfo. This
     * method sends the four-field getPefModifyInfo body instead, and both parse the reply into
     * LoginNewData.
     */
    public void modifyPefInfo(String patientGender, String birthday,
                                 String patientHeight, String patientWeight,
                                 Callback<LoginNewData> callback) {
        // The order is gender, birthday, height, weight, while modifyBaseInfo takes height and
        // weight before gender; all are strings, so a mix-up compiles.
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getPefModifyInfo(patientGender, birthday, patientHeight, patientWeight);
        retrofit.create(AsthmaApi.ModifyBaseApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * pageSize before pageNo, as in fetchCircleList.
     */
    public void fetchCoursePage(String pageSize, String pageNo,
                                Callback<CoursePageFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getCoursePage(pageSize, pageNo);
        retrofit.create(AsthmaApi.CoursePageApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * pageSize, pageNo, courseId go to getReplayComments; the reply type is shared with
     * fetchCourseComment.
     */
    public void fetchCourseCommentPage(String pageSize, String pageNo, String courseId,
                                   Callback<CourseLivingCommentFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getReplayComments(pageSize, pageNo, courseId);
        retrofit.create(AsthmaApi.CourseCommentPageApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Pages by maxGetSize and fromMsgId rather than page numbers; the four strings go to
     * getConsultRoomMessages in order.
     */
    public void fetchConsultRoomMsg(String maxGetSize, String fromMsgId, String appVersion,
                                    String queryVideoList, Callback<ConsultRoomMsgData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getConsultRoomMessages(maxGetSize, fromMsgId, appVersion, queryVideoList);
        retrofit.create(AsthmaApi.ChatMsgListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Five strings go to saveAct in order: type, scores, postId, stepValue, useTime.
     */
    public void saveAct(String type, String scores, String postId,
                                String stepValue, String useTime,
                                Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .saveAct(type, scores, postId, stepValue, useTime);
        retrofit.create(AsthmaApi.SaveActApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Eleven strings go to syncDeviceStatus in declaration order, from deviceType to
     * alarmSoundFlag; the clock values and their status flags sit next to each other, so a swap
     * there is easy to miss.
     */
    public void syncDeviceStatus(String deviceType, String power, String deviceVersion,
                                String deviceTime, String autoSync, String dayClock,
                                String nightClock, String dayClockStatus, String nightClockStatus,
                                String sensorStatus, String alarmSoundFlag,
                                Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .syncDeviceStatus(deviceType, power, deviceVersion, deviceTime, autoSync, dayClock,
                        nightClock, dayClockStatus, nightClockStatus, sensorStatus, alarmSoundFlag);
        retrofit.create(AsthmaApi.SyncDeviceStatusApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Twelve strings reach createConsultFee: pictureUrl, content and contentType, then the same
     * nine profile fields in the same order as modifyBaseInfo. The reply is parsed into
     * LoginNewData.
     */
    public void createPayPostMsg(String pictureUrl, String content, String contentType,
                                   String avatar, String nickname, String patientHeight,
                                   String patientWeight, String patientGender, String patientAge,
                                   String allergyHis, String invitationCode, String birthday,
                                   Callback<LoginNewData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .createConsultFee(pictureUrl, content, contentType, avatar, nickname, patientHeight,
                        patientWeight, patientGender, patientAge, allergyHis, invitationCode, birthday);
        retrofit.create(AsthmaApi.CreatePayPostMsgApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Nine strings go to modifyBaseInfo in order. This shares ModifyBaseApi with modifyPefInfo,
     * which sends a different body to the same endpoint.
     */
    public void modifyBaseInfo(String avatar, String nickname, String patientHeight,
                                 String patientWeight, String patientGender, String patientAge,
                                 String allergyHis, String invitationCode, String birthday,
                                 Callback<LoginNewData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .modifyBaseInfo(avatar, nickname, patientHeight, patientWeight, patientGender, patientAge,
                        allergyHis, invitationCode, birthday);
        retrofit.create(AsthmaApi.ModifyBaseApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * No wiki id is sent; the body is the fixed getBaseRequestAlt one.
     */
    public void shareWiki(Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getBaseRequestAlt();
        retrofit.create(AsthmaApi.WikiShareApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Posts a full diary entry to AsthmaDiarySubmitApi; fourteen strings go to submitAsthmaDiary
     * in order, from diaryDate to notePicture. fetchAsthmaDiaryById reads an entry back by
     * diaryDate into the same AsthmaDiaryFromData.
     */
    public void fetchAsthmaDiary(String diaryDate, String cough, String wake,
                                 String wheeze, String limitation, String other,
                                 String controls, String emergencies, String pef1,
                                 String pef2, String note, String daylightFlag,
                                 String nightFlag, String notePicture,
                                 Callback<AsthmaDiaryFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .submitAsthmaDiary(diaryDate, cough, wake, wheeze, limitation, other,
                        controls, emergencies, pef1, pef2, note, daylightFlag,
                        nightFlag, notePicture);
        retrofit.create(AsthmaApi.AsthmaDiarySubmitApi.class).request(jsonData).enqueue(callback);
    }

    public void fetchAsthmaDiaryById(String diaryDate,
                                     Callback<AsthmaDiaryFromData> callback) {
        // Only diaryDate is sent, so the caller's date string must match the form used when the
        // entry was submitted.
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getAsthmaDiary(diaryDate);
        retrofit.create(AsthmaApi.AsthmaDiaryGetApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * The getAsthmaReport body is shared with fetchLandPefDetail and fetchAsthmaReportTotal. The
     * three methods post it to three endpoints and parse three different reply types, so a change
     * to that builder method affects all of them.
     */
    public void fetchLandDiary(String yearMonth,
                                    Callback<LandDiaryData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getAsthmaReport(yearMonth);
        retrofit.create(AsthmaApi.LandDiaryRemarkListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * yearMonth goes to getSleepReport for SldRecordListApi; like the other caller-supplied
     * months, its format is not checked here.
     */
    public void fetchSldRecordList(String yearMonth,
                               Callback<SldRecordListData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getSleepReport(yearMonth);
        retrofit.create(AsthmaApi.SldRecordListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * yearMonth goes to getWhqReport for WhqRecordListV2Api.
     */
    public void fetchWHQShow(String yearMonth,
                                   Callback<WHQShowData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getWhqReport(yearMonth);
        retrofit.create(AsthmaApi.WhqRecordListV2Api.class).request(jsonData).enqueue(callback);
    }

    /**
     * Same getAsthmaReport body as fetchLandDiary, sent to YjyRecordListV3Api and parsed into
     * LandPefDetailData.
     */
    public void fetchLandPefDetail(String yearMonth,
                              Callback<LandPefDetailData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getAsthmaReport(yearMonth);
        retrofit.create(AsthmaApi.YjyRecordListV3Api.class).request(jsonData).enqueue(callback);
    }

    /**
     * One tvc string goes to updateApp; UpdateAppApi answers with UpdateAppFromData.
     */
    public void fetchUpdateApp(String tvc, Callback<UpdateAppFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .updateApp(tvc);
        retrofit.create(AsthmaApi.UpdateAppApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Uses getEmptyRequest, yet another fixed body, for VideoLessionApi.
     */
    public void fetchVideoLession(Callback<VideoLessionFromData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getEmptyRequest();
        retrofit.create(AsthmaApi.VideoLessionApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Builds with getDiaryRemark for DiaryRemarkListApi; fetchLandDiary sends getAsthmaReport to
     * LandDiaryRemarkListApi.
     */
    public void fetchDiaryRemark(String yearMonth, Callback<DiaryRemarkData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getDiaryRemark(yearMonth);
        retrofit.create(AsthmaApi.DiaryRemarkListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * One cityId goes to getHospital; the GetOrgListApi reply is parsed into HosData.
     */
    public void fetchHos(String cityId, Callback<HosData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getHospital(cityId);
        retrofit.create(AsthmaApi.GetOrgListApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * yearMonth goes to getSymptomReport for SymptomReportApi.
     */
    public void fetchSymptomReport(String yearMonth, Callback<SymptomReportData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getSymptomReport(yearMonth);
        retrofit.create(AsthmaApi.SymptomReportApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * account then checkType go to sendCode; loginWithCode later sends the received code.
     */
    public void sendVerifyCode(String account, String checkType, Callback<CommonData> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .sendCode(account, checkType);
        retrofit.create(AsthmaApi.SendCodeApi.class).request(jsonData).enqueue(callback);
    }

    /**
     * Third user of the getAsthmaReport body, posted to AsthmaReportV3Api.
     */
    public void fetchAsthmaReportTotal(String yearMonth, Callback<AsthmaReportTotal> callback) {
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getAsthmaReport(yearMonth);
        retrofit.create(AsthmaApi.AsthmaReportV3Api.class).request(jsonData).enqueue(callback);
    }

    /**
     * The current month's whole report for AsthmaReportNewActivity: the same body and endpoint as
     * fetchAsthmaReportTotal, parsed into AsthmaReportFromData.
     */
    public void getAsthmaReport(Callback<AsthmaReportFromData> callback) {
        // The month is formatted with the pattern "yyyy-MM" (four-digit year, hyphen, two-digit
        // month) when the call is made, and the body is posted to AsthmaReportApi;
        // fetchAsthmaReportTotal instead takes the month from its caller and posts to
        // AsthmaReportV3Api.
        String jsonData = ApiRequestBuilder
                .getInstance(appContext)
                .getAsthmaReport(CommonUtils.formatCurrentTime("yyyy-MM"));
        retrofit.create(AsthmaApi.AsthmaReportApi.class).request(jsonData).enqueue(callback);
    }
}
