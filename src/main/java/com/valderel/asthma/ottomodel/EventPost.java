/*
 * Wraps the Otto Bus returned by SharedHolder.getSharedInstance, so callers can register
 * subscribers and post typed events through one helper. Most methods build a new event object,
 * copy their arguments into it through setters or a constructor, and post it. Otto then delivers
 * the event to the @Subscribe methods of objects registered on that same bus whose parameter type
 * matches. An object receives events only between busRegister and busUnregister. Each call creates
 * a new payload, but list and View arguments are passed by reference.
 */
package com.valderel.asthma.ottomodel;

import android.view.View;

import com.valderel.asthma.ble.SyncStatusHolder.ConnectState;
import com.valderel.asthma.ble.SyncStatusHolder.SyncState;
import com.valderel.asthma.beans.AutoSyncDevice;
import com.valderel.asthma.beans.SlidingTabData;
import com.valderel.asthma.util.SharedHolder;

import java.util.List;

/**
 * 事件发送类
 */
public class EventPost {

    /**
     * Fetched once, when each EventPost instance is constructed; posts reach only subscribers
     * registered on the Bus this call returns.
     */
    private com.squareup.otto.Bus mBus = SharedHolder.getSharedInstance();

    /**
     * 注册bus 事件监听
     */
    public void busRegister(Object obj) {
        // Until obj is registered here, its subscriber methods receive nothing; pair this with
        // busUnregister on the same object.
        mBus.register(obj);
    }

    /**
     * 取消bus 事件监听
     */
    public void busUnregister(Object obj) {
        // After this call, obj's subscriber methods stop receiving events posted through this bus.
        mBus.unregister(obj);
    }


    /**
     * Posts any object as it is; which subscribers run depends only on its runtime class.
     */
    public void postObject(Object o) {
        mBus.post(o);
    }

    /**
     * 发起分享
     */
    public void sharePost() {
        ShareOttoModel stubK = new ShareOttoModel();
        mBus.post(stubK);
    }

    /**
     * 发起视频点赞
     */
    public void videoLikePost() {
        LikeEvent stubL = new LikeEvent();
        mBus.post(stubL);
    }

    /**
     * 更新视频事件
     */
    public void updateVideoEvent() {
        VideoUploadOttoModel stubM = new VideoUploadOttoModel();
        mBus.post(stubM);
    }

    /**
     * Copies hour, minute and type into an AlarmSetTimeOtto without checks; for example (7, 30, 1)
     * posts an event whose getters return 7, 30 and 1.
     */
    public void postAlarmSetTimeEvent(int hour, int minute, int type) {
        AlarmSetTimeOtto otto = new AlarmSetTimeOtto();
        otto.setHourAlarm(hour);
        otto.setMinuteAlarm(minute);
        otto.setTypeAlarm(type);
        mBus.post(otto);
    }

    /**
     * Tags the connection state with its device type, so subscribers can ignore events for other
     * devices.
     */
    public void bleStatusUpdateEvent(ConnectState connectState, int devType) {
        BleConnectStatusOtto otto = new BleConnectStatusOtto();
        otto.setBleStatus(connectState);
        otto.setDevType(devType);
        mBus.post(otto);
    }

    public void devSyncStatusUpdateEvent(SyncState status, int num, int devType) {
        SyncStatusOtto otto = new SyncStatusOtto();
        otto.setSyncStatus(status);
        otto.setSyncNum(num);
        otto.setDevType(devType);
        mBus.post(otto);
    }

    public void postSyncSuccessEvent(boolean isSync) {
        SyncSuccessOtto otto = new SyncSuccessOtto();
        otto.setSyncSuccess(isSync);
        mBus.post(otto);
    }

    public void postHomeMenuResearchEvent(int score, int type, String answer) {
        HomeMenuRefreshOtto otto = new HomeMenuRefreshOtto();
        otto.setActScore(score);
        otto.setActType(type);
        otto.setAnswer(answer);
        mBus.post(otto);
    }

    public void postDelDeviceEvent(boolean delDev, int enterType,int devType) {
        DelDeviceOtto otto = new DelDeviceOtto();
        otto.setDelDevice(delDev);
        otto.setEnterType(enterType);
        otto.setDevType(devType);
        mBus.post(otto);
    }

    public void postGetNewMsg(int msgType) {
        GetNewMsgOtto otto = new GetNewMsgOtto();
        otto.setMsgType(msgType);
        mBus.post(otto);
    }

    public void postAllMsgEvent(int bbsMsgNum, int speakerNum, int videoCount) {
        MsgOttoModel otto = new MsgOttoModel();
        //设置社区消息数量
        otto.setBbsMsgNum(bbsMsgNum);
        // showVideo is set only for a positive count, so a videoCount of 0 or less leaves it at
        // its default false; for example, videoCount 3 posts showVideo true.
        if (videoCount > 0) {
            otto.setShowVideo(true);
        }
        mBus.post(otto);
    }

    /**
     * The list reference is stored, not copied, so subscribers see any later changes made to that
     * list.
     */
    public void autoSyncPost(List<AutoSyncDevice> list) {
        AutoSyncOtto autoSyncOtto = new AutoSyncOtto();
        autoSyncOtto.setList(list);
        mBus.post(autoSyncOtto);
    }

    public void newReplyClearEvent(){
        NewReplyClearOtto modelStubH = new NewReplyClearOtto();
        mBus.post(modelStubH);
    }

    public void postHBindDevMacEvent(String macStr,int enterType,int devType) {
        BindDevMacOttoModel otto = new BindDevMacOttoModel();
        otto.setMacStr(macStr);
        otto.setEnterType(enterType);
        otto.setDevType(devType);
        mBus.post(otto);
    }

    /**
     * 送出专家咨询成功
     */
    public void giftToDocSuccessEvent(){
        mBus.post(new DocGiftOttoModel());
    }

    public void consultReadEvent(String postId,String totalCount){
        ConsultReadOtto otto = new ConsultReadOtto();
        otto.setPostId(postId);
        otto.setTotalCount(totalCount);
        mBus.post(otto);
    }

    public void notPayOrderCountEvent(int devNum,int oneNum){
        NotPayOrderOtto otto = new NotPayOrderOtto();
        otto.setDevNotPayNum(devNum);
        otto.setOneNotPayNum(oneNum);
        mBus.post(otto);
    }

    /**
     * Packs the AM and PM alarm settings into one InitHcdAlarmOtto, so a subscriber gets both
     * halves in a single event; each setter writes its own field, so their order does not matter.
     */
    public void initHcdAlarm(int amHour, int amMinute,int amAlarmStatus,
                             int pmHour,int pmMinute,int pmAlarmStatus){
        InitHcdAlarmOtto otto = new InitHcdAlarmOtto();
        otto.setAmAlarmStatus(amAlarmStatus);
        otto.setAmHour(amHour);
        otto.setAmMinute(amMinute);

        otto.setPmAlarmStatus(pmAlarmStatus);
        otto.setPmHour(pmHour);
        otto.setPmMinute(pmMinute);
        mBus.post(otto);
    }

    public void deviceOrderControlEvent(String orderId, int mdStatus){
        MyDeviceOrderOtto otto = new MyDeviceOrderOtto();
        otto.setOrderId(orderId);
        otto.setMdStatus(mdStatus);
        mBus.post(otto);
    }

    public void initBalance(int balanceStatus){
        InitBalanceOtto otto = new InitBalanceOtto();
        otto.setBalanceStatus(balanceStatus);
        mBus.post(otto);
    }

    public void bleControlEvent(int controlType,int devType,boolean multiDev){
        BleControlOtto otto = new BleControlOtto();
        otto.setControlType(controlType);
        otto.setDevType(devType);
        otto.setMultiDevice(multiDev);
        mBus.post(otto);
    }

    /**
     * pefRef keeps double precision while fevRef stays a float, matching PefValueOtto's field
     * types.
     */
    public void setDefPefEvent(double pefRef,float fevRef){
        PefValueOtto otto = new PefValueOtto();
        otto.setPefValue(pefRef);
        otto.setFev1Value(fevRef);
        mBus.post(otto);
    }

    /**
     * Sends the View itself through the bus, so the receiver holds a reference to the same live
     * view object.
     */
    public void addResideIgnoreView(View view){
        AddResideIgnoreViewOtto otto = new AddResideIgnoreViewOtto();
        otto.setView(view);
        mBus.post(otto);
    }

    /**
     * currentTab is stored with the tab list as given and is not checked against the list's size.
     */
    public void recordTabSwitchEvent(int currentTab,List<SlidingTabData> list){
        SwitchEventOtto otto = new SwitchEventOtto();
        otto.setCurrentTab(currentTab);
        otto.setList(list);
        mBus.post(otto);
    }

    /**
     * The payload is filled through ReportSwitchDateOtto's constructor, with arguments in the
     * order date, device type, report type.
     */
    public void reportSwitchDate(String dateStr,int devType,int monitorReportType){
        ReportSwitchDateOtto otto = new ReportSwitchDateOtto(dateStr,devType,monitorReportType);
        mBus.post(otto);
    }

    /**
     * Arguments map to UpdateDiaryOtto's note, notePictures and originDiaryDate, in that order.
     */
    public void updateDiary(String note,String imagesStr,String originData){
        UpdateDiaryOtto otto = new UpdateDiaryOtto(note,imagesStr,originData);
        mBus.post(otto);
    }

    public void diaryEdit(String content,String imagePrint){
        DiaryEditOtto otto = new DiaryEditOtto(content,imagePrint);
        mBus.post(otto);
    }
}
