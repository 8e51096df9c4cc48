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

public class ApiRequestBuilder {

    private Context appContext;
    private static ApiRequestBuilder instance;

    private ApiRequestBuilder(Context context) {
        this.appContext = context;
    }

    public static ApiRequestBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new ApiRequestBuilder(context.getApplicationContext());
        }
        return instance;
    }

    // 填充公共参数，签名 = hash(时间戳 + 盐)
    private void fillCommonParams(Object body) {
        BaseCommonParam params = (BaseCommonParam) body;
        String reqToken = String.valueOf(System.currentTimeMillis());
        String sign = HashUtil.hash(reqToken + "YOUR_SIGN_SALT");

        String savedAppId = AppInfo.getInstance(appContext).getAppId();
        params.appId = TextUtils.isEmpty(savedAppId) ? getAppId() : AppInfo.getInstance(appContext).getAppId();

        params.reqToken = reqToken;
        params.language = "zhcn";

        String deviceInfo = AppInfo.getInstance(appContext).getDeviceInfo();
        params.clientInfo = TextUtils.isEmpty(deviceInfo) ? getClientInfo() : AppInfo.getInstance(appContext).getDeviceInfo();
        params.sign = sign;
        params.globalAppVersion = AppInfoUtil.getVersionName(appContext).replace(".", "");
        params.systemTag = "asthma_app";
    }

    // 填充公共参数后序列化为 JSON 并加密
    private String buildSignedBody(Object bodyObj) {
        fillCommonParams(bodyObj);
        String json = JsonUtil.getInstance(appContext).toJson(bodyObj);
        return AesCipher.withKey("YOUR_16_CHAR_KEY").encrypt(json);
    }

    private String getAppId() {
        String appIdKey = "app_id";
        String appId = (String) PrefsUtil.get(appContext, appIdKey, "");
        if (TextUtils.isEmpty(appId)) {
            appId = AppInfoUtil.getDeviceId(appContext);
            PrefsUtil.put(appContext, appIdKey, appId);
        }
        return appId;
    }

    // 手机型号(最多50字符)|系统版本|应用版本
    private String getClientInfo() {
        String model = AppInfoUtil.getDeviceModel();
        if (model.length() > 50) {
            model = model.substring(0, 50);
        }
        String systemVersion = AppInfoUtil.getOsVersion();
        String appVersion = AppInfoUtil.getVersionName(appContext);
        return model + "|" + systemVersion + "|" + appVersion;
    }

    String getDefaultRequest() {
        return buildSignedBody(new EmptyBaseParamC());
    }

    String getAsthmaDiary(String diaryDate) {
        AsthmaDiaryParams params = new AsthmaDiaryParams();
        params.diaryDate = diaryDate;
        return buildSignedBody(params);
    }

    String submitAsthmaDiary(String diaryDate, String asthma_1, String asthma_2, String asthma_3, String asthma_4,
                             String asthma_5, String asthma_6, String asthma_7,
                             String asthma_8, String asthma_9, String description, String gigAsthmaFlg,
                             String nightAsthmaFlag, String asthmaPicture) {
        SubmitAsthmaDiaryParams params = new SubmitAsthmaDiaryParams();
        params.diaryDate = diaryDate;
        params.cough = asthma_1;
        params.wake = asthma_2;
        params.wheeze = asthma_3;
        params.limitation = asthma_4;
        params.other = asthma_5;
        params.controls = asthma_6;
        params.emergencies = asthma_7;
        params.pef1 = asthma_8;
        params.pef2 = asthma_9;
        params.note = description;
        params.daylightFlag = gigAsthmaFlg;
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

    String getMyVideoList(String pageNo, String pageSize) {
        MyVideoListParams params = new MyVideoListParams();
        params.pageNo = pageNo;
        params.pageSize = pageSize;

        return buildSignedBody(params);
    }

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

    String modifyBaseInfo(String baseSetnatureSelect, String baseSetnatureHeight, String baseSetnatureGender, String baseSetnatureName
            , String baseSetnatureProvince, String baseSetnatureWeight, String baseSetnatureDisease
            , String invitationCodeEdit, String patientBir) {
        ModifyBaseNewParams params = new ModifyBaseNewParams();
        params.avatar = baseSetnatureSelect;
        params.nickname = baseSetnatureHeight;
        params.patientHeight = baseSetnatureGender;
        params.patientWeight = baseSetnatureName;
        params.patientGender = baseSetnatureProvince;
        params.patientAge = baseSetnatureWeight;
        params.allergyHis = baseSetnatureDisease;
        params.invitationCode = invitationCodeEdit;
        params.birthday = patientBir;

        return buildSignedBody(params);
    }

    public String consultPub(String consultContent, String imgUrl, String consultId) {
        ConsultPubParams params = new ConsultPubParams();
        params.content = consultContent;
        params.imgUrls = imgUrl;
        params.chatType = consultId;

        return buildSignedBody(params);
    }

    public String consultNewReply(String appVersion) {
        ConsultNewReplyParams params = new ConsultNewReplyParams();
        params.appVersion = appVersion;
        return buildSignedBody(params);
    }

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

    public String unbindToDoc(String userId) {
        UnbindToDocParams params = new UnbindToDocParams();
        params.doctorId = userId;
        return buildSignedBody(params);
    }

    String getDefaultInfo() {
        return buildSignedBody(new EmptyBaseParamB());
    }

    String updateApp(String imagePath) {
        UpdateAppParams params = new UpdateAppParams();
        params.tvc = imagePath;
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

    String getDeviceOrders(String accountId, String status, String username, String sortBy) {
        DeviceOrderParams params = new DeviceOrderParams();
        params.pageSize = accountId;
        params.pageNo = status;
        params.userId = username;
        params.orderBy = sortBy;

        return buildSignedBody(params);
    }

    String bindDevice(String itemsNum, String itemPrice) {
        BindDevParams params = new BindDevParams();
        params.deviceNO = itemsNum;
        params.deviceMac = itemPrice;

        return buildSignedBody(params);
    }

    String removeBindDevice(String usiAgree) {
        RemoveBindDevParams params = new RemoveBindDevParams();
        params.deviceType = usiAgree;

        return buildSignedBody(params);
    }

    String submitPay(String itemTypeCode, String payBalance) {
        SubmitPayParams params = new SubmitPayParams();
        params.orderId = itemTypeCode;
        params.channel = payBalance;

        return buildSignedBody(params);
    }

    String getCircleList(String page, String pageSize, String patientId, String sortBy, String paramArrayList) {
        CircleParams params = new CircleParams();
        params.pageSize = page;
        params.pageNo = pageSize;
        params.postType = patientId;
        params.onlyMe = sortBy;
        params.isHot = paramArrayList;

        return buildSignedBody(params);
    }

    String getCircleMessages(String cityDeviceNO) {
        CircleMessageParams params = new CircleMessageParams();
        params.postType = cityDeviceNO;

        return buildSignedBody(params);
    }

    String publishCircle(String content, String picUrls, String submitType) {
        PublishCircleParams params = new PublishCircleParams();
        params.content = content;
        params.picUrls = picUrls;
        params.submitType = submitType;

        return buildSignedBody(params);
    }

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

    String syncSld(String isSincnFailed, String remindSync, String uploadSync, String totalSnoreTimes
            , String openSnore, String snoreTimesList, String patientId, String deviceType
            , String hardVersion, String startTime, String snoreStatus) {
        SyncSldParams params = new SyncSldParams();
        params.num = isSincnFailed;
        params.times = remindSync;
        params.lens = uploadSync;
        params.recordTimestamp = totalSnoreTimes;
        params.openSensor = openSnore;
        params.isSmooth = snoreTimesList;
        params.deviceMac = patientId;
        params.power = deviceType;
        params.deviceVersion = hardVersion;
        params.totalTimestamp = startTime;
        params.sensorStatus = snoreStatus;

        return buildSignedBody(params);
    }

    String getWikiTask(String taskId) {
        GetWikiTaskParams params = new GetWikiTaskParams();
        params.itemId = taskId;

        return buildSignedBody(params);
    }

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

    String getProductDetail(String productId, String sellerId) {
        ProductDetailParam params = new ProductDetailParam();
        params.productId = productId;
        params.productNo = sellerId;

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

    String refund(String userId, String orderId, String refundReason) {
        RefundParams params = new RefundParams();
        params.userId = userId;
        params.orderId = orderId;
        params.refundReason = refundReason;

        return buildSignedBody(params);
    }

    String createSingleOrder(String receiver_address_id, String millisByDay, String stepSize,
                             String minuteSize, String limit_snore, String limit_light, String insertDate,
                             String totalMile, String buy_amt, String origin_amt, String pro_vip_purchase_amt,
                             String buySize, String pay_money) {
        SingleOrderCreateParams params = new SingleOrderCreateParams();
        params.prdId = receiver_address_id;
        params.userId = millisByDay;
        params.userName = stepSize;
        params.orderNumber = minuteSize;
        params.title = limit_snore;
        params.describe = limit_light;
        params.receiveName = insertDate;
        params.receivePhone = totalMile;
        params.receiveAddr = buy_amt;
        params.express = origin_amt;
        params.expressNo = pro_vip_purchase_amt;
        params.couponCode = buySize;
        params.orderRemark = pay_money;

        return buildSignedBody(params);
    }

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

    String getReplayComments(String pageSize, String pageNo, String courseId) {
        ReplayCommentParams params = new ReplayCommentParams();
        params.pageSize = pageSize;
        params.pageNo = pageNo;
        params.courseId = courseId;

        return buildSignedBody(params);
    }

    String courseLivingComment(String course_content, String login_content, String user_pwd) {
        CourseLivingCommentParams params = new CourseLivingCommentParams();
        params.courseId = course_content;
        params.curLastId = login_content;
        params.commentSize = user_pwd;

        return buildSignedBody(params);
    }

    String sendCourseComment(String course_content, String login_face) {
        CourseSendCommentParams params = new CourseSendCommentParams();
        params.courseId = course_content;
        params.content = login_face;

        return buildSignedBody(params);
    }

    String zan(String pkId, String performance) {
        ZanParams params = new ZanParams();
        params.consultId = pkId;
        params.cancel = performance;

        return buildSignedBody(params);
    }

    String sendCode(String mobile, String mobileType) {
        SendCodeParams params = new SendCodeParams();
        params.account = mobile;
        params.checkType = mobileType;

        return buildSignedBody(params);
    }

    String login(String mobile, String validate_code, String user_label) {
        LoginNewParams params = new LoginNewParams();
        params.phone = mobile;
        params.validCode = validate_code;
        params.effiMin = user_label;

        return buildSignedBody(params);
    }

    String getAdPic(String userId, String valueOf) {
        AdPicParams params = new AdPicParams();
        params.screenWidth = userId;
        params.screenHeight = valueOf;

        return buildSignedBody(params);
    }

    String getDefaultSettings() {
        return buildSignedBody(new EmptyBaseParamA());
    }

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

    String submitError(String s, String functionId, String errorMsg) {
        SubmitErrorParams params = new SubmitErrorParams();
        params.uuid = s;
        params.actionTag = functionId;
        params.errorText = errorMsg;

        return buildSignedBody(params);
    }

    String getComments(String pkId, String size, String max_pkid, String patientId) {
        GetCommentParams params = new GetCommentParams();
        params.consultId = pkId;
        params.pageSize = size;
        params.pageNo = max_pkid;
        params.onlyMe = patientId;

        return buildSignedBody(params);
    }

    String comment(String consultId, String commentTargetId, String isComment, String content) {
        CommentParams params = new CommentParams();
        params.consultId = consultId;
        params.content = content;
        params.commentTargetId = commentTargetId;
        params.isComment = isComment;

        return buildSignedBody(params);
    }

    public String getConsultRoomMessages(String maxGetSize, String fromMsgId, String deviceVersion, String resType) {
        ConsultRoomGetMsgPrams params = new ConsultRoomGetMsgPrams();
        params.maxGetSize = maxGetSize;
        params.fromMsgId = fromMsgId;
        params.appVersion = deviceVersion;
        params.queryVideoList = resType;

        return buildSignedBody(params);
    }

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

    public String queryPicture(String userId, String terminal) {
        QueryPictureParams params = new QueryPictureParams();
        params.terminal = userId;
        params.size = terminal;

        return buildSignedBody(params);
    }

    public String docInfo(String doctorId) {
        DocInfoParams params = new DocInfoParams();
        params.doctorId = doctorId;
        return buildSignedBody(params);
    }

    public String updateDiary(String userId, String diaryList, String userName) {
        UpdateDiaryParams params = new UpdateDiaryParams(userId, diaryList, userName);
        return buildSignedBody(params);
    }

    public String createThankOrder(String consultId, String thankPrice, String thankId, String thankContent
            , String channelType, String itemId) {
        CreateThankOrderPamas params = new CreateThankOrderPamas();
        params.postId = consultId;
        params.targetUserId = thankPrice;
        params.id = thankId;
        params.thankDesc = thankContent;
        params.thankPrice = channelType;
        params.channel = itemId;
        return buildSignedBody(params);
    }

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

    String getWikiList(String pageNo, String pageSize, String tagId) {
            WikiListParams params = new WikiListParams();
            params.pageNo = pageNo;
            params.pageSize = pageSize;
            params.wikiType = tagId;

            return buildSignedBody(params);
    }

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

    public String getBaseRequest() {
        return buildSignedBody(new BaseCommonParam());
    }

    public String getBaseRequestAlt() {
        return buildSignedBody(new BaseCommonParam());
    }

    public String getBaseRequestThird() {
        return buildSignedBody(new BaseCommonParam());
    }

    public String consultPayReply(String postPayMsgId, String replyContent) {
        ConsultPayReplyParams params = new ConsultPayReplyParams(postPayMsgId, replyContent);

        return buildSignedBody(params);
    }

    public String getConsultPayDetail(String postMsgId) {
        ConsultPayDetailParams params = new ConsultPayDetailParams();
        params.payPostMsgId = postMsgId;

        return buildSignedBody(params);
    }

    public String getBaseRequestFourth() {
        return buildSignedBody(new BaseCommonParam());
    }

    public String payConsultPrice(String doctorUserId, String consultPriceId) {
        PayConsultPriceParams params = new PayConsultPriceParams(doctorUserId, consultPriceId);

        return buildSignedBody(params);
    }

    public String getBaseRequestFifth() {
        return buildSignedBody(new BaseCommonParam());
    }

    public String inquiryMsgDetails(String postPayMsgId, String toPage) {
        InquiryMsgDetailsParams params = new InquiryMsgDetailsParams();
        params.id = postPayMsgId;
        params.appVersion = toPage;

        return buildSignedBody(params);
    }

    public String replyInquiry(String replyContent, String replyType, String postId) {
        ReplyInquiryParams params = new ReplyInquiryParams();
        params.replyContent = replyContent;
        params.replyType = replyType;
        params.postId = postId;

        return buildSignedBody(params);
    }

    String cancelOrderCart(String doctorid) {
        OrderCartCancelParams params = new OrderCartCancelParams();
        params.orderId = doctorid;

        return buildSignedBody(params);
    }

    public String drugstoreGoods(String postMsgId, String userId) {
        DrugstoreParams params = new DrugstoreParams();
        params.userId = postMsgId;
        params.channelId = userId;

        return buildSignedBody(params);
    }

    public String getDrugs(String source, String productName, String userId) {
        GetDrugParams params = new GetDrugParams();
        params.source = source;
        params.productName = productName;
        params.userId = userId;

        return buildSignedBody(params);
    }

    public String checkDiscountCode(String couponCode, String productId) {
        DiscountCodeParams params = new DiscountCodeParams();
        params.couponCode = couponCode;
        params.productId = productId;

        return buildSignedBody(params);
    }

    public String createConsultFee(String feeType, String doctorUserId, String miniQuestionAmt, String questionAmt
            , String receiveAmt, String miniRenewLimitDays, String renewLimitDays, String aheadRenewDays
            , String header, String receiptId, String miniAmtDesc, String amtDesc) {
        CreateConsultFeeParams params = new CreateConsultFeeParams(feeType, doctorUserId, miniQuestionAmt,
                questionAmt, receiveAmt, miniRenewLimitDays, renewLimitDays, aheadRenewDays, header, receiptId,
                miniAmtDesc, amtDesc);

        return buildSignedBody(params);
    }

    public String getAsthmaReport(String day) {
        AsthmaReportTotalParams params = new AsthmaReportTotalParams();
        params.yearMonth = day;
        return buildSignedBody(params);
    }

    public String getPefReport(String day) {
        YjyRecordListParams params = new YjyRecordListParams();
        params.yearMonth = day;
        return buildSignedBody(params);
    }

    public String getSymptomReport(String day) {
        SymptomReportParms params = new SymptomReportParms();
        params.yearMonth= day;
        return buildSignedBody(params);
    }

    public String getWhqReport(String day) {
        WHQParams params = new WHQParams();
        params.yearMonth = day;
        return buildSignedBody(params);
    }

    public String getDiaryRemark(String day) {
        DiaryRemarkParams params = new DiaryRemarkParams();
        params.yearMonth = day;
        return buildSignedBody(params);
    }

    public String getActReport(String day, String userId) {
        ActRecordListParmas params = new ActRecordListParmas();
        params.yearMonth = day;
        params.userId = userId;
        return buildSignedBody(params);
    }

    public String getSleepReport(String day) {
        SldRecordListParams params = new SldRecordListParams();
        params.yearMonth = day;
        return buildSignedBody(params);
    }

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

    public String deleteDeviceData(String deviceType) {
        DeleteDeviceDataParams params = new DeleteDeviceDataParams(deviceType);
        return buildSignedBody(params);
    }
}
