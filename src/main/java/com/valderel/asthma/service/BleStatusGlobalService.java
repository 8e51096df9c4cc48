/*
 * Runs a background Android service that syncs three kinds of Bluetooth LE device, keyed by type
 * 10, 30 and 40. For each one it scans, connects, sends setup commands, reads history records one
 * at a time, uploads them to the server and shows the result. Control requests arrive as Otto bus
 * events and BLE replies arrive through BleCallback. Scan start, connect, per-command and
 * 40-second connection timeouts, and result handling are funnelled through one Handler as messages
 * or delayed Runnables. After each change, connection and sync state are written into the shared
 * SyncStatusHolder and broadcast through EventPost. A queue of AutoSyncDevice entries lets several
 * devices sync one after another, with one combined overlay tip at the end.
 */
package com.valderel.asthma.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.squareup.otto.Subscribe;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.AutoSyncDevice;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.GetDeviceStatusData;
import com.valderel.asthma.beans.SyncDeviceData;
import com.valderel.asthma.ble.BleCommandManager;
import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.ble.BleServiceManager;
import com.valderel.asthma.ble.SyncDataParser;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.ble.listener.BleCallback;
import com.valderel.asthma.ble.listener.ReadyListener;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import com.valderel.asthma.ble.util.BleUtils;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.AutoSyncOtto;
import com.valderel.asthma.ottomodel.BleControlOtto;
import com.valderel.asthma.ottomodel.BleDisconnectOtto;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.ottomodel.InitBalanceOtto;
import com.valderel.asthma.ottomodel.InitHcdAlarmOtto;
import com.valderel.asthma.util.AppInfoUtil;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.JsonUtil;
import com.valderel.asthma.util.PrefsUtil;
import com.valderel.asthma.view.StatusOverlayManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Holds per-device caches (MAC, power, version, status) and a single set of sync counters shared
 * by whichever device type is current. The deviceType field decides which branch every per-type
 * dispatcher takes. The class implements BleCallback for connect, disconnect and data events, and
 * ReadyListener for the scanner's no-device signal.
 */
public class BleStatusGlobalService extends Service implements BleCallback, ReadyListener {

    private static final int MSG_START_SCAN = 1;              //开始扫描
    private static final int MSG_CONNECT_DEVICE = 4;          //连接设备
    private static final int MSG_BLE_SEND_TIME = 5;           //上传准纳器设备时间
    private static final int MSG_LINK_CLOSE = 6;              //蓝牙连接超时
    private static final int MSG_NET_SYNC_DATA = 7;           //历史数据上传服务器
    private static final int MSG_DOWNLOAD_SUCCESS = 8;        //同步成功
    private static final int MSG_DOWNLOAD_FAIL = 9;           //同步过程中断开
    private static final int MSG_NET_SYNC_FAIL = 16;          //同步失败，网络异常
    private static final int MSG_BLE_UNAVAILABLE = 17;        //蓝牙不可用
    private static final int MSG_COMMAND_TIMEOUT = 19;        //蓝牙指令发送超时
    private static final int MSG_TIP_TIME_OUT = 20;           //心跳检查浮窗
    private static final int MSG_LINK_FAIL_TOAST = 21;        //未扫描到指定设备

    private BleController bleScanner;                         //蓝牙扫描
    private SyncDataParser historyFilter;                 //历史数据解析
    private BleServiceManager bleConnection;              //蓝牙连接操作
    protected BleCommandManager commandManager;           //蓝牙指令模块
    private SyncStatusHolder syncController;              //设备同步状态监听 控制

    private SyncStatusHolder.HcySyncState hcyMode;            //峰速仪同步状态

    private String hcdMac = "";                               //mac 地址
    private String hcyMac = "";
    private String hcwMac = "";
    private int deviceType;                                   //设备类型
    /**
     * When true, onSyncResult advances the autoSyncDevices queue instead of showing a
     * single-device tip. Set from BleControlOtto and forced true by autoSyncEvent.
     */
    private boolean multiDevice = false;                      //是否多设备同步
    /**
     * Set from the count reply and compared with each record's index to detect the last record. A
     * value of zero means there is nothing to delete on the device after upload. clearRecords
     * resets it.
     */
    private int historySum;                                   //历史总条数
    /**
     * Set when the final record triggers upload. It is cleared only by MSG_DOWNLOAD_SUCCESS and
     * MSG_NET_SYNC_FAIL, so a repeat of the final packet before then is dropped.
     */
    private boolean lastRecordSent = false;                   //最后一条历史数据是否发送过
    private long historyTimestamp = 0L;                       //准纳器返回的时间戳
    private int sensorStatus = 0;                             //准纳器的校准状态值
    private int alarmSoundFlag = 0;                           //准纳器的声音标志
    /**
     * -1 disconnect, 0 auto connect, 1 manual sync, as dispatched in bleControlByType. The value 2
     * makes onDataReceived skip type 10 data and sends onComplete down its NO_SYNC branch.
     */
    private int controlType = -1;                             //蓝牙控制类型
    /**
     * Position in autoSyncDevices of the entry being synced. Advanced in onSyncResult and reset to
     * 0 after the last entry.
     */
    private int autoSyncIndex = 0;                             //自动同步 当前设备序号
    /**
     * Counts retries made in onComplete while CONNECTING. Reset to 0 by the success, fail, network
     * fail, link close and no-device messages.
     */
    private int reconnectCount = 0;                             //同步时掉线重连次数
    private final int maxReconnectTimes = 3;                  //尝试重新连接3次

    /**
     * Raw reply packets in arrival order. uploadRecords parses the list for the current type, and
     * clearRecords empties all three lists.
     */
    private List<byte[]> hcdRecords = new ArrayList<>();            //收到的历史记录（准纳器上传时使用）
    private List<byte[]> hcyRecords = new ArrayList<>();            //峰速仪数据同步记录
    private List<byte[]> hcwRecords = new ArrayList<>();            //雾化器同步记录


    private SyncStatusHolder.ConnectState bleStatus;           //蓝牙连接状态
    private SyncStatusHolder.SyncState syncStatus;             //同步状态
    private GetDeviceStatusData hcdStatus;                  //准纳器的基本信息缓存
    private GetDeviceStatusData hcyStatus;                  //峰速仪的基本信息缓存
    private GetDeviceStatusData hcwStatus;                  //雾化器的基本信息缓存
    private UserInfoDbModel userInfo;
    /**
     * Stays -1 when no user is stored. sendHcyInitCommands skips the range command unless this is
     * positive.
     */
    private int targetHeartRate = -1;                         //由用户信息计算的目标值 （设置峰速仪区间时使用）


    private int hcdPower = 0;                                 //准纳器电量
    private int hcyPower = 0;                                 //峰速仪电量
    private int hcwPower = 0;                                 //雾化器电量
    private int hcdVersion = -1;                              //准纳器版本号
    private int hcyVersion = -1;                              //峰速仪版本号
    private int hcwVersion = -1;                              //雾化器版本号

    /**
     * Replaced wholesale by autoSyncEvent. Each entry's syncStatus is overwritten with 0 or 1 as
     * its sync ends.
     */
    private List<AutoSyncDevice> autoSyncDevices = new ArrayList<>();  //待自动同步设备队列
    private final int syncTimeoutMs = 1000 * 40;    //连接超时 40秒
    private EventPost eventPost;                              //ottoEvent 实例
    private StatusOverlayManager overlayToast;                     //悬浮框toast

    /**
     * Returns null, so clients cannot bind. The service is driven by start commands and bus
     * events.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        eventPost = new EventPost();
        // Registers with the bus so the @Subscribe methods below receive control events. Those
        // methods use objects created in init(), which runs from onStartCommand.
        eventPost.busRegister(this);
        // Starts the 200 ms heartbeat loop that hides the overlay while the app is in the
        // background. onDestroy removes it.
        handler.post(heartbeatTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventPost != null) {
            eventPost.busUnregister(this);
        }
        // bleConnection is only created when init() finds BLE support, hence the null check.
        if (bleConnection != null) {
            bleConnection.release();
        }
        handler.removeCallbacks(heartbeatTask);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start request. Each start rebuilds the status caches, resets state to
        // DISCONNECT/NO_SYNC and installs fresh scanner callbacks.
        init();
        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void init() {
        // New status holders, so values read from devices before this start are dropped.
        hcdStatus = new GetDeviceStatusData();
        hcyStatus = new GetDeviceStatusData();
        hcwStatus = new GetDeviceStatusData();

        // The first stored user profile, if any, is fed to CommonUtils.calculatePef. The truncated
        // result sets the range in sendHcyInitCommands.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        if (userInfo != null) {
            targetHeartRate = (int) CommonUtils.calculatePef(userInfo.getGender(), userInfo.getAge(), userInfo.getHeight(), userInfo.getWeight());
        }
        syncController = SyncStatusHolder.getInstance(this);
        historyFilter = SyncDataParser.getInstance(this);
        commandManager = BleCommandManager.getInstance(this);
        overlayToast = new StatusOverlayManager(getApplicationContext());

        //初始化蓝牙连接状态
        bleStatus = SyncStatusHolder.ConnectState.DISCONNECT;
        syncStatus = SyncStatusHolder.SyncState.NO_SYNC;
        // Broadcasts the reset state so listeners start from DISCONNECT/NO_SYNC. deviceType is
        // whatever the last control event set, or 0 before any.
        updateStatus(bleStatus, syncStatus, deviceType);
        bleScanner = new BleController(getApplicationContext());
        /** 蓝牙初始化 */
        if (bleScanner.isBleSupported()) {
            bleConnection = BleServiceManager.getInstance(getApplicationContext());
            // Routes connect, disconnect and data callbacks to this service.
            bleConnection.setListener((BleCallback) this);
            bleScanner.setCallback(this);
            // Each accepted result stops the scan and leads to one MSG_CONNECT_DEVICE for the
            // current deviceType.
            bleScanner.setScanCallback(new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    String bleName = result.getDevice().getName();
                    int deviceRssi = result.getRssi();

                    // A result is accepted only if the device has a name,
                    // SyncStatusHolder.matchesPrefix accepts that name for the current deviceType,
                    // and RSSI is at least -85 dBm. For example, -90 is ignored and -80 passes.
                    if (!TextUtils.isEmpty(bleName)
                            && syncController.matchesPrefix(bleName, deviceType)
                            && deviceRssi >= -85) {
                        if (deviceType == 10) {
                            // Type 10 stores its address in syncController before the empty check.
                            // uploadRecords, reportBleLog and MSG_BLE_SEND_TIME later read it from
                            // there.
                            hcdMac = result.getDevice().getAddress();
                            syncController.setMac(hcdMac);
                            if (TextUtils.isEmpty(hcdMac)) {
                                return;
                            }
                            Logger.d("准纳器 扫描连接设备 ：" + result.getDevice().getName() + " rssi is " + deviceRssi + " mac地址 " + hcdMac);
                            // Stops scanning first, then connects 100 ms later through the
                            // handler, so connectDevice runs from the message loop after stopScan.
                            bleScanner.stopScan();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(MSG_CONNECT_DEVICE);
                                }
                            }, 100);
                        } else if (deviceType == 30) {
                            // Type 30 keeps its own MAC field, which connectDevice, uploadRecords
                            // and reportBleLog read directly.
                            hcyMac = result.getDevice().getAddress();
                            if (TextUtils.isEmpty(hcyMac)) {
                                return;
                            }
                            Logger.d("峰速仪 扫描连接设备 ：" + result.getDevice().getName() + " rssi is " + deviceRssi + " mac 地址 " + hcyMac);
                            syncController.setMac(hcyMac);
                            bleScanner.stopScan();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(MSG_CONNECT_DEVICE);
                                }
                            }, 100);
                        } else if (deviceType == 40) {
                            // Type 40 connects with hcwMac, which uploadRecords and reportBleLog
                            // also read.
                            hcwMac = result.getDevice().getAddress();
                            if (TextUtils.isEmpty(hcwMac)) {
                                return;
                            }
                            Logger.d("雾化器 扫描连接设备 ：" + result.getDevice().getName() + " rssi is " + deviceRssi + " mac 地址 " + hcwMac);
                            bleScanner.stopScan();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(MSG_CONNECT_DEVICE);
                                }
                            }, 100);

                        }
                    }
                }

                // Batch results are not used; matching happens per result in onScanResult.
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);

                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Logger.d("扫描失败----- " + errorCode);
                }
            });


        }

    }

    //蓝牙读取的数据回调
    @Override
    public void onDataReceived(int deviceType, byte[] value) {

        // Null notifications are ignored. Every parser reads the reply code from byte 2 and its
        // data from byte 3 onward.
        if (value == null) return;
        switch (deviceType) {
            case 10:
                // Type 10 data is dropped while controlType is 2.
                if (controlType != 2) {
                    Logger.d("准纳器 bytes is " + BleUtils.bytesToHex(value));
                    parseHcdData(value);
                }
                break;
            case 30:
                Logger.d("峰速仪 bytes is " + BleUtils.bytesToHex(value));
                parseHcyData(value);
                break;
            case 40:
                Logger.d("雾化器 bytes is " + BleUtils.bytesToHex(value));
                parseHcwData(value);
                break;
        }
    }

    /** 准纳器 返回数据处理 */
    private void parseHcdData(byte[] bytes) {

        // Each byte is formatted with %02X and then parsed as base 16, which gives its unsigned
        // value. For example, byte 0xF0 becomes "F0" and then 240 rather than -16.
        int code = Integer.parseInt(String.format("%02X", bytes[2]), 16);
        switch (code) {
            case 0x11:   //版本号、校准状态及声音状态
                try {
                    hcdVersion = Integer.parseInt(String.format("%02X", bytes[3]), 16);

                    hcdStatus.deviceVersion = String.valueOf(hcdVersion);
                    Logger.d("hcd devVersion is " + hcdVersion);

                    // Shorter packets carry only the version. At 16 bytes or more, bytes 14 and 15
                    // also hold the sensor state and the sound flag.
                    if (bytes.length >= 16) {   //此包中 含有 校准状态 和 声音状态
                        sensorStatus = Integer.parseInt(String.format("%02X", bytes[14]), 16);
                        alarmSoundFlag = Integer.parseInt(String.format("%02X", bytes[15]), 16);

                        hcdStatus.sensorStatus = String.valueOf(sensorStatus);
                        hcdStatus.alarmSoundFlag = String.valueOf(alarmSoundFlag);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0x18:  //查询电量

                try {
                    // The reported byte is doubled: 0x32 gives 50, which becomes 100.
                    hcdPower = Integer.parseInt(String.format("%02X", bytes[3]), 16) * 2;
                    hcdStatus.power = String.valueOf(hcdPower);
                    Logger.d("hcy power is " + hcdPower);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 0x17:  //查询早晚闹钟提醒
                try {
                    int amRemindState = Integer.parseInt(String.format("%02X", bytes[3]), 16);
                    int amHour = Integer.parseInt(String.format("%02X", bytes[4]), 16);
                    int amMin = Integer.parseInt(String.format("%02X", bytes[5]), 16);
                    int pmRemindState = Integer.parseInt(String.format("%02X", bytes[6]), 16);
                    int pmHour = Integer.parseInt(String.format("%02X", bytes[7]), 16);
                    int pmMin = Integer.parseInt(String.format("%02X", bytes[8]), 16);

                    // Pads hour and minute to two digits: hour 7 and minute 5 give "07:05", while
                    // 14 and 30 give "14:30".
                    hcdStatus.dayClock = (amHour < 10 ? (("0") + amHour) : amHour) + ":" + (amMin < 10 ? (("0") + amMin) : amMin);
                    hcdStatus.nightClock = (pmHour < 10 ? (("0") + pmHour) : pmHour) + ":" + (pmMin < 10 ? (("0") + pmMin) : pmMin);
                    hcdStatus.dayClockStatus = String.valueOf(amRemindState);
                    hcdStatus.nightClockStatus = String.valueOf(pmRemindState);
                    // deviceTime records when the phone read the status, not the device's own
                    // clock.
                    hcdStatus.deviceTime = String.valueOf(System.currentTimeMillis());

                    // This reply is where type 10 status is cached under hcdInfoCache and
                    // uploaded. Version, power and sensor values read by earlier replies are
                    // carried along in hcdStatus.
                    String basicDataCache = JsonUtil.getInstance(BleStatusGlobalService.this).toJson(hcdStatus);
                    Logger.d("准纳器 基础信息缓存 ------ " + basicDataCache);
                    PrefsUtil.put(this, "hcdInfoCache", basicDataCache);
                    uploadDeviceStatus(hcdStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 0x19:   //设备时间
                // The raw packet travels in msg.obj to MSG_BLE_SEND_TIME, which encodes it and
                // posts it to the server.
                handler.sendMessage(handler.obtainMessage(MSG_BLE_SEND_TIME, bytes));
                break;
            case 0x15:  //查询历史总条数
                // The count reply arrived, so the 2 s command countdown started with the request
                // is cancelled.
                handler.removeCallbacks(syncCountdownTask);

                try {
                    // A single byte, so the count is at most 255 records.
                    historySum = Integer.parseInt(String.format("%02X", bytes[3]), 16);
                    Logger.d("准纳器 历史总条数 " + historySum);
                    if (bytes.length >= 8) {   //此包中 含有 时间戳
                        // Bytes 4 to 7 form one big-endian unsigned value. For example, 00 01 02
                        // 03 gives "00010203", which is 66051.
                        historyTimestamp = Long.parseLong(new StringBuffer()
                                .append(String.format("%02X", bytes[4]))
                                .append(String.format("%02X", bytes[5]))
                                .append(String.format("%02X", bytes[6]))
                                .append(String.format("%02X", bytes[7])).toString(), 16);

                    }
                } catch (Exception e) {
                    // A malformed packet counts as zero records, so the flow goes straight to
                    // upload.
                    historySum = 0;
                    reportBleLog("获取历史条数指令异常");

                }

                // Starts the one-record-per-round-trip loop at index 1. With no records the upload
                // still runs once, so power and version still reach the server.
                if (historySum > 0) { //有历史数据 查询数据
                    requestHistoryRecord(1);
                } else {     //没有历史数据 直接上传服务器

                    handler.sendEmptyMessage(MSG_NET_SYNC_DATA);
                }
                break;
            case 0x1A:  //查询历史数据
                handler.removeCallbacks(syncCountdownTask);
                // Record indexes are 1-based, and an index equal to historySum ends the download;
                // otherwise the next index is requested. With historySum 3, requests go 1, 2, 3
                // and the third reply triggers upload.
                int item = Integer.parseInt(String.format("%02X", bytes[3]), 16);
                Logger.d("准纳器 第 " + item + " 条历史数据入库 " + "历史总条数 " + historySum);
                hcdRecords.add(bytes);
                if (item == historySum) {
                    // The flag stays set until success or a network failure is handled, so a
                    // repeated final packet returns here without a second upload.
                    if (lastRecordSent) { //防止重复发送
                        reportBleLog("准纳器 最后一条数据重复提交");
                        return;
                    }
                    lastRecordSent = true;
                    handler.sendEmptyMessage(MSG_NET_SYNC_DATA);
                } else {
                    requestHistoryRecord(item + 1);
                }
                break;
            case 0x1D:  //删除历史数据
                Logger.d("准纳器 删除历史数据成功----");
                break;

        }
    }


    /** 峰速仪返回数据处理 */
    private void parseHcyData(byte[] bytes) {

        // Same byte decoding as parseHcdData. Type 30 uses two-byte counts and indexes.
        int code = Integer.parseInt(String.format("%02X", bytes[2]), 16);
        switch (code) {
            // Both codes carry the version in byte 3, which is also handed to syncController.
            case 0x31:       //版本号
            case 0x3B:
                try {
                    hcyVersion = Integer.parseInt(String.format("%02X", bytes[3]), 16);
                    Logger.d("hcyVersion is " + hcyVersion);
                    hcyStatus.deviceVersion = String.valueOf(hcyVersion);
                    syncController.setHcyVersion(hcyVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 0x37:      //查询电量
                try {
                    // Power is the byte doubled. For type 30 this reply is where the status is
                    // cached under hcyInfoCache and uploaded.
                    hcyPower = Integer.parseInt(String.format("%02X", bytes[3]), 16) * 2;
                    hcyStatus.power = String.valueOf(hcyPower);
                    Logger.d("hcy power is " + hcyPower);
                    hcyStatus.deviceTime = String.valueOf(System.currentTimeMillis());
                    String basicDataCache = JsonUtil.getInstance(this).toJson(hcyStatus);
                    Logger.d("峰速仪 基础信息缓存 ------ " + basicDataCache);
                    PrefsUtil.put(this, "hcyInfoCache", basicDataCache);
                    uploadDeviceStatus(hcyStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0x38:     //查询历史总数
                handler.removeCallbacks(syncCountdownTask);

                try {
                    // Two bytes, high then low: 01 2C becomes "012C", which is 300.
                    String hisSum1 = String.format("%02X", bytes[3]);
                    String hisSum2 = String.format("%02X", bytes[4]);
                    String hisSum3 = hisSum1 + hisSum2;  //解析第 4位 第 5位 数据
                    historySum = Integer.parseInt(hisSum3, 16);
                    Logger.d("峰速仪 总历史条数 -------- hisSumH " + hisSum1 + " hisSumL " + hisSum2 + " historySum is " + historySum);
                } catch (Exception e) {
                    historySum = 0;
                    reportBleLog("获取历史条数指令异常");
                }
                // Zero or a parse failure skips the record loop and uploads at once.
                if (historySum <= 0) {

                    handler.sendEmptyMessage(MSG_NET_SYNC_DATA);
                } else {
                    requestHistoryRecord(1);
                }
                break;
            case 0x3A:   //查询历史数据
                handler.removeCallbacks(syncCountdownTask);
                hcyRecords.add(bytes);
                // Two-byte index built the same way as the count, then compared with historySum to
                // detect the last record.
                int hisItem = Integer.parseInt(String.format("%02X", bytes[3]) + String.format("%02X", bytes[4]), 16);
                Logger.d("峰速仪 第 " + hisItem + " 条历史数据入库 " + "历史总条数 " + historySum);
                hcdRecords.add(bytes);
                if (hisItem == historySum) {
                    if (lastRecordSent) { //防止重复发送
                        reportBleLog("峰速仪 最后一条数据重复提交");
                        return;
                    }
                    lastRecordSent = true;
                    handler.sendEmptyMessage(MSG_NET_SYNC_DATA);
                } else {
                    requestHistoryRecord(hisItem + 1);
                }
                break;
            case 0x39:  //删除历史数据成功
                Logger.d("峰速仪 删除历史数据成功----");
                break;
            // Code 0x00 is only logged; no state changes.
            case 0x00:
                Logger.d("指令异常======= ");
                break;
        }

    }

    /** 雾化器返回数据处理 */
    private void parseHcwData(byte[] bytes) {

        int index;
        // Same byte decoding as parseHcdData. Counts and indexes take two bytes.
        int code = Integer.parseInt(String.format("%02X", bytes[2]), 16);
        switch (code) {
            case 0x51:       //版本号
                Logger.d("雾化器时间：" + BleUtils.bytesToHex(bytes));
                try {
                    hcwVersion = Integer.parseInt(String.format("%02X", bytes[3]), 16);
                    hcwStatus.deviceVersion = String.valueOf(hcwVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 0x57:     //查询历史总数
                handler.removeCallbacks(syncCountdownTask);

                try {
                    // High byte 3 and low byte 4: 00 0A gives 10 records.
                    historySum = Integer.parseInt(String.format("%02X", bytes[3])
                            + String.format("%02X", bytes[4]), 16);
                    Logger.d("雾化器 历史总条数 " + historySum);
                } catch (Exception e) {
                    historySum = 0;
                    reportBleLog("获取历史条数指令异常");

                }
                if (historySum <= 0) {

                    handler.sendEmptyMessage(MSG_NET_SYNC_DATA);
                } else {
                    // Status is cached under whqInfoCache only when records exist. hcwStatus is
                    // not passed to uploadDeviceStatus anywhere in this service.
                    requestHistoryRecord(1);
                    hcwStatus.deviceTime = String.valueOf(System.currentTimeMillis());
                    String basicDataCache = JsonUtil.getInstance(this).toJson(hcwStatus);
                    Logger.d("雾化器 基础信息缓存 ------ " + basicDataCache);
                    PrefsUtil.put(this, "whqInfoCache", basicDataCache);
                }
                break;
            case 0x59:   //查询历史数据
                handler.removeCallbacks(syncCountdownTask);
                hcwRecords.add(bytes);
                // Two-byte record index, compared with historySum to detect the last record.
                index = Integer.parseInt(String.format("%02X", bytes[3]) + String.format("%02X", bytes[4]), 16);
                Logger.d("雾化器 第 " + index + " 条历史数据入库 " + "历史总条数 " + historySum);
                hcdRecords.add(bytes);
                if (index == historySum) {
                    if (lastRecordSent) { //防止重复发送
                        reportBleLog("雾化器 最后一条数据重复提交");
                        return;
                    }
                    lastRecordSent = true;

                    handler.sendEmptyMessage(MSG_NET_SYNC_DATA);
                } else {
                    requestHistoryRecord(index + 1);
                }
                break;
            case 0x58:
                Logger.d("雾化器 删除历史数据成功----");
                break;
        }

    }


    //连接成功
    @Override
    public void onProgress(int type) {
        // Link is up: marking it CONNECT also stops onComplete from treating a later drop as a
        // retryable connect failure. The init commands are then queued.
        bleStatus = SyncStatusHolder.ConnectState.CONNECT;
        syncController.setConnectState(bleStatus);
        eventPost.bleStatusUpdateEvent(bleStatus, type);
        sendInitCommands();

    }

    //连接断开
    @Override
    public void onComplete(int type) {
        Logger.d("蓝牙断开-----" + type + " mBleStatus is " + bleStatus + " mSyncStatus " + syncStatus + " mControlType is " + controlType);
        // The link event settled the pending connect, so the 40 s connect timeout is dropped
        // before deciding what to do next.
        handler.removeCallbacks(syncTimeoutTask);
        // Retries only while still CONNECTING (the link dropped before onProgress), Bluetooth is
        // on and fewer than 3 retries were made. Each retry re-arms the 40 s timeout. Drops one to
        // three retry with counts 1, 2, 3; the fourth falls through and logs the failure.
        if (bleStatus == SyncStatusHolder.ConnectState.CONNECTING
                && bleScanner.isBluetoothEnabled()
                && reconnectCount < maxReconnectTimes) {
            reconnectCount++;
            startConnectTimeout();
            handler.sendEmptyMessage(MSG_CONNECT_DEVICE);
            reportBleLog("设备连接时断开 第( " + reconnectCount + " )次重连");
            Logger.d("自动重连中------");
            return;
        } else if (reconnectCount >= maxReconnectTimes) {
            reportBleLog("设备连接时断开 (" + maxReconnectTimes + ")次重连失败");
        }
        // No retry, so DISCONNECT is stored and broadcast.
        bleStatus = SyncStatusHolder.ConnectState.DISCONNECT;
        syncController.setConnectState(bleStatus);
        eventPost.bleStatusUpdateEvent(bleStatus, type);
        // A drop during SYNCING, unless controlType is 2, becomes a failed sync through
        // MSG_DOWNLOAD_FAIL. Any other drop, including the one after a finished sync, just resets
        // the state to NO_SYNC.
        if (controlType == 2 || syncStatus != SyncStatusHolder.SyncState.SYNCING) {
            syncStatus = SyncStatusHolder.SyncState.NO_SYNC;
            syncController.setSyncState(syncStatus);
            eventPost.devSyncStatusUpdateEvent(syncStatus, 0, type);
        } else {
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);

        }
    }

    /**
     * Ignored here. A stalled connect or command still ends through syncTimeoutTask or
     * syncCountdownTask.
     */
    @Override
    public void onError(int type) {

    }

    @Override
    public void onStateChanged(int type) {

    }

    //未扫描到指定设备
    @Override
    public void onReady() {
        // The scan ended without a match. Cancelling the 40 s timeout stops MSG_LINK_CLOSE from
        // also firing; SYNC_NO_DEV is then reported through MSG_LINK_FAIL_TOAST.
        handler.removeCallbacks(syncTimeoutTask);
        handler.sendEmptyMessage(MSG_LINK_FAIL_TOAST);
    }


    /**
     * 处理蓝牙控制操作
     */
    private void bleControlByType(int controlType, int deviceType) {
        // Dispatch and broadcasts use the field this.deviceType.
        Logger.d("bleControlByType is " + controlType);
        switch (controlType) {
            case -1:      //断开蓝牙
                // Disconnect is requested only when CONNECT, but state is reset and broadcast
                // either way, so a pending CONNECTING also shows as DISCONNECT.
                if (!bleScanner.isBleSupported()) {
                    return;
                }
                if (bleStatus == SyncStatusHolder.ConnectState.CONNECT) {
                    bleConnection.disconnect();
                }
                bleStatus = SyncStatusHolder.ConnectState.DISCONNECT;
                syncStatus = SyncStatusHolder.SyncState.NO_SYNC;
                hcyMode = SyncStatusHolder.HcySyncState.NO_SYNC_HCY;
                updateStatus(bleStatus, syncStatus, this.deviceType);
                break;
            case 0:      //自动连接
                // Without BLE or with Bluetooth off, nothing is scanned. MSG_BLE_UNAVAILABLE hides
                // the overlay and rebroadcasts the current sync state.
                if (!bleScanner.isBleSupported() || !bleScanner.isBluetoothEnabled()) {
                    handler.sendEmptyMessage(MSG_BLE_UNAVAILABLE);
                    return;
                }

                bleStatus = SyncStatusHolder.ConnectState.CONNECTING;
                syncStatus = SyncStatusHolder.SyncState.SYNCING;
                updateStatus(bleStatus, syncStatus, this.deviceType);
                // The connect timeout is armed here and again in MSG_START_SCAN. removeCallbacks
                // on syncTimeoutTask clears both pending copies.
                startConnectTimeout();
                Logger.d("自动同步 ------- " + bleStatus);
                handler.sendEmptyMessage(MSG_START_SCAN);

                break;
            case 1:    //手动连接
                Logger.d("手动同步--------mBleStatus is " + bleStatus + " mSyncStatus " + syncStatus + " deviceType " + this.deviceType);
                syncStatus = SyncStatusHolder.SyncState.SYNCING;

                // Already connected: setup is skipped and the history count is requested directly,
                // with the 2 s reply countdown armed first.
                if (bleStatus == SyncStatusHolder.ConnectState.CONNECT) {
                    startCommandTimeout();
                    if (this.deviceType == 10) {
                        bleConnection.writeData(commandManager.getConfigCommands().buildSync());
                    } else if (this.deviceType == 30) {
                        bleConnection.writeData(commandManager.getDeviceCommands().buildRead());
                    } else if (this.deviceType == 40) {
                        bleConnection.writeData(commandManager.getTimeCommands().buildSync());
                    } else {
                        //此处是验证未知设备类型的 情况
                        Logger.w("获取设备历史总条数 未知设备类型 " + this.deviceType);
                    }
                } else if (bleStatus == SyncStatusHolder.ConnectState.DISCONNECT) {
                    // Disconnected: scan and connect. onProgress then sends the full init sequence
                    // because controlType is 1.
                    startConnectTimeout();
                    bleStatus = SyncStatusHolder.ConnectState.CONNECTING;
                    syncController.setConnectState(bleStatus);
                    eventPost.bleStatusUpdateEvent(bleStatus, this.deviceType);
                    handler.sendEmptyMessage(MSG_START_SCAN);
                }
                // SYNCING is stored and broadcast whatever the connect state. While CONNECTING,
                // nothing else is sent.
                syncController.setSyncState(syncStatus);
                eventPost.devSyncStatusUpdateEvent(syncStatus, 0, deviceType);
                break;
            default:
                break;
        }
    }

    /**
     * Stores both states in SyncStatusHolder first, then broadcasts them, with 0 as the
     * synced-count argument.
     */
    private void updateStatus(SyncStatusHolder.ConnectState connectState, SyncStatusHolder.SyncState syncState, int type) {
        syncController.setConnectState(connectState);
        syncController.setSyncState(syncState);
        eventPost.bleStatusUpdateEvent(connectState, type);
        eventPost.devSyncStatusUpdateEvent(syncState, 0, type);
    }

    /**
     * Sends five writes 100 ms apart, starting 200 ms after connect, so they go out one at a time
     * in a fixed order. Only the last arms the 2 s countdown; its history-count reply (code 0x15)
     * is what cancels it.
     */
    private void sendHcdInitCommands() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.writeData(commandManager.getConfigCommands().buildRead());
            }
        }, 200);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.writeData(commandManager.getConfigCommands().buildStatusQuery());
            }
        }, 300);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.writeData(commandManager.getConfigCommands().buildReset());
            }
        }, 400);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.writeData(commandManager.getConfigCommands().buildDateTime());
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCommandTimeout();
                bleConnection.writeData(commandManager.getConfigCommands().buildSync());
            }
        }, 600);

    }

    /**
     * Zeroes historySum as well as the three record lists. MSG_DOWNLOAD_SUCCESS reads the count
     * before calling this.
     */
    private void clearRecords() {
        historySum = 0;
        if (hcdRecords.size() > 0) {
            hcdRecords.clear();
        }
        if (hcyRecords.size() > 0) {
            hcyRecords.clear();
        }
        if (hcwRecords.size() > 0) {
            hcwRecords.clear();
        }
    }

    //数据上传到服务器
    private void uploadRecords(int type) {
        // Parses the raw packets for the type and starts the chained upload at index 0. Colons are
        // stripped from the MAC, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; an empty or
        // colon-free MAC is sent as an empty string.
        if (type == 10) {
            List<String[]> parseRecords = historyFilter.parseRecords(hcdRecords, deviceType);
            int parseRecordSum = parseRecords.size();
            String netSyncMac = "";
            String sMac = syncController.getMac();
            if (!TextUtils.isEmpty(sMac) && sMac.contains(":")) {
                netSyncMac = sMac.replace(":", "");
            }
            // With nothing parsed the chain still runs once, with a null list and sum 1. The
            // record fields keep their defaults, while power, version and, for type 10, the
            // timestamp and calibration state are still sent.
            if (parseRecordSum <= 0) {
                uploadHcdRecords(null, netSyncMac, 0, 1, String.valueOf(hcdPower), String.valueOf(hcdVersion), historyTimestamp, sensorStatus);

            } else {
                uploadHcdRecords(parseRecords, netSyncMac, 0, parseRecordSum, String.valueOf(hcdPower), String.valueOf(hcdVersion), historyTimestamp, sensorStatus);
            }
        } else if (type == 30) {
            List<String[]> parseRecords = historyFilter.parseRecords(hcyRecords, deviceType);
            int parseRecordSum = parseRecords.size();
            String netSyncMac = "";
            if (!TextUtils.isEmpty(hcyMac) && hcyMac.contains(":")) {
                netSyncMac = hcyMac.replace(":", "");
            }
            if (parseRecordSum <= 0) {
                uploadHcyRecords(null, netSyncMac, 0, 1, String.valueOf(hcyPower), String.valueOf(hcyVersion));

            } else {
                uploadHcyRecords(parseRecords, netSyncMac, 0, parseRecordSum, String.valueOf(hcyPower), String.valueOf(hcyVersion));
            }
        } else if (type == 40) {
            List<String[]> parseRecords = historyFilter.parseRecords(hcwRecords, deviceType);
            int parseRecordSum = parseRecords.size();
            String netSyncMac = "";
            if (!TextUtils.isDigitsOnly(hcwMac) && hcwMac.contains(":")) {
                netSyncMac = hcwMac.replace(":", "");
            }
            if (parseRecordSum <= 0) {
                uploadHcwRecords(null, netSyncMac, 0, 1, String.valueOf(hcwPower), String.valueOf(hcwVersion));

            } else {
                uploadHcwRecords(parseRecords, netSyncMac, 0, parseRecordSum, String.valueOf(hcwPower), String.valueOf(hcwVersion));
            }

        }
    }

    /**
     * Posts a status snapshot and ignores the result. annual comes from prefs key hcdSync for type
     * 10 and hcySync otherwise, defaulting to 1. Sensor and sound values are sent only when
     * CommonUtils.parseInt reads them as 0 or more; otherwise empty strings are sent.
     */
    private void uploadDeviceStatus(GetDeviceStatusData statusData) {
        int annual = (Integer) PrefsUtil.get(this, deviceType == 10 ? "hcdSync" : "hcySync", 1);
        String sensorStatus = CommonUtils.parseInt(statusData.sensorStatus) >= 0 ? statusData.sensorStatus : "";
        String alarmSoundFlag = CommonUtils.parseInt(statusData.alarmSoundFlag) >= 0 ? statusData.alarmSoundFlag : "";
        ApiClient.getInstance(this).syncDeviceStatus(String.valueOf(deviceType), statusData.power, statusData.deviceVersion, statusData.deviceTime,
                String.valueOf(annual), statusData.dayClock, statusData.nightClock, statusData.dayClockStatus,
                statusData.nightClockStatus, sensorStatus, alarmSoundFlag,
                new Callback<CommonData>() {
                    @Override
                    public void onResponse(Call<CommonData> call, Response<CommonData> response) {
                    }

                    @Override
                    public void onFailure(Call<CommonData> call, Throwable t) {

                    }
                });
    }

    /**
     * Sends the encoded device-time packet through the submitError endpoint, together with the
     * phone time and a dev_-prefixed MAC. The response is ignored.
     */
    private void postDeviceTime(String syncTime, String devId, String deviceInfo) {
        ApiClient.getInstance(this).submitError(syncTime, devId, deviceInfo, new Callback<CommonData>() {
            @Override
            public void onResponse(Call<CommonData> call, Response<CommonData> response) {
            }

            @Override
            public void onFailure(Call<CommonData> call, Throwable t) {

            }
        });
    }

    //服务器同步准纳器数据
    private void uploadHcdRecords(final List<String[]> parseRecords, final String deviceNum, final int start, final int sum, final String power, final String version, final long hcdLastTimestamp, final int calibrationFlag) {

        // Uploads one parsed record per request and recurses from the success callback, so records
        // go strictly in order with one request in flight. Three records give calls with start 0,
        // 1 and 2, and the third reply sends MSG_DOWNLOAD_SUCCESS with the server's succNum. Any
        // unsuccessful response, non-zero errorCode or transport failure ends the chain with
        // MSG_NET_SYNC_FAIL.
        String count = "0", am = "0", pm = "0", timestamp = "", flag = "", device = "";
        // Fields are positions 0 to 5 of the parsed array. If the array is shorter, the fields
        // after the failing index keep their defaults and the exception is only printed.
        if (parseRecords != null && !parseRecords.isEmpty() && start < parseRecords.size()) {
            try {
                count = parseRecords.get(start)[0];
                am = parseRecords.get(start)[1];
                pm = parseRecords.get(start)[2];
                timestamp = parseRecords.get(start)[3];
                flag = parseRecords.get(start)[4];
                device = parseRecords.get(start)[5];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ApiClient.getInstance(this).syncSldDiary(count, am, pm, timestamp, flag, device, deviceNum, power, version, String.valueOf(hcdLastTimestamp), String.valueOf(calibrationFlag),
                new Callback<SyncDeviceData>() {
                    @Override
                    public void onResponse(Call<SyncDeviceData> call, Response<SyncDeviceData> response) {
                        if (response.isSuccessful()) {
                            SyncDeviceData res = response.body();
                            if (CommonUtils.parseInt(res.errorCode) == 0) {
                                if (start + 1 < sum) {
                                    uploadHcdRecords(parseRecords, deviceNum, start + 1, sum, power, version, hcdLastTimestamp, calibrationFlag);
                                } else {
                                    int netSuccNum = CommonUtils.parseInt(res.succNum);
                                    handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_SUCCESS, netSuccNum));
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_NET_SYNC_FAIL);
                            }
                        } else {
                            handler.sendEmptyMessage(MSG_NET_SYNC_FAIL);
                        }
                    }

                    @Override
                    public void onFailure(Call<SyncDeviceData> call, Throwable t) {
                        handler.sendEmptyMessage(MSG_NET_SYNC_FAIL);
                    }
                });
    }

    //服务器同步峰速仪数据
    private void uploadHcyRecords(final List<String[]> parseRecords, final String deviceNum, final int start, final int sum, final String power, final String version) {
        // Same chained scheme as uploadHcdRecords, sending the first three fields of each parsed
        // record with the device's MAC, power and version.
        String count = "0", am = "0", pm = "0";
        if (parseRecords != null && !parseRecords.isEmpty() && start < parseRecords.size()) {
            try {
                count = parseRecords.get(start)[0];
                am = parseRecords.get(start)[1];
                pm = parseRecords.get(start)[2];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ApiClient.getInstance(this).syncYjyDiary(count, am, pm, deviceNum, power, version,
                new Callback<SyncDeviceData>() {
                    @Override
                    public void onResponse(Call<SyncDeviceData> call, Response<SyncDeviceData> response) {
                        if (response.isSuccessful()) {
                            SyncDeviceData res = response.body();
                            if (CommonUtils.parseInt(res.errorCode) == 0) {
                                if (start + 1 < sum) {
                                    uploadHcyRecords(parseRecords, deviceNum, start + 1, sum, power, version);
                                } else {
                                    int netSuccNum = CommonUtils.parseInt(res.succNum);
                                    handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_SUCCESS, netSuccNum));
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_NET_SYNC_FAIL);
                            }
                        } else {
                            handler.sendEmptyMessage(MSG_NET_SYNC_FAIL);
                        }
                    }

                    @Override
                    public void onFailure(Call<SyncDeviceData> call, Throwable t) {
                        handler.sendEmptyMessage(MSG_NET_SYNC_FAIL);
                    }
                });
    }

    //服务器同步雾化器数据
    private void uploadHcwRecords(final List<String[]> parseRecords, final String deviceNum, final int start, final int sum, final String power, final String version) {
        // Same chained scheme for type 40, sending the first three fields of each record. Defaults
        // apply when the list is null or empty.
        String date = "0", mask = "0", mode = "0";
        if (parseRecords != null && !parseRecords.isEmpty() && start < parseRecords.size()) {
            try {
                date = parseRecords.get(start)[0];
                mask = parseRecords.get(start)[1];
                mode = parseRecords.get(start)[2];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ApiClient.getInstance(this).syncWhqData(date, mask, mode, deviceNum, power, version,
                new Callback<SyncDeviceData>() {
                    @Override
                    public void onResponse(Call<SyncDeviceData> call, Response<SyncDeviceData> response) {
                        if (response.isSuccessful()) {
                            SyncDeviceData res = response.body();
                            if (CommonUtils.parseInt(res.errorCode) == 0) {
                                if (start + 1 < sum) {
                                    uploadHcwRecords(parseRecords, deviceNum, start + 1, sum, power, version);
                                } else {
                                    int netSuccNum = CommonUtils.parseInt(res.succNum);
                                    handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_SUCCESS, netSuccNum));
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_NET_SYNC_FAIL);
                            }
                        } else {
                            handler.sendEmptyMessage(MSG_NET_SYNC_FAIL);
                        }
                    }

                    @Override
                    public void onFailure(Call<SyncDeviceData> call, Throwable t) {
                        handler.sendEmptyMessage(MSG_NET_SYNC_FAIL);
                    }
                });
    }

    /**
     * Five writes between 100 and 500 ms after connect. The last arms the 2 s countdown and
     * requests the history count.
     */
    private void sendHcyInitCommands() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.writeData(commandManager.getDeviceCommands().buildReset());
            }
        }, 100);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.writeData(commandManager.getDeviceCommands().buildDateTime());
            }
        }, 200);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.writeData(commandManager.getDeviceCommands().buildStatusQuery());
            }
        }, 300);

        //按目标值的 60% 和 80% 设置峰速仪区间

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (targetHeartRate > 0) {
                    // The range is 60% and 80% of the target, truncated: a target of 500 gives 300
                    // and 400, and a target of 7 gives 4 and 5.
                    bleConnection.writeData(commandManager.getDeviceCommands().buildPair((int) (targetHeartRate * 0.6f), (int) (targetHeartRate * 0.8f)));
                }
            }
        }, 400);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCommandTimeout();
                bleConnection.writeData(commandManager.getDeviceCommands().buildRead());
            }
        }, 500);
    }

    /**
     * Connects to the MAC captured by the scan for that type. Any other type does nothing.
     */
    private void connectDevice(int type) {

        if (type == 10) {
            bleConnection.connect(hcdMac, 10);

        } else if (type == 30) {

            bleConnection.connect(hcyMac, 30);
        } else if (type == 40) {
            bleConnection.connect(hcwMac, 40);
        }
    }

    //请求第 item 条历史数据
    private void requestHistoryRecord(int item) {
        // Arms the 2 s countdown before each write. The matching record reply cancels it; a silent
        // device triggers MSG_COMMAND_TIMEOUT and a disconnect.
        startCommandTimeout();
        if (deviceType == 10) {
            bleConnection.writeData(commandManager.getConfigCommands().buildIndexQuery(item));
        } else if (deviceType == 30) {
            bleConnection.writeData(commandManager.getDeviceCommands().buildSelect(item));
        } else if (deviceType == 40) {
            bleConnection.writeData(commandManager.getTimeCommands().buildIndexCommand(item));
        } else {
            Logger.w("同步历史数据 未知设备类型 " + deviceType);
        }
    }

    //删除设备中的历史数据
    private void deleteDeviceHistory(int type) {

        // Sends the clear command for the type once the server has accepted the upload.
        if (type == 10) {
            bleConnection.writeData(commandManager.getConfigCommands().buildClear());
        } else if (deviceType == 30) {
            bleConnection.writeData(commandManager.getDeviceCommands().buildClear());
        } else if (type == 40) {
            bleConnection.writeData(commandManager.getTimeCommands().buildReset());
        } else {
            Logger.w("删除设备数据 未知设备类型 " + deviceType);
        }
    }

    /**
     * Each call posts another syncTimeoutTask. removeCallbacks drops all pending copies at once.
     */
    private void startConnectTimeout() {
        handler.postDelayed(syncTimeoutTask, syncTimeoutMs);
    }

    private void sendInitCommands() {
        // Init runs only for auto (0) or manual (1) sync. The connect succeeded, so the 40 s
        // timeout is cancelled.
        if (controlType == 0 || controlType == 1) {
            handler.removeCallbacks(syncTimeoutTask);
            if (deviceType == 10) {
                sendHcdInitCommands();
            } else if (deviceType == 30) {
                sendHcyInitCommands();
            } else if (deviceType == 40) {
                sendHcwInitCommands();
            }
        }
    }

    /**
     * pendingIndex must be a valid position in autoSyncDevices. The entry's type becomes
     * deviceType and the auto-connect path runs.
     */
    private void startAutoSync(int pendingIndex) {
        controlType = 0;
        deviceType = autoSyncDevices.get(pendingIndex).deviceType;
        syncController.setSyncDeviceType(deviceType);
        bleControlByType(controlType, deviceType);
    }

    /**
     * Two writes, at 200 and 300 ms after connect. The second arms the 2 s countdown and asks for
     * the history count.
     */
    private void sendHcwInitCommands() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bleConnection.writeData(commandManager.getTimeCommands().buildDateTime());
            }
        }, 200);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                startCommandTimeout();
                bleConnection.writeData(commandManager.getTimeCommands().buildSync());
            }
        }, 300);
    }

    /**
     * Applies a control request from the bus. A change of device type drops the current link
     * first, so the next connect targets the new type. The same type keeps the link, which lets a
     * manual sync reuse an open connection.
     */
    @Subscribe
    public void bleControlEvent(BleControlOtto ottoModel) {
        if (ottoModel == null) return;
        multiDevice = ottoModel.isMultiDevice();
        controlType = ottoModel.getControlType();
        if (deviceType != ottoModel.getDevType()) {
            deviceType = ottoModel.getDevType();
            bleConnection.disconnect();
        }
        syncController.setSyncDeviceType(deviceType);
        bleControlByType(controlType, deviceType);
    }

    /**
     * Replaces the queue and starts at autoSyncIndex, which onSyncResult resets to 0 once the
     * previous queue finishes.
     */
    @Subscribe
    public void autoSyncEvent(AutoSyncOtto ottoModel) {
        if (ottoModel == null) return;
        autoSyncDevices = ottoModel.getList();
        multiDevice = true;
        startAutoSync(autoSyncIndex);
    }

    @Subscribe
    public void bleDisConnectEvent(BleDisconnectOtto ottoModel) {
        Logger.d("手动断开蓝牙...");
        // onComplete handles the resulting state change once the link actually drops.
        bleConnection.disconnect();
    }

    /**
     * Writes the calibration value to the type 10 device without waiting for a reply. The value is
     * mirrored into hcdStatus, cached and uploaded.
     */
    @Subscribe
    public void initBalanceEvent(InitBalanceOtto model) {
        int balanceStatus = model.getBalanceStatus();
        bleConnection.writeData(commandManager.getConfigCommands().buildCountCommand(balanceStatus));

        hcdStatus.sensorStatus = String.valueOf(balanceStatus);
        hcdStatus.deviceTime = String.valueOf(System.currentTimeMillis());
        JsonUtil json = JsonUtil.getInstance(this);
        String basicDataCache = json.toJson(hcdStatus);
        PrefsUtil.put(this, "hcdInfoCache", basicDataCache);
        uploadDeviceStatus(hcdStatus);
    }

    /**
     * Writes both alarm settings to the type 10 device. They are mirrored into hcdStatus with
     * two-digit padding (hour 6, minute 0 gives "06:00"), cached and uploaded.
     */
    @Subscribe
    public void initHcdAlarmEvent(InitHcdAlarmOtto model) {
        int amHour = model.getAmHour();
        int amMinute = model.getAmMinute();
        int amAlarmStatus = model.getAmAlarmStatus();
        int pmHour = model.getPmHour();
        int pmMinute = model.getPmMinute();
        int pmAlarmStatus = model.getPmAlarmStatus();
        bleConnection.writeData(commandManager.getConfigCommands().buildSchedule(amHour, amMinute, pmHour, pmMinute, amAlarmStatus, pmAlarmStatus));

        hcdStatus.dayClock = (amHour < 10 ? "0" + amHour : String.valueOf(amHour)) + ":" + (amMinute < 10 ? "0" + amMinute : String.valueOf(amMinute));
        hcdStatus.nightClock = (pmHour < 10 ? "0" + pmHour : String.valueOf(pmHour)) + ":" + (pmMinute < 10 ? "0" + pmMinute : String.valueOf(pmMinute));
        hcdStatus.dayClockStatus = String.valueOf(amAlarmStatus);
        hcdStatus.nightClockStatus = String.valueOf(pmAlarmStatus);
        hcdStatus.deviceTime = String.valueOf(System.currentTimeMillis());

        JsonUtil json = JsonUtil.getInstance(BleStatusGlobalService.this);
        String basicDataCache = json.toJson(hcdStatus);
        PrefsUtil.put(this, "hcdInfoCache", basicDataCache);
        uploadDeviceStatus(hcdStatus);
    }

    /**
     * Created with the no-argument constructor while the service object is built, so it runs on
     * that thread's Looper. Every MSG_ code and delayed task below executes there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_START_SCAN:
                    // Scans with a 15000 ms argument and arms the 40 s connect timeout.
                    bleScanner.startScan(15000);
                    startConnectTimeout();
                    break;
                case MSG_CONNECT_DEVICE:
                    connectDevice(deviceType);
                    break;
                case MSG_BLE_SEND_TIME:
                    // Only type 10 reports its device time.
                    if (deviceType == 10) {
                        byte[] deviceTimeBytes = (byte[]) msg.obj;
                        String syncTime = CommonUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss");
                        String hcdInfoV = syncController.encodeData(deviceTimeBytes);
                        String devId = "dev_" + syncController.getMac();
                        postDeviceTime(syncTime, devId, hcdInfoV);
                    }
                    break;
                case MSG_NET_SYNC_DATA:

                    // Only types 10, 30 and 40 upload; any other deviceType drops the message.
                    if (deviceType == 10) {
                        uploadRecords(deviceType);
                    } else if (deviceType == 30 || deviceType == 40) {
                        uploadRecords(deviceType);
                    }
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    // Success resets the retry counter and the duplicate guard so the next sync
                    // starts fresh.
                    reconnectCount = 0;
                    lastRecordSent = false;
                    // Deletes on the device only when records were read. This must come before
                    // clearRecords, which zeroes historySum.
                    if (historySum > 0) {
                        deleteDeviceHistory(deviceType);
                    }
                    clearRecords();
                    syncStatus = SyncStatusHolder.SyncState.SYNC_SUCCESS;
                    syncController.setSyncState(syncStatus);
                    // The server's success count, boxed into msg.obj by the upload chain.
                    int netSyncNum = (int) msg.obj;

                    eventPost.devSyncStatusUpdateEvent(syncStatus, netSyncNum, deviceType);
                    eventPost.postSyncSuccessEvent(true);
                    onSyncResult(0, netSyncNum);
                    break;
                case MSG_DOWNLOAD_FAIL:
                    // The link dropped mid-sync. lastRecordSent is left as it is here.
                    clearRecords();
                    reconnectCount = 0;
                    syncStatus = SyncStatusHolder.SyncState.SYNC_FAIL;
                    syncController.setSyncState(syncStatus);
                    eventPost.devSyncStatusUpdateEvent(syncStatus, 0, deviceType);
                    onSyncResult(1, 0);
                    reportBleLog("设备同步过程中断开");
                    break;
                case MSG_NET_SYNC_FAIL:
                    reconnectCount = 0;
                    lastRecordSent = false;
                    clearRecords();
                    syncStatus = SyncStatusHolder.SyncState.SYNC_FAIL_NETWORK;
                    syncController.setSyncState(syncStatus);
                    eventPost.devSyncStatusUpdateEvent(syncStatus, 0, deviceType);
                    onSyncResult(1, 0);
                    reportBleLog("同步失败，网络异常");
                    break;
                // The 40 s timeout fired, which is reported the same way as finding no device.
                case MSG_LINK_CLOSE:
                    reconnectCount = 0;
                    clearRecords();
                    bleStatus = SyncStatusHolder.ConnectState.DISCONNECT;
                    syncStatus = SyncStatusHolder.SyncState.SYNC_NO_DEV;
                    updateStatus(bleStatus, syncStatus, deviceType);
                    onSyncResult(1, 0);
                    reportBleLog("蓝牙连接超时");
                    break;
                case MSG_BLE_UNAVAILABLE:
                    // Bluetooth is unavailable: the overlay is hidden and the unchanged sync state
                    // is rebroadcast.
                    if (overlayToast.isShowing()) {
                        overlayToast.hide();
                    }
                    eventPost.devSyncStatusUpdateEvent(syncStatus, 0, deviceType);
                    clearRecords();
                    break;
                case MSG_TIP_TIME_OUT:
                    // A heartbeat tick every 200 ms hides the overlay whenever the app is not in
                    // the foreground. In the foreground nothing happens.
                    if (!CommonUtils.isAppInForeground(getApplicationContext())) {
                        if (overlayToast != null && overlayToast.isShowing()) {
                            overlayToast.hide();
                        }
                        break;
                    }
                    break;
                case MSG_COMMAND_TIMEOUT:
                    // No reply arrived within 2 s. Dropping the link lets onComplete turn an
                    // active sync into MSG_DOWNLOAD_FAIL.
                    bleConnection.disconnect();
                    reportBleLog("蓝牙指令发送超时");
                    break;
                case MSG_LINK_FAIL_TOAST:
                    // Same handling as MSG_LINK_CLOSE, with a different log line.
                    reconnectCount = 0;
                    clearRecords();
                    bleStatus = SyncStatusHolder.ConnectState.DISCONNECT;
                    syncStatus = SyncStatusHolder.SyncState.SYNC_NO_DEV;
                    updateStatus(bleStatus, syncStatus, deviceType);
                    onSyncResult(1, 0);
                    reportBleLog("未扫描指定设备");
                    break;
            }
        }
    };

    // result: 0 同步成功，1 同步失败
    private void onSyncResult(int result, int netSyncNum) {
        // In a queue, the current entry is marked 0 or 1 and the index moves on. The old link is
        // dropped and the next entry starts 100 ms later; after the last entry the queue state is
        // reset and one summary tip is shown. Outside a queue, a success with zero accepted
        // records shows nothing.
        if (multiDevice) {
            setAutoSyncStatus(autoSyncIndex, result);
            autoSyncIndex++;
            if (autoSyncIndex < autoSyncDevices.size()) {
                bleConnection.disconnect();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAutoSync(autoSyncIndex);
                    }
                }, 100);

            } else {
                multiDevice = false;
                autoSyncIndex = 0;

                showAutoSyncResult(autoSyncDevices);
            }
        } else {
            if (result == 0 && netSyncNum <= 0) {
                return;
            }
            showSingleSyncResult(deviceType, result);
        }
    }

    /**
     * Writes 0 (success) or 1 (failure) into the queue entry that showAutoSyncResult reads later.
     */
    private void setAutoSyncStatus(int index, int result) {
        autoSyncDevices.get(index).syncStatus = result;
    }

    /**
     * Sends an error line with the current type, MAC, queue flag and app version with dots removed
     * ("2.1.0" becomes "210"). dev_id carries the power value for known types and "-1" otherwise.
     * Failures, including exceptions while building the call, are ignored.
     */
    private void reportBleLog(String info) {
        String dev_id = "-1";
        String dev_mac = "";
        String devType = String.valueOf(deviceType);
        String multi = String.valueOf(multiDevice ? 1 : 0);
        if (deviceType == 10) {
            dev_id = String.valueOf(hcdPower);
            dev_mac = syncController.getMac();
        } else if (deviceType == 30) {
            dev_id = String.valueOf(hcyPower);
            dev_mac = hcyMac;
        } else if (deviceType == 40) {
            dev_id = String.valueOf(hcwPower);
            dev_mac = hcwMac;
        }

        try {
            ApiClient.getInstance(this).uploadDeviceError("android", dev_id, dev_mac, info,
                    AppInfoUtil.getVersionName(this).replace(".", ""), devType, multi,
                    new Callback<CommonData>() {
                        @Override
                        public void onResponse(Call<CommonData> call, Response<CommonData> response) {

                            if (response.isSuccessful()) {
                                CommonData commonData = response.body();
                            }
                        }

                        @Override
                        public void onFailure(Call<CommonData> call, Throwable t) {

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Opens a 2 s reply window; the count and record replies cancel it.
     */
    private void startCommandTimeout() {
        handler.postDelayed(syncCountdownTask, 2000L);
    }

    private Runnable syncCountdownTask = new Runnable() {
        @Override
        public void run() {
            // Goes through the handler so the disconnect runs in the same place as every other
            // result message.
            handler.sendEmptyMessage(MSG_COMMAND_TIMEOUT);
        }
    };

    private Runnable syncTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Reports MSG_LINK_CLOSE unless onProgress, onComplete or onReady removed the task
            // first.
            handler.sendEmptyMessage(MSG_LINK_CLOSE);
        }
    };

    /**
     * 常驻心跳：应用不在前台时关闭浮窗
     */
    private Runnable heartbeatTask = new Runnable() {
        // Posted from onCreate and re-posts itself every 200 ms until onDestroy removes it.
        public void run() {
            handler.sendEmptyMessage(MSG_TIP_TIME_OUT);
            handler.postDelayed(this, 200L);
        }
    };

    /**
     * Picks green or red and per-type text by result (0 is success, anything else failure).
     * Unknown types show nothing, and the tip lasts 3 s.
     */
    private void showSingleSyncResult(int deviceType, int result) {
        int color, txt;
        if (result == 0) {
            color = com.valderel.asthma.R.color.t_sync_color_green;
            if (deviceType == 10) {
                txt = com.valderel.asthma.R.string.sync_top_hcd_success_text;
            } else if (deviceType == 30) {
                txt = com.valderel.asthma.R.string.sync_top_hcy_success_text;
            } else if (deviceType == 40) {
                txt = com.valderel.asthma.R.string.sync_top_hcw_success_text;
            } else {
                return;
            }
        } else {
            color = com.valderel.asthma.R.color.t_sync_color_red;
            if (deviceType == 10) {
                txt = com.valderel.asthma.R.string.sync_top_hcd_fail_text;
            } else if (deviceType == 30) {
                txt = com.valderel.asthma.R.string.sync_top_hcy_fail_text;
            } else if (deviceType == 40) {
                txt = com.valderel.asthma.R.string.sync_top_hcw_fail_text;
            } else {
                return;
            }
        }
        showTipRes(txt, color, 3000);
    }

    /**
     * Summarises by queue length: one entry reuses the single tip, two entries match on type order
     * and both statuses, and three entries read statuses by position. For two entries, both ok is
     * green, mixed is yellow and both failed is red; orders and combinations not listed show
     * nothing.
     */
    private void showAutoSyncResult(List<AutoSyncDevice> autoSyncDevices) {
        if (autoSyncDevices == null) return;
        switch (autoSyncDevices.size()) {
            case 1:
                int syncStatus = autoSyncDevices.get(0).syncStatus;
                int syncType = autoSyncDevices.get(0).deviceType;
                showSingleSyncResult(syncType, syncStatus);
                break;
            case 2:
                int type1 = autoSyncDevices.get(0).deviceType;
                int type2 = autoSyncDevices.get(1).deviceType;
                int status1 = autoSyncDevices.get(0).syncStatus;
                int status2 = autoSyncDevices.get(1).syncStatus;

                // Only the type orders 30 then 10, 30 then 40, and 10 then 40 are matched.
                if (type1 == 30
                        && type2 == 10
                        && status1 == 0
                        && status2 == 0) {
                    showTipText("峰速仪、准纳器同步成功", com.valderel.asthma.R.color.t_sync_color_green, 3000);

                } else if (type1 == 30
                        && type2 == 10
                        && status1 == 0
                        && status2 == 1) {
                    showTipText("峰速仪同步成功，准纳器同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (type1 == 30
                        && type2 == 10
                        && status1 == 1
                        && status2 == 0) {
                    showTipText("准纳器同步成功，峰速仪同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (type1 == 30
                        && type2 == 10
                        && status1 == 1
                        && status2 == 1) {
                    showTipText("峰速仪、准纳器同步失败", com.valderel.asthma.R.color.t_sync_color_red, 3000);
                } else if (type1 == 30
                        && type2 == 40
                        && status1 == 0
                        && status2 == 0) {
                    showTipText("峰速仪、雾化器同步成功", com.valderel.asthma.R.color.t_sync_color_green, 3000);
                } else if (type1 == 30
                        && type2 == 40
                        && status1 == 0
                        && status2 == 1) {
                    showTipText("峰速仪同步成功、雾化器同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (type1 == 30
                        && type2 == 40
                        && status1 == 1
                        && status2 == 1) {
                    showTipText("峰速仪、雾化器同步失败", com.valderel.asthma.R.color.t_sync_color_red, 3000);
                } else if (type1 == 10
                        && type2 == 40
                        && status1 == 0
                        && status2 == 0) {
                    showTipText("准纳器、雾化器同步成功", com.valderel.asthma.R.color.t_sync_color_green, 3000);
                } else if (type1 == 10
                        && type2 == 40
                        && status1 == 0
                        && status2 == 1) {
                    showTipText("准纳器同步成功、雾化器同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (type1 == 10
                        && type2 == 40
                        && status1 == 1
                        && status2 == 0) {
                    showTipText("雾化器同步成功、准纳器同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (type1 == 10
                        && type2 == 40
                        && status1 == 1
                        && status2 == 1) {
                    showTipText("准纳器、雾化器同步失败", com.valderel.asthma.R.color.t_sync_color_red, 3000);
                }
                break;
            case 3:
                // Statuses are read by list position 0, 1, 2, and the texts below assume that
                // order of device kinds.
                int peakFlowMeterSyncStatus = autoSyncDevices.get(0).syncStatus;
                int inhalerCounterSyncStatus = autoSyncDevices.get(1).syncStatus;
                int nebuliserSyncStatus = autoSyncDevices.get(2).syncStatus;
                if (peakFlowMeterSyncStatus == 0
                        && inhalerCounterSyncStatus == 0
                        && nebuliserSyncStatus == 0) {
                    showTipText("峰速仪、准纳器、雾化器同步成功", com.valderel.asthma.R.color.t_sync_color_green, 3000);
                } else if (peakFlowMeterSyncStatus == 1
                        && inhalerCounterSyncStatus == 0
                        && nebuliserSyncStatus == 0) {
                    showTipText("准纳器、雾化器同步成功,峰速仪同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (peakFlowMeterSyncStatus == 0
                        && inhalerCounterSyncStatus == 1
                        && nebuliserSyncStatus == 0) {
                    showTipText("峰速仪、雾化器同步成功,准纳器同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (peakFlowMeterSyncStatus == 0
                        && inhalerCounterSyncStatus == 0
                        && nebuliserSyncStatus == 1) {
                    showTipText("峰速仪、准纳器同步成功,雾化器同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (peakFlowMeterSyncStatus == 0
                        && inhalerCounterSyncStatus == 1
                        && nebuliserSyncStatus == 1) {
                    showTipText("峰速仪同步成功,准纳器、雾化器同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (peakFlowMeterSyncStatus == 1
                        && inhalerCounterSyncStatus == 0
                        && nebuliserSyncStatus == 1) {
                    showTipText("准纳器同步成功,峰速仪、雾化器同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (peakFlowMeterSyncStatus == 1
                        && inhalerCounterSyncStatus == 1
                        && nebuliserSyncStatus == 0) {
                    showTipText("雾化器同步成功,准纳器、峰速仪同步失败", com.valderel.asthma.R.color.t_sync_color_yellow, 3000);
                } else if (peakFlowMeterSyncStatus == 1
                        && inhalerCounterSyncStatus == 1
                        && nebuliserSyncStatus == 1) {
                    showTipText("峰速仪、准纳器、雾化器同步失败", com.valderel.asthma.R.color.t_sync_color_red, 3000);
                }
                break;
        }
    }

    /**
     * Above API 25 the overlay needs the draw-over-other-apps permission; without it no tip is
     * shown. The hide is scheduled after delayMs, and the heartbeat may hide it sooner if the app
     * goes to the background.
     */
    private void showTipRes(int textRes, int colorRes, int delayMs) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                return;
            }
        }
        overlayToast.showWithRes(textRes, colorRes);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayToast.hide();
            }
        }, delayMs);
    }

    /**
     * Same permission check and timed hide as showTipRes, but with literal text instead of a
     * string resource.
     */
    private void showTipText(String info, int colorRes, int delayMs) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                return;
            }
        }
        overlayToast.showWithText(info, colorRes);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayToast.hide();
            }
        }, delayMs);
    }

}
