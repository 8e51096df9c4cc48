/*
 * Builds the encrypted request bodies for the app's API calls, one method per call. Each builder
 * creates a parameter object, copies its String arguments into that object's fields (sometimes
 * under a different field name), and hands it to buildSignedBody. That step stamps the shared
 * fields through fillCommonParams: app id, a time-based reqToken and its sign, language, client
 * info, version and system tag. It then turns the object into JSON with JsonUtil and encrypts the
 * JSON with AesCipher. The only shared state is the singleton with its application Context, plus
 * the "app_id" preference that getAppId creates on first need.
 */
package com.valderel.asthma.api;

import android.content.Context;
import android.text.TextUtils;

import com.valderel.asthma.params.ActRecordListParmas;
import com.valderel.asthma.params.AdPicParams;
import com.valderel.asthma.params.ApplyToDocParams;
import com.valderel.asthma.params.AsthmaDiaryParams;
import com.valderel.asthma.params.AsthmaReportTotalParams;
import com.valderel.asthma.params.BaseCommonParam;
import com.valderel.asthma.params.BindDevParams;
import com.valderel.asthma.params.BindDoctorParams;
import com.valderel.asthma.params.BindProvinceParams;
import com.valderel.asthma.params.CircleMessageParams;
import com.valderel.asthma.params.CircleParams;
import com.valderel.asthma.params.CommentParams;
import com.valderel.asthma.params.ConsultNewReplyParams;
import com.valderel.asthma.params.ConsultPayDetailParams;
import com.valderel.asthma.params.ConsultPayReplyParams;
import com.valderel.asthma.params.ConsultPubParams;
import com.valderel.asthma.params.ConsultRoomGetMsgPrams;
import com.valderel.asthma.params.CourseLivingCommentParams;
import com.valderel.asthma.params.CoursePageParams;
import com.valderel.asthma.params.CoursePlayParams;
import com.valderel.asthma.params.CourseSendCommentParams;
import com.valderel.asthma.params.CreateConsultFeeParams;
import com.valderel.asthma.params.CreateThankOrderPamas;
import com.valderel.asthma.params.DeleteDeviceDataParams;
import com.valderel.asthma.params.DeviceOrderParams;
import com.valderel.asthma.params.DiaryRemarkParams;
import com.valderel.asthma.params.DiscountCodeParams;
import com.valderel.asthma.params.DocInfoParams;
import com.valderel.asthma.params.DrugstoreParams;
import com.valderel.asthma.params.EmptyBaseParamA;
import com.valderel.asthma.params.EmptyBaseParamB;
import com.valderel.asthma.params.EmptyBaseParamC;
import com.valderel.asthma.params.EmptyBaseParamD;
import com.valderel.asthma.params.EmptyBaseParamE;
import com.valderel.asthma.params.EmptyBaseParamF;
import com.valderel.asthma.params.FeedbackParams;
import com.valderel.asthma.params.GetCommentParams;
import com.valderel.asthma.params.GetDeviceStatusParams;
import com.valderel.asthma.params.GetDrugParams;
import com.valderel.asthma.params.GetPayResultParams;
import com.valderel.asthma.params.GetPefModifyInfoParams;
import com.valderel.asthma.params.GetUserInfoParams;
import com.valderel.asthma.params.GetWikiTaskParams;
import com.valderel.asthma.params.HosParam;
import com.valderel.asthma.params.InquiryMsgDetailsParams;
import com.valderel.asthma.params.LoginNewParams;
import com.valderel.asthma.params.ModifyBaseNewParams;
import com.valderel.asthma.params.MyVideoDetailParams;
import com.valderel.asthma.params.MyVideoListParams;
import com.valderel.asthma.params.NotPayOrderCountParams;
import com.valderel.asthma.params.OrderCartCancelParams;
import com.valderel.asthma.params.OrderDetailParams;
import com.valderel.asthma.params.PayConsultPriceParams;
import com.valderel.asthma.params.ProductDetailParam;
import com.valderel.asthma.params.PublishCircleParams;
import com.valderel.asthma.params.QueryPictureParams;
import com.valderel.asthma.params.RefundParams;
import com.valderel.asthma.params.RemoveBindDevParams;
import com.valderel.asthma.params.ReplayCommentParams;
import com.valderel.asthma.params.ReplyInquiryParams;
import com.valderel.asthma.params.SaveActParams;
import com.valderel.asthma.params.SendCodeParams;
import com.valderel.asthma.params.SingleOrderCreateParams;
import com.valderel.asthma.params.SldRecordListParams;
import com.valderel.asthma.params.SubmitAsthmaDiaryParams;
import com.valderel.asthma.params.SubmitErrorParams;
import com.valderel.asthma.params.SubmitPayParams;
import com.valderel.asthma.params.SymptomReportParms;
import com.valderel.asthma.params.SyncDeviceParams;
import com.valderel.asthma.params.SyncDeviceStatusParams;
import com.valderel.asthma.params.SyncSldParams;
import com.valderel.asthma.params.UnbindToDocParams;
import com.valderel.asthma.params.UpdateAppParams;
import com.valderel.asthma.params.UpdateDiaryParams;
import com.valderel.asthma.params.UploadDeviceErrorParams;
import com.valderel.asthma.params.UploadVideoParams;
import com.valderel.asthma.params.UserConsultCommentListParams;
import com.valderel.asthma.params.UserConsultListParams;
import com.valderel.asthma.params.WHQParams;
import com.valderel.asthma.params.WebZanParams;
import com.valderel.asthma.params.WikiDetailParams;
import com.valderel.asthma.params.WikiListParams;
import com.valderel.asthma.params.YjyRecordListParams;
import com.valderel.asthma.params.ZanParams;
import com.valderel.asthma.util.AppInfoUtil;
import com.valderel.asthma.util.HashUtil;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.util.crypto.AesCipher;

/**
 * A process-wide singleton, reached only through getInstance because the constructor is private.
 * Every builder method returns a String ready to send, and none of them checks, trims or parses
 * its arguments.
 */
public class ApiRequestBuilder {

    /**
     * Application context captured once by getInstance. It is used for preferences, AppInfo,
     * JsonUtil and the version name lookup.
     */
    private Context appContext;
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static ApiRequestBuilder instance;

    private ApiRequestBuilder(Context context) {
        this.appContext = context;
    }

    public static ApiRequestBuilder getInstance(Context context) {
        if (instance == null) {
            // Only the first call creates the instance, and the Context passed on later calls is
            // ignored. It stores getApplicationContext() rather than the caller's context, so the
            // static field does not keep an Activity alive.
            instance = new ApiRequestBuilder(context.getApplicationContext());
        }
        return instance;
    }

    // 填充公共参数，签名 = hash(时间戳 + 盐)
    private void fillCommonParams(Object body) {
        // The cast requires body to be a BaseCommonParam or a subclass of it. Any other type
        // throws ClassCastException here, before any field is set.
        BaseCommonParam params = (BaseCommonParam) body;
        // reqToken is the current time in milliseconds as decimal text, for example
        // "1234567890123". Every call therefore yields a new value, and two requests with
        // identical arguments still encrypt to different output.
        String reqToken = String.valueOf(System.currentTimeMillis());
        // The sign is derived from the same reqToken string computed above, with the constant
        // suffix appended before hashing, so reqToken and sign always travel as a matching pair.
        // Reading the clock a second time for the sign would break that pairing.
        String sign = HashUtil.hash(reqToken + "YOUR_SIGN_SALT");

        String savedAppId = AppInfo.getInstance(appContext).getAppId();
        // Prefers the app id held by AppInfo. Only when that is null or empty does it fall back to
        // getAppId, which reads or creates the "app_id" preference.
        params.appId = TextUtils.isEmpty(savedAppId) ? getAppId() : AppInfo.getInstance(appContext).getAppId();

        params.reqToken = reqToken;
        // Language here and systemTag below are fixed constants, identical on every request.
        params.language = "zhcn";

        String deviceInfo = AppInfo.getInstance(appContext).getDeviceInfo();
        // Same fallback pattern as appId: the device info held by AppInfo wins. getClientInfo
        // builds the model|os|version string only when AppInfo has none.
        params.clientInfo = TextUtils.isEmpty(deviceInfo) ? getClientInfo() : AppInfo.getInstance(appContext).getDeviceInfo();
        params.sign = sign;
        // Dots are stripped from the version name, so "2.3.1" becomes "231". Other characters such
        // as letters or hyphens stay in place.
        params.globalAppVersion = AppInfoUtil.getVersionName(appContext).replace(".", "");
        params.systemTag = "asthma_app";
    }

    // 填充公共参数后序列化为 JSON 并加密
    private String buildSignedBody(Object bodyObj) {
        // Order matters here. The common fields must be written into the object before
        // serialization, or the JSON would lack appId, reqToken, sign and the rest.
        fillCommonParams(bodyObj);
        // fillCommonParams changed bodyObj in place, so the serialized JSON holds both the
        // caller's fields and the common fields.
        String json = JsonUtil.getInstance(appContext).toJson(bodyObj);
        // This encrypted string is what every builder method returns unchanged; callers never
        // receive the plain JSON.
        return AesCipher.withKey("YOUR_16_CHAR_KEY").encrypt(json);
    }

    private String getAppId() {
        // Preference key under which the generated id is persisted across launches.
        String appIdKey = "app_id";
        String appId = (String) PrefsUtil.get(appContext, appIdKey, "");
        // TextUtils.isEmpty treats both null and "" as missing, so the "" default from the
        // preference read triggers generation on first use.
        if (TextUtils.isEmpty(appId)) {
            appId = AppInfoUtil.getDeviceId(appContext);
            // Saving the device id means later calls, including after a restart, return the stored
            // value without querying the device again.
            PrefsUtil.put(appContext, appIdKey, appId);
        }
        return appId;
    }

    // 手机型号(最多50字符)|系统版本|应用版本
    private String getClientInfo() {
        String model = AppInfoUtil.getDeviceModel();
        // Caps the model name at its first 50 characters; a 60-character name keeps characters 0
        // to 49. Shorter names pass unchanged.
        if (model.length() > 50) {
            model = model.substring(0, 50);
        }
        String systemVersion = AppInfoUtil.getOsVersion();
        String appVersion = AppInfoUtil.getVersionName(appContext);
        // The parts are joined with "|": model "ABC-100", OS "12" and version "2.3.1" give
        // "ABC-100|12|2.3.1". A "|" inside any part is not escaped.
        return model + "|" + systemVersion + "|" + appVersion;
    }

    /**
     * Sends an EmptyBaseParamC with nothing set here. The body holds the common fields plus
     * whatever that class declares by default; getDefaultInfo, getDefaultStatus,
     * getDefaultSettings and getEmptyRequest do the same with the B, D, A and F variants.
     */
    String getDefaultRequest() {
        return buildSignedBody(new EmptyBaseParamC());
    }

    /**
     * diaryDate is the only field set; its format is passed through untouched.
     */
    String getAsthmaDiary(String diaryDate) {
        AsthmaDiaryParams params = new AsthmaDiaryParams();
        params.diaryDate = diaryDate;
        return buildSignedBody(params);
    }

    /**
     * Fourteen positional String parameters, so swapping two arguments still compiles; check the
     * order against each call site. Three arguments are stored under other names: description goes
     * to note, nightAsthmaFlag to nightFlag and asthmaPicture to notePicture.
     */
    String submitAsthmaDiary(String diaryDate, String cough, String wake, String wheeze, String limitation,
                             String other, String controls, String emergencies,
                             String pef1, String pef2, String description, String daylightFlag,
                             String nightAsthmaFlag, String asthmaPicture) {
        SubmitAsthmaDiaryParams params = new SubmitAsthmaDiaryParams();
        params.diaryDate = diaryDate;
        params.cough = cough;
        params.wake = wake;
        params.wheeze = wheeze;
        params.limitation = limitation;
        params.other = other;
        params.controls = controls;
        params.emergencies = emergencies;
        params.pef1 = pef1;
        params.pef2 = pef2;
        params.note = description;
        params.daylightFlag = daylightFlag;
        params.nightFlag = nightAsthmaFlag;
        params.notePicture = asthmaPicture;

        return  buildSignedBody(params);
    }

    String getMyVideoDetail(String isDoctor, String uploadId) {
        MyVideoDetailParams params = new MyVideoDetailParams();
        params.isDoctor = isDoctor;
        params.uploadId = uploadId;
        return buildSignedBody(params);
    }

    /**
     * Paging values arrive as Strings and are copied without parsing, so pageNo "1" and pageSize
     * "20" are sent as text.
     */
    String getMyVideoList(String pageNo, String pageSize) {
        MyVideoListParams params = new MyVideoListParams();
        params.pageNo = pageNo;
        params.pageSize = pageSize;

        return buildSignedBody(params);
    }

    /**
     * All six values are copied as given. syncSld below shares num, times, lens, deviceMac, power
     * and deviceVersion, but adds timing and sensor fields on its own params class.
     */
    String syncDevice(String num, String times, String lens, String deviceMac
            , String power, String deviceVersion) {
        SyncDeviceParams params = new SyncDeviceParams();
        params.num = num;
        params.times = times;
        params.lens = lens;
        params.deviceMac = deviceMac;
        params.power = power;
        params.deviceVersion = deviceVersion;

        return buildSignedBody(params);
    }

    String getConsultDefaults() {
        return buildSignedBody(new EmptyBaseParamE());
    }

    /**
     * invitationCodeEdit is stored as invitationCode and patientBir as birthday; the other seven
     * arguments keep their names.
     */
    String modifyBaseInfo(String avatar, String nickname, String patientHeight, String patientWeight
            , String patientGender, String patientAge, String allergyHis
            , String invitationCodeEdit, String patientBir) {
        ModifyBaseNewParams params = new ModifyBaseNewParams();
        params.avatar = avatar;
        params.nickname = nickname;
        params.patientHeight = patientHeight;
        params.patientWeight = patientWeight;
        params.patientGender = patientGender;
        params.patientAge = patientAge;
        params.allergyHis = allergyHis;
        params.invitationCode = invitationCodeEdit;
        params.birthday = patientBir;

        return buildSignedBody(params);
    }

    /**
     * consultContent goes to content and imgUrl to imgUrls. The image value is one String and is
     * not split here.
     */
    public String consultPub(String consultContent, String imgUrl, String chatType) {
        ConsultPubParams params = new ConsultPubParams();
        params.content = consultContent;
        params.imgUrls = imgUrl;
        params.chatType = chatType;

        return buildSignedBody(params);
    }

    /**
     * appVersion is sent as its own field, separate from the globalAppVersion that
     * fillCommonParams adds from the installed version name.
     */
    public String consultNewReply(String appVersion) {
        ConsultNewReplyParams params = new ConsultNewReplyParams();
        params.appVersion = appVersion;
        return buildSignedBody(params);
    }

    /**
     * userConsultList and userConsultCommentList take the same three arguments in the order
     * userId, pageSize, pageNo. They differ only in the params class they fill.
     */
    public String userConsultList(String userId, String pageSize, String pageNo) {
        UserConsultListParams params = new UserConsultListParams();
        params.userId = userId;
        params.pageSize = pageSize;
        params.pageNo = pageNo;
        return buildSignedBody(params);
    }

    public String userConsultCommentList(String userId, String pageSize, String pageNo) {
        UserConsultCommentListParams params = new UserConsultCommentListParams();
        params.userId = userId;
        params.pageSize = pageSize;
        params.pageNo = pageNo;
        return buildSignedBody(params);
    }

    public String unbindToDoc(String doctorId) {
        UnbindToDocParams params = new UnbindToDocParams();
        params.doctorId = doctorId;
        return buildSignedBody(params);
    }

    String getDefaultInfo() {
        return buildSignedBody(new EmptyBaseParamB());
    }

    /**
     * tvc is copied as given into UpdateAppParams and is the only field set.
     */
    String updateApp(String tvc) {
        UpdateAppParams params = new UpdateAppParams();
        params.tvc = tvc;
        return buildSignedBody(params);
    }

    String getDefaultStatus() {
        return buildSignedBody(new EmptyBaseParamD());
    }

    String getUserInfo(String userId) {
        GetUserInfoParams params = new GetUserInfoParams();
        params.userId = userId;
        return buildSignedBody(params);
    }

    /**
     * The argument order here is pageSize, pageNo, userId, sortBy, unlike the userId-first consult
     * lists. sortBy lands in the orderBy field.
     */
    String getDeviceOrders(String pageSize, String pageNo, String userId, String sortBy) {
        DeviceOrderParams params = new DeviceOrderParams();
        params.pageSize = pageSize;
        params.pageNo = pageNo;
        params.userId = userId;
        params.orderBy = sortBy;

        return buildSignedBody(params);
    }

    String bindDevice(String deviceNO, String deviceMac) {
        BindDevParams params = new BindDevParams();
        params.deviceNO = deviceNO;
        params.deviceMac = deviceMac;

        return buildSignedBody(params);
    }

    String removeBindDevice(String deviceType) {
        RemoveBindDevParams params = new RemoveBindDevParams();
        params.deviceType = deviceType;

        return buildSignedBody(params);
    }

    /**
     * Both values are copied as given. createThankOrder also sends a field named channel.
     */
    String submitPay(String orderId, String channel) {
        SubmitPayParams params = new SubmitPayParams();
        params.orderId = orderId;
        params.channel = channel;

        return buildSignedBody(params);
    }

    /**
     * Five filters pass through as Strings; onlyMe and isHot are not converted to booleans, so the
     * caller decides their text form.
     */
    String getCircleList(String pageSize, String pageNo, String postType, String onlyMe, String isHot) {
        CircleParams params = new CircleParams();
        params.pageSize = pageSize;
        params.pageNo = pageNo;
        params.postType = postType;
        params.onlyMe = onlyMe;
        params.isHot = isHot;

        return buildSignedBody(params);
    }

    String getCircleMessages(String postType) {
        CircleMessageParams params = new CircleMessageParams();
        params.postType = postType;

        return buildSignedBody(params);
    }

    /**
     * picUrls is a single String, so the caller must already have combined several URLs into it.
     */
    String publishCircle(String content, String picUrls, String submitType) {
        PublishCircleParams params = new PublishCircleParams();
        params.content = content;
        params.picUrls = picUrls;
        params.submitType = submitType;

        return buildSignedBody(params);
    }

    /**
     * postId appears here and in uploadVideo under the same field name, on different params
     * classes.
     */
    String saveAct(String type, String scores, String postId, String stepValue,
                   String useTime) {
        SaveActParams params = new SaveActParams();
        params.type = type;
        params.scores = scores;
        params.postId = postId;
        params.stepValue = stepValue;
        params.useTime = useTime;

        return buildSignedBody(params);
    }

    /**
     * Eleven positional Strings. recordTimestamp is the 4th argument and totalTimestamp the 10th,
     * so check positions carefully when editing call sites.
     */
    String syncSld(String num, String times, String lens, String recordTimestamp
            , String openSensor, String isSmooth, String deviceMac, String power
            , String deviceVersion, String totalTimestamp, String sensorStatus) {
        SyncSldParams params = new SyncSldParams();
        params.num = num;
        params.times = times;
        params.lens = lens;
        params.recordTimestamp = recordTimestamp;
        params.openSensor = openSensor;
        params.isSmooth = isSmooth;
        params.deviceMac = deviceMac;
        params.power = power;
        params.deviceVersion = deviceVersion;
        params.totalTimestamp = totalTimestamp;
        params.sensorStatus = sensorStatus;

        return buildSignedBody(params);
    }

    /**
     * taskId is stored in the field itemId.
     */
    String getWikiTask(String taskId) {
        GetWikiTaskParams params = new GetWikiTaskParams();
        params.itemId = taskId;

        return buildSignedBody(params);
    }

    /**
     * The feedback text goes to the content field.
     */
    String feedback(String message) {
        FeedbackParams params = new FeedbackParams();
        params.content = message;

        return buildSignedBody(params);
    }

    String getPayResult(String payId) {
        GetPayResultParams params = new GetPayResultParams();
        params.payId = payId;

        return buildSignedBody(params);
    }

    String getProductDetail(String productId, String productNo) {
        ProductDetailParam params = new ProductDetailParam();
        params.productId = productId;
        params.productNo = productNo;

        return buildSignedBody(params);
    }

    String getOrderDetail(String orderId) {
        OrderDetailParams params = new OrderDetailParams();
        params.orderId = orderId;

        return buildSignedBody(params);
    }

    String getNotPayOrderCount(String userId) {
        NotPayOrderCountParams params = new NotPayOrderCountParams();
        params.userId = userId;

        return buildSignedBody(params);
    }

    /**
     * Only userId, orderId and refundReason are sent; no amount is part of this body.
     */
    String refund(String userId, String orderId, String refundReason) {
        RefundParams params = new RefundParams();
        params.userId = userId;
        params.orderId = orderId;
        params.refundReason = refundReason;

        return buildSignedBody(params);
    }

    /**
     * Thirteen positional Strings, each copied to a field of the same name. Receiver name, phone
     * and address are encrypted with the rest of the body.
     */
    String createSingleOrder(String prdId, String userId, String userName,
                             String orderNumber, String title, String describe, String receiveName,
                             String receivePhone, String receiveAddr, String express, String expressNo,
                             String couponCode, String orderRemark) {
        SingleOrderCreateParams params = new SingleOrderCreateParams();
        params.prdId = prdId;
        params.userId = userId;
        params.userName = userName;
        params.orderNumber = orderNumber;
        params.title = title;
        params.describe = describe;
        params.receiveName = receiveName;
        params.receivePhone = receivePhone;
        params.receiveAddr = receiveAddr;
        params.express = express;
        params.expressNo = expressNo;
        params.couponCode = couponCode;
        params.orderRemark = orderRemark;

        return buildSignedBody(params);
    }

    /**
     * videoBytes and seconds are Strings here, so the caller converts any numeric size or duration
     * before the call.
     */
    String uploadVideo(String videoDesc, String videoType, String videoBytes, String url,
                       String seconds, String preImg, String postId) {
        UploadVideoParams params = new UploadVideoParams();
        params.videoDesc = videoDesc;
        params.videoType = videoType;
        params.videoBytes = videoBytes;
        params.url = url;
        params.seconds = seconds;
        params.preImg = preImg;
        params.postId = postId;

        return buildSignedBody(params);
    }

    /**
     * Public, unlike syncDevice, so code outside this package can call it. appVersion here is
     * separate from the globalAppVersion that fillCommonParams adds.
     */
    public String uploadDeviceError(String terminal, String power, String deviceMac, String errorDesc
            , String appVersion, String deviceType, String autoSync) {
        UploadDeviceErrorParams params = new UploadDeviceErrorParams();
        params.terminal = terminal;
        params.power = power;
        params.deviceMac = deviceMac;
        params.errorDesc = errorDesc;
        params.appVersion = appVersion;
        params.deviceType = deviceType;
        params.autoSync = autoSync;

        return buildSignedBody(params);
    }

    String coursePlay(String courseId) {
        CoursePlayParams params = new CoursePlayParams();
        params.courseId = courseId;

        return buildSignedBody(params);
    }

    String getCoursePage(String pageSize, String pageNo) {
        CoursePageParams params = new CoursePageParams();
        params.pageSize = pageSize;
        params.pageNo = pageNo;

        return buildSignedBody(params);
    }

    /**
     * Replay comments are paged by pageSize and pageNo, while courseLivingComment below pages by
     * curLastId and commentSize instead.
     */
    String getReplayComments(String pageSize, String pageNo, String courseId) {
        ReplayCommentParams params = new ReplayCommentParams();
        params.pageSize = pageSize;
        params.pageNo = pageNo;
        params.courseId = courseId;

        return buildSignedBody(params);
    }

    String courseLivingComment(String courseId, String curLastId, String commentSize) {
        CourseLivingCommentParams params = new CourseLivingCommentParams();
        params.courseId = courseId;
        params.curLastId = curLastId;
        params.commentSize = commentSize;

        return buildSignedBody(params);
    }

    String sendCourseComment(String courseId, String content) {
        CourseSendCommentParams params = new CourseSendCommentParams();
        params.courseId = courseId;
        params.content = content;

        return buildSignedBody(params);
    }

    /**
     * pkId is stored as consultId, the same mapping getComments uses.
     */
    String zan(String pkId, String cancel) {
        ZanParams params = new ZanParams();
        params.consultId = pkId;
        params.cancel = cancel;

        return buildSignedBody(params);
    }

    /**
     * mobile is stored as account, while login below stores the same kind of argument as phone.
     */
    String sendCode(String mobile, String checkType) {
        SendCodeParams params = new SendCodeParams();
        params.account = mobile;
        params.checkType = checkType;

        return buildSignedBody(params);
    }

    /**
     * validate_code goes to validCode; effiMin is copied under its own name.
     */
    String login(String mobile, String validate_code, String effiMin) {
        LoginNewParams params = new LoginNewParams();
        params.phone = mobile;
        params.validCode = validate_code;
        params.effiMin = effiMin;

        return buildSignedBody(params);
    }

    /**
     * Screen dimensions arrive as Strings, so the caller converts the pixel values.
     */
    String getAdPic(String screenWidth, String screenHeight) {
        AdPicParams params = new AdPicParams();
        params.screenWidth = screenWidth;
        params.screenHeight = screenHeight;

        return buildSignedBody(params);
    }

    String getDefaultSettings() {
        return buildSignedBody(new EmptyBaseParamA());
    }

    /**
     * orderBy is fixed to "1" on every call; callers cannot change it.
     */
    String getBindProvinces() {
        BindProvinceParams params = new BindProvinceParams();
        params.orderBy = "1";

        return buildSignedBody(params);
    }

    String bindDoctor(String orgId) {
        BindDoctorParams params = new BindDoctorParams();
        params.orgId = orgId;

        return buildSignedBody(params);
    }

    /**
     * functionId is stored as actionTag and errorMsg as errorText.
     */
    String submitError(String uuid, String functionId, String errorMsg) {
        SubmitErrorParams params = new SubmitErrorParams();
        params.uuid = uuid;
        params.actionTag = functionId;
        params.errorText = errorMsg;

        return buildSignedBody(params);
    }

    String getComments(String pkId, String size, String pageNo, String onlyMe) {
        GetCommentParams params = new GetCommentParams();
        params.consultId = pkId;
        params.pageSize = size;
        params.pageNo = pageNo;
        params.onlyMe = onlyMe;

        return buildSignedBody(params);
    }

    /**
     * The arguments come in the order consultId, commentTargetId, isComment, content, while
     * content is assigned second. The assignment order does not change the result, since each goes
     * to its own field.
     */
    String comment(String consultId, String commentTargetId, String isComment, String content) {
        CommentParams params = new CommentParams();
        params.consultId = consultId;
        params.content = content;
        params.commentTargetId = commentTargetId;
        params.isComment = isComment;

        return buildSignedBody(params);
    }

    /**
     * All four values are Strings, including the size limit maxGetSize and queryVideoList.
     */
    public String getConsultRoomMessages(String maxGetSize, String fromMsgId, String appVersion, String queryVideoList) {
        ConsultRoomGetMsgPrams params = new ConsultRoomGetMsgPrams();
        params.maxGetSize = maxGetSize;
        params.fromMsgId = fromMsgId;
        params.appVersion = appVersion;
        params.queryVideoList = queryVideoList;

        return buildSignedBody(params);
    }

    /**
     * weight is the 6th argument and height the 7th, yet height is assigned first. Each still
     * lands in its same-named field.
     */
    public String applyToDoctor(String doctorId, String applySource, String fullname, String gender
            , String age, String weight, String height, String userReMark) {
        ApplyToDocParams params = new ApplyToDocParams();
        params.doctorId = doctorId;
        params.applySource = applySource;
        params.fullname = fullname;
        params.gender = gender;
        params.age = age;
        params.height = height;
        params.weight = weight;
        params.userReMark = userReMark;
        return buildSignedBody(params);
    }

    public String queryPicture(String terminal, String size) {
        QueryPictureParams params = new QueryPictureParams();
        params.terminal = terminal;
        params.size = size;

        return buildSignedBody(params);
    }

    public String docInfo(String doctorId) {
        DocInfoParams params = new DocInfoParams();
        params.doctorId = doctorId;
        return buildSignedBody(params);
    }

    /**
     * The values go through the UpdateDiaryParams constructor in the positional order note,
     * notePicture, createTime. That constructor decides the field mapping.
     */
    public String updateDiary(String note, String notePicture, String createTime) {
        UpdateDiaryParams params = new UpdateDiaryParams(note, notePicture, createTime);
        return buildSignedBody(params);
    }

    /**
     * consultId is stored as postId, thankId as id and thankContent as thankDesc.
     */
    public String createThankOrder(String consultId, String targetUserId, String thankId, String thankContent
            , String thankPrice, String channel) {
        CreateThankOrderPamas params = new CreateThankOrderPamas();
        params.postId = consultId;
        params.targetUserId = targetUserId;
        params.id = thankId;
        params.thankDesc = thankContent;
        params.thankPrice = thankPrice;
        params.channel = channel;
        return buildSignedBody(params);
    }

    /**
     * Eleven positional Strings, each copied to a same-named field. Clock times and their status
     * flags are separate arguments.
     */
    public String syncDeviceStatus(String deviceType, String power, String deviceVersion, String deviceTime
            , String autoSync, String dayClock, String nightClock, String dayClockStatus
            , String nightClockStatus, String sensorStatus, String alarmSoundFlag) {
        SyncDeviceStatusParams params = new SyncDeviceStatusParams();
        params.deviceType = deviceType;
        params.power = power;
        params.deviceVersion = deviceVersion;
        params.deviceTime = deviceTime;
        params.autoSync = autoSync;
        params.dayClock = dayClock;
        params.nightClock = nightClock;
        params.dayClockStatus = dayClockStatus;
        params.nightClockStatus = nightClockStatus;
        params.sensorStatus = sensorStatus;
        params.alarmSoundFlag = alarmSoundFlag;

        return buildSignedBody(params);
    }

    /**
     * patientBir goes to birthday, matching the mapping in modifyBaseInfo.
     */
    public String getPefModifyInfo(String patientGender, String patientBir, String patientHeight
            , String patientWeight) {
        GetPefModifyInfoParams params = new GetPefModifyInfoParams();
        params.patientGender = patientGender;
        params.birthday = patientBir;
        params.patientHeight = patientHeight;
        params.patientWeight = patientWeight;

        return buildSignedBody(params);
    }

    String getEmptyRequest() {
        return buildSignedBody(new EmptyBaseParamF());
    }

    /**
     * tagId is stored as wikiType.
     */
    String getWikiList(String pageNo, String pageSize, String tagId) {
            WikiListParams params = new WikiListParams();
            params.pageNo = pageNo;
            params.pageSize = pageSize;
            params.wikiType = tagId;

            return buildSignedBody(params);
    }

    /**
     * knowledgeId becomes wikiId; webZan below uses the same mapping with WebZanParams.
     */
    String getWikiDetail(String knowledgeId) {
        WikiDetailParams params = new WikiDetailParams();
        params.wikiId = knowledgeId;

        return buildSignedBody(params);
    }

    String webZan(String knowledgeId) {
        WebZanParams params = new WebZanParams();
        params.wikiId = knowledgeId;

        return buildSignedBody(params);
    }

    /**
     * Serializes a plain BaseCommonParam, so the body holds only the fields fillCommonParams
     * writes. getBaseRequestAlt, Third, Fourth and Fifth build the same kind of body, differing
     * only in the time-dependent reqToken and sign.
     */
    public String getBaseRequest() {
        return buildSignedBody(new BaseCommonParam());
    }

    public String getBaseRequestAlt() {
        return buildSignedBody(new BaseCommonParam());
    }

    public String getBaseRequestThird() {
        return buildSignedBody(new BaseCommonParam());
    }

    /**
     * Both values go positionally through the ConsultPayReplyParams constructor, so the field
     * mapping lives in that class.
     */
    public String consultPayReply(String postPayMsgId, String replyContent) {
        ConsultPayReplyParams params = new ConsultPayReplyParams(postPayMsgId, replyContent);

        return buildSignedBody(params);
    }

    /**
     * postMsgId is stored as payPostMsgId.
     */
    public String getConsultPayDetail(String postMsgId) {
        ConsultPayDetailParams params = new ConsultPayDetailParams();
        params.payPostMsgId = postMsgId;

        return buildSignedBody(params);
    }

    public String getBaseRequestFourth() {
        return buildSignedBody(new BaseCommonParam());
    }

    /**
     * Constructor-based like consultPayReply, with the argument order payPostReplyMsgId then
     * channel.
     */
    public String payConsultPrice(String payPostReplyMsgId, String channel) {
        PayConsultPriceParams params = new PayConsultPriceParams(payPostReplyMsgId, channel);

        return buildSignedBody(params);
    }

    public String getBaseRequestFifth() {
        return buildSignedBody(new BaseCommonParam());
    }

    /**
     * postPayMsgId is stored in the field id, and appVersion is sent alongside the common
     * globalAppVersion.
     */
    public String inquiryMsgDetails(String postPayMsgId, String appVersion) {
        InquiryMsgDetailsParams params = new InquiryMsgDetailsParams();
        params.id = postPayMsgId;
        params.appVersion = appVersion;

        return buildSignedBody(params);
    }

    public String replyInquiry(String replyContent, String replyType, String postId) {
        ReplyInquiryParams params = new ReplyInquiryParams();
        params.replyContent = replyContent;
        params.replyType = replyType;
        params.postId = postId;

        return buildSignedBody(params);
    }

    /**
     * Package-private, so only code in com.valderel.asthma.api can build this body.
     */
    String cancelOrderCart(String orderId) {
        OrderCartCancelParams params = new OrderCartCancelParams();
        params.orderId = orderId;

        return buildSignedBody(params);
    }

    public String drugstoreGoods(String userId, String channelId) {
        DrugstoreParams params = new DrugstoreParams();
        params.userId = userId;
        params.channelId = channelId;

        return buildSignedBody(params);
    }

    /**
     * source, productName and userId are copied without filtering, so an empty productName is sent
     * as is.
     */
    public String getDrugs(String source, String productName, String userId) {
        GetDrugParams params = new GetDrugParams();
        params.source = source;
        params.productName = productName;
        params.userId = userId;

        return buildSignedBody(params);
    }

    /**
     * Sends only the code and the product id; createSingleOrder carries a couponCode field of its
     * own.
     */
    public String checkDiscountCode(String couponCode, String productId) {
        DiscountCodeParams params = new DiscountCodeParams();
        params.couponCode = couponCode;
        params.productId = productId;

        return buildSignedBody(params);
    }

    /**
     * Forwards twelve values positionally to the CreateConsultFeeParams constructor. The last nine
     * follow modifyBaseInfo's argument order, from avatar through invitationCode and birthday.
     */
    public String createConsultFee(String pictureUrl, String content, String contentType, String avatar
            , String nickname, String patientHeight, String patientWeight, String patientGender
            , String patientAge, String allergyHis, String invitationCode, String birthday) {
        CreateConsultFeeParams params = new CreateConsultFeeParams(pictureUrl, content, contentType,
                avatar, nickname, patientHeight, patientWeight, patientGender, patientAge, allergyHis,
                invitationCode, birthday);

        return buildSignedBody(params);
    }

    /**
     * The report builders from here to getSleepReport each take the same yearMonth String and
     * differ only in params class. getActReport also sends userId.
     */
    public String getAsthmaReport(String yearMonth) {
        AsthmaReportTotalParams params = new AsthmaReportTotalParams();
        params.yearMonth = yearMonth;
        return buildSignedBody(params);
    }

    public String getPefReport(String yearMonth) {
        YjyRecordListParams params = new YjyRecordListParams();
        params.yearMonth = yearMonth;
        return buildSignedBody(params);
    }

    public String getSymptomReport(String yearMonth) {
        SymptomReportParms params = new SymptomReportParms();
        params.yearMonth= yearMonth;
        return buildSignedBody(params);
    }

    public String getWhqReport(String yearMonth) {
        WHQParams params = new WHQParams();
        params.yearMonth = yearMonth;
        return buildSignedBody(params);
    }

    public String getDiaryRemark(String yearMonth) {
        DiaryRemarkParams params = new DiaryRemarkParams();
        params.yearMonth = yearMonth;
        return buildSignedBody(params);
    }

    public String getActReport(String yearMonth, String userId) {
        ActRecordListParmas params = new ActRecordListParmas();
        params.yearMonth = yearMonth;
        params.userId = userId;
        return buildSignedBody(params);
    }

    public String getSleepReport(String yearMonth) {
        SldRecordListParams params = new SldRecordListParams();
        params.yearMonth = yearMonth;
        return buildSignedBody(params);
    }

    /**
     * cityId is the only field set.
     */
    public String getHospital(String cityId) {
        HosParam param = new HosParam();
        param.cityId = cityId;
        return buildSignedBody(param);
    }

    public String getDeviceStatus(String deviceType) {
        GetDeviceStatusParams params = new GetDeviceStatusParams();
        params.deviceType = deviceType;
        return buildSignedBody(params);
    }

    /**
     * recordIdList is one String handed to the DeleteDeviceDataParams constructor, so the caller
     * must already have joined any list of ids.
     */
    public String deleteDeviceData(String recordIdList) {
        DeleteDeviceDataParams params = new DeleteDeviceDataParams(recordIdList);
        return buildSignedBody(params);
    }
}
