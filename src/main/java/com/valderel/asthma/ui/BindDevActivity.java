/*
 * Binds a measuring device to the user's account with a server call. The device code comes from
 * one of three sources: a Bluetooth LE scan that accepts a nearby advertiser whose name matches
 * the selected device type, a QR code whose "dno" query parameter holds the code, or a code typed
 * into a dialog. deviceType comes from the launching intent's "devType" extra and takes the values
 * 10, 30 or 40; it selects which prefixes, fixed codes, titles and tip texts apply. On the scan
 * path, onClick checks permission and location, startBindScan checks BLE support, network and
 * Bluetooth, and then the scan callback stores the MAC address and posts message 0 to bindHandler,
 * which calls bindDevice. bindDevice records the bound type locally, posts an event, and then
 * either finishes, opens a follow-up screen or shows a dialog, while the binding flag keeps the QR
 * and input entries inert during a scan.
 */
package com.valderel.asthma.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.BindDevFromData;
import com.valderel.asthma.ble.BleController;
import com.valderel.asthma.ble.SyncStatusHolder;
import com.valderel.asthma.ble.listener.ReadyListener;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CaseTransformationMethod;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.LocationUtil;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.IntervalAddTagEditText;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity class for device binding
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BindDevActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in initData; onDestroy reads it without a null check, so initData must have run
     * before the activity is destroyed.
     */
    private BleController bleManager;
    private TextView otherPlanView;

    private TextView qrCodeView, inputCodeView;
    private TextView titleView;

    private RelativeLayout bindButtonLayout;
    private RelativeLayout bindingStateLayout;
    private EventPost eventPost;
    /**
     * Decides through matchesPrefix whether an advertised device name belongs to the current
     * deviceType; it must be set before the scan callback can fire.
     */
    private SyncStatusHolder deviceMatcher;

    /**
     * Created in requestLocationPermission, which onCreate calls before any view can be clicked,
     * so onClick uses it without a null check.
     */
    private com.tbruyelle.rxpermissions2.RxPermissions permissionHelper;
    /**
     * Stays empty until a scan match sets it; the QR and typed-code paths send whatever value it
     * holds at that moment.
     */
    private String macAddress = "";
    /**
     * Read from the "enterType" intent extra, or -1 when absent; it is only passed on unchanged in
     * the bind event.
     */
    private int enterType;
    /**
     * -1 when the "devType" extra is missing; no branch then matches, so no title is set and typed
     * or scanned codes are neither bound nor rejected with a toast.
     */
    private int deviceType;

    /**
     * Fixed codes sent by the scan path, chosen in bindHandler by deviceType (10, 30, 40 in that
     * order).
     */
    private String sldDeviceCode = "SLD1190";
    private String hcyDeviceCode = "HCELLGXJ9061";
    private String hcwDeviceCode = "HCNLLGXJ2071";
    /**
     * Scan duration in milliseconds (10 * 1000 = 10 s), passed to startScan.
     */
    private int scanTimeout = 10 * 1000;
    /**
     * True from showBindingState until showIdleState; the QR and input entries return early while
     * it is set.
     */
    private boolean binding = false;
    // message 0: the scan found a matching device, bind it
    private Handler bindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The layouts return to idle as soon as the request is sent, not when it completes;
            // the loading indicator shown by bindDevice covers the wait.
            if (msg.what == 0) {
                if (deviceType == 10) {
                    bindDevice(sldDeviceCode);
                } else if (deviceType == 30) {
                    bindDevice(hcyDeviceCode);
                } else if (deviceType == 40) {
                    bindDevice(hcwDeviceCode);

                }
                showIdleState();
                enableEntries();
            }
        }
    };
    /**
     * Registered through setCallback in initData; whenever BleController calls onReady, the screen
     * goes back to idle and offers a retry dialog.
     */
    private ReadyListener bleStateListener = new ReadyListener() {
        @Override
        public void onReady() {
            showIdleState();
            showBindAgainDialog();
            enableEntries();
        }
    };

    /**
     * show dialog for inputting device code
     */
    private void showInputCodeDialog() {
        // Full-screen dialog; the typed code is validated against deviceType's prefix before it is
        // sent.
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_input_code_dialog_layout, null);
        dialog.setContentView(view);
        final IntervalAddTagEditText inputEt = (IntervalAddTagEditText) view.findViewById(R.id.bind_dev_input_et);
        // A transformation method changes only the displayed text, not what getText returns, which
        // is why the code is uppercased separately below.
        inputEt.setTransformationMethod(new CaseTransformationMethod());
        TextView inputAddText = (TextView) view.findViewById(R.id.bind_dev_input_add);
        inputAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming and then removeSeparator strip whitespace and the separators the edit
                // text inserts while typing, leaving only the code characters.
                String content = inputEt.getText().toString().trim();
                content = inputEt.removeSeparator(content);
                // Empty input keeps the dialog open so the user can type again; every other
                // outcome reaches dismiss below.
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入设备编码");
                    return;
                } else {
                    // Uppercasing makes the prefix check case-insensitive for typed codes:
                    // "sld1190" becomes "SLD1190", which starts with "SLD" and is bound when
                    // deviceType is 10.
                    String deviceCode = content.toUpperCase();
                    if (deviceType == 10) {
                        if (deviceCode.startsWith("SLD")) {
                            bindDevice(deviceCode);
                        } else {
                            showToast("无效设备编码");
                        }
                    } else if (deviceType == 30) {
                        if (deviceCode.startsWith("HCE")) {
                            bindDevice(deviceCode);
                        } else {
                            showToast("无效设备编码");
                        }
                    } else if (deviceType == 40) {
                        if (deviceCode.startsWith("HCN")) {
                            bindDevice(deviceCode);
                        } else {
                            showToast("无效设备编码");
                        }
                    }
                }
                // Reached for both accepted and rejected codes, so a rejected code closes the
                // dialog right after its toast.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * prompt for enable ble
     */
    private void showBleOpenTipDialog() {
        // Reuses the layout shared by the other tip dialogs; each one fills in its own content and
        // button texts.
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_agin_dialog, null);
        dialog.setContentView(view);
        TextView contentTipTv = (TextView) view.findViewById(R.id.bind_dev_content_tv);
        if (deviceType == 10) {
            contentTipTv.setText(R.string.ble_sld_open_tip_text);
        } else if (deviceType == 30) {
            contentTipTv.setText(R.string.ble_hcy_open_tip_text);
        } else if (deviceType == 40) {
            contentTipTv.setText(R.string.ble_hcw_open_tip_text);
        }
        TextView okTv = (TextView) view.findViewById(R.id.bind_dev_ok_tv);
        okTv.setText(R.string.dialog_open_ble_text);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only turns Bluetooth on; no scan starts here, so the user must tap the bind
                // button again.
                bleManager.enableBluetooth();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        TextView cancelTv = (TextView) view.findViewById(R.id.bind_dev_cancel_tv);
        cancelTv.setText(R.string.cancel_btn_text);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * prompt for enable net
     */
    private void showLocationNetworkTipDialog() {
        // Single-button tip shown by startBindScan when no network is available, because binding
        // needs the server call.
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_agin_dialog, null);
        dialog.setContentView(view);
        TextView contentTipTv = (TextView) view.findViewById(R.id.bind_dev_content_tv);
        contentTipTv.setText("请在WIFI和移动网络下绑定设备");
        TextView okTv = (TextView) view.findViewById(R.id.bind_dev_ok_tv);
        okTv.setText("确定");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        TextView cancelTv = (TextView) view.findViewById(R.id.bind_dev_cancel_tv);
        // Hiding the cancel button leaves "确定" as the only way to close the dialog apart from the
        // dialog's own default cancel handling.
        cancelTv.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * device not support
     */
    private void showBleNotSupportDialog() {
        // Shown by startBindScan when the phone reports no BLE support; it has the same one-button
        // shape as the network tip.
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_agin_dialog, null);
        dialog.setContentView(view);
        TextView contentTipTv = (TextView) view.findViewById(R.id.bind_dev_content_tv);
        contentTipTv.setText(R.string.ble_no_support_text);
        TextView okTv = (TextView) view.findViewById(R.id.bind_dev_ok_tv);
        okTv.setText("确定");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        TextView cancelTv = (TextView) view.findViewById(R.id.bind_dev_cancel_tv);
        cancelTv.setVisibility(View.GONE);
        dialog.show();
    }

    /***
     * after the device had bound, prompt for selecting a doctor
     */
    private void showBoundSuccessDialog() {
        // Shown only for deviceType 10 when applyStatus is neither 0 nor 1; each of its buttons
        // finishes the activity.
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_agin_dialog, null);
        dialog.setCancelOnTouchOutside(false);
        // Consuming the back key, together with setCancelable(false) and no cancel on outside
        // touch, means the user can leave only through one of the two buttons.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.bind_dev_title_tv)).setText("设备已绑定");
        TextView contentTv = (TextView) view.findViewById(R.id.bind_dev_content_tv);
        contentTv.setText("现在您可以多指定一位个人专属医生了");
        // Text size is set in dip units, 12dp, so it scales with screen density but ignores the
        // user's font-scale setting.
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        TextView okTv = (TextView) view.findViewById(R.id.bind_dev_ok_tv);
        okTv.setText("选医生");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The doctor screen is opened before finish, so it replaces this one on the back
                // stack.
                openActivity(BindProAndHosActivity.class);
                dialog.dismiss();
                finish();
            }
        });
        TextView cancelTv = (TextView) view.findViewById(R.id.bind_dev_cancel_tv);
        // The cancel button keeps its default text and is only recoloured with the title
        // background colour.
        cancelTv.setTextColor(getResources().getColor(R.color.title_background));
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * prompt for bind device again
     */
    private void showBindAgainDialog() {
        // Offers a new scan after BleController reports ready; the content text is chosen by
        // deviceType.
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_dev_agin_dialog, null);
        dialog.setContentView(view);
        TextView contentTipTv = (TextView) view.findViewById(R.id.bind_dev_content_tv);
        if (deviceType == 10) {
            contentTipTv.setText(R.string.bind_dev_again_tips_text_hcd);
        } else if (deviceType == 30) {
            contentTipTv.setText(R.string.bind_dev_again_tips_text_hcy);
        } else if (deviceType == 40) {
            contentTipTv.setText(R.string.bind_dev_again_tips_text_hcw);
        }
        TextView okTv = (TextView) view.findViewById(R.id.bind_dev_ok_tv);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startBindScan re-runs all its checks; if one fails, its dialog opens and this
                // dialog is still dismissed afterwards.
                startBindScan();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        TextView cancelTv = (TextView) view.findViewById(R.id.bind_dev_cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * 绑定设备
     *
     * @param deviceType device code to bind
     */
    private void bindDevice(String deviceType) {
        // The parameter named deviceType holds the device code, not the type, and it shadows the
        // field. Inside onResponse, a local int deviceType shadows it again with the type the
        // server returns.
        showLoading();
        // Retrofit on Android delivers these callbacks on the main thread, so the UI calls and new
        // Handler() below run there.
        ApiClient.getInstance(BindDevActivity.this).fetchBindDev(deviceType, macAddress, new Callback<BindDevFromData>() {
            @Override
            public void onResponse(retrofit2.Call<BindDevFromData> call, Response<BindDevFromData> response) {
                if (response.isSuccessful()) {
                    BindDevFromData bindDevFromData = response.body();
                    int code = CommonUtils.parseInt(bindDevFromData.errorCode);
                    // Codes 0 and 4219 both take the success path and differ only in which toast
                    // text is shown; any other code shows the server's errorMsg.
                    if (code == 0 || code == 4219) {
                        // Stays -1 if parsing throws, which sends the flow to the failure toast
                        // below.
                        int deviceType = -1;
                        try {
                            deviceType = CommonUtils.parseInt(bindDevFromData.deviceType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The stored types form a comma-joined list; for example, holding "10" and
                        // binding type 30 stores "10,30", while an empty value stores just "30".
                        String bindDeviceTypes = userInfo.getBindDeviceTypes();
                        if (deviceType == 10 || deviceType == 30 || deviceType == 40) {
                            if (TextUtils.isEmpty(bindDeviceTypes)) {
                                userDao.updatebindDeviceTypes(String.valueOf(deviceType));
                            } else {
                                userDao.updatebindDeviceTypes(bindDeviceTypes + "," + deviceType);
                            }
                            // Uses the server-reported type; macAddress is empty here unless a
                            // scan matched during this activity.
                            eventPost.postHBindDevMacEvent(macAddress, enterType, deviceType);

                            if (deviceType == 10) {
                                showToast(code == 0 ? "准纳器已绑定" : "您已经绑定过准纳器");
                            } else if (deviceType == 30) {
                                showToast(code == 0 ? "峰速仪已绑定" : "您已经绑定过峰速仪");
                            } else if (deviceType == 40) {
                                showToast(code == 0 ? "雾化器已绑定" : "您已经绑定过雾化器");
                            }
                            // Defaults to -1 on a parse error; it is read only in the deviceType
                            // 10 branch, where -1 leads to the success dialog.
                            int applyStatus = -1;
                            try {
                                applyStatus = CommonUtils.parseInt(bindDevFromData.applyStatus);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Navigation follows the screen's own type
                            // (BindDevActivity.this.deviceType), while storage and toasts above
                            // follow the type the server reports.
                            if (BindDevActivity.this.deviceType == 40) {
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                                    }
                                };
                                // The one-second delay lets the toast be seen before the screen
                                // closes.
                                handler.postDelayed(runnable, 1000);
                            } else if (BindDevActivity.this.deviceType == 30) {
                                // An incomplete profile skips the delayed finish: the completion
                                // screen opens and this activity closes at once.
                                if (!isUserInfoComplete(userInfo)) {
                                    openActivity(YjyCompleteInfoActivity.class);
                                    finish();
                                } else {
                                    Handler handler = new Handler();
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                                        }
                                    };
                                    handler.postDelayed(runnable, 1000);
                                }
                            } else if (BindDevActivity.this.deviceType == 10) {
                                // applyStatus 0 or 1 closes the screen after one second; any other
                                // value, including -1 from a parse failure, shows the
                                // choose-doctor dialog.
                                if (applyStatus == 0 || applyStatus == 1) {
                                    Handler handler = new Handler();
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            });
                                        }
                                    };
                                    handler.postDelayed(runnable, 1000);
                                } else {
                                    showBoundSuccessDialog();
                                }
                            }
                        } else {
                            showToast("绑定设备失败");
                        }
                    } else {
                        showToast(bindDevFromData.errorMsg);
                    }
                } else {
                    showToast("绑定设备失败");
                }
                // Runs after every onResponse branch, including those that scheduled a delayed
                // finish.
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(retrofit2.Call<BindDevFromData> call, Throwable error) {
                showToast("网络异常");
                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * Asks only when the permission is not yet granted; a denial shows an explanation dialog, and
     * a grant needs no further action.
     */
    private void requestLocationPermission() {
        permissionHelper = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        if (!permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionHelper.request(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (!granted) {
                        showPermissionDialog(R.string.get_access_coarse_location_text);
                    }
                }
            });
        }
    }

    /**
     * Must run after initViews because it writes into titleView.
     */
    private void initData() {
        deviceMatcher = new SyncStatusHolder(this);
        enterType = getIntent().getIntExtra("enterType", -1);
        deviceType = getIntent().getIntExtra("devType", -1);
        bleManager = new BleController(this);
        eventPost = new EventPost();
        // Registered here and unregistered in onDestroy.
        eventPost.busRegister(this);

        // Callbacks are attached only when BLE is supported; without support, startBindScan stops
        // at its support check before any scan.
        if (bleManager.isBleSupported()) {
            bleManager.setScanCallback(new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    String name = result.getDevice().getName();
                    int rssi = result.getRssi();
                    // A result is accepted only with a non-empty name, a prefix match for
                    // deviceType and a signal of at least -85 dBm. For example, -70 passes and -90
                    // is ignored.
                    if (!TextUtils.isEmpty(name) && deviceMatcher.matchesPrefix(name, deviceType) && rssi >= -85) {
                        // The address is stored before the message is posted, so bindHandler's
                        // call to bindDevice sends it.
                        macAddress = result.getDevice().getAddress();
                        bindHandler.sendEmptyMessage(0);
                        // Stopping after a match keeps the timed scan from reporting further
                        // devices for this bind.
                        bleManager.stopScan();
                    }
                }
            });
            bleManager.setCallback(bleStateListener);
        }
        if (deviceType == 10) {
            titleView.setText("绑定准纳器");
        } else if (deviceType == 30) {
            titleView.setText("绑定峰速仪");
        } else if (deviceType == 40) {
            titleView.setText("绑定雾化器");
        }
    }

    private void initViews() {
        findViewById(R.id.title_back).setOnClickListener(this);
        otherPlanView = (TextView) findViewById(R.id.bind_dev_other_plan_tv);
        qrCodeView = (TextView) findViewById(R.id.bind_dev_qrCode_tv);
        qrCodeView.setOnClickListener(this);
        inputCodeView = (TextView) findViewById(R.id.bind_dev_input_tv);
        inputCodeView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.bind_dev_title);
        bindButtonLayout = (RelativeLayout) findViewById(R.id.bind_dev_to_bind_btn);
        bindButtonLayout.setOnClickListener(this);
        bindingStateLayout = (RelativeLayout) findViewById(R.id.bind_dev_to_binding_state);
    }

    /**
     * start scan device
     */
    private void startBindScan() {
        // Checks run in this order: BLE support, network, then Bluetooth. Any failure shows its
        // dialog and leaves the screen idle.
        if (bleManager == null) {
            return;
        }
        if (!bleManager.isBleSupported()) {
            showBleNotSupportDialog();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showLocationNetworkTipDialog();
            return;
        }
        if (!bleManager.isBluetoothEnabled()) {
            showBleOpenTipDialog();
            return;
        }
        // Entries are greyed out, the scan is bounded by scanTimeout, and the binding layout plus
        // binding flag mark the scan as running.
        disableEntries();
        bleManager.startScan(scanTimeout);
        showBindingState();
    }

    /**
     * The counterpart of showBindingState; it is called after a bind request is sent and when
     * BleController reports ready.
     */
    private void showIdleState() {
        bindButtonLayout.setVisibility(View.VISIBLE);
        bindingStateLayout.setVisibility(View.INVISIBLE);
        binding = false;
    }

    private void showBindingState() {
        bindButtonLayout.setVisibility(View.INVISIBLE);
        bindingStateLayout.setVisibility(View.VISIBLE);
        binding = true;
    }

    /**
     * "#7fffffff" is white with about half alpha; enableEntries restores opaque white.
     */
    private void disableEntries() {
        otherPlanView.setTextColor(Color.parseColor("#7fffffff"));
        qrCodeView.setTextColor(Color.parseColor("#7fffffff"));
        inputCodeView.setTextColor(Color.parseColor("#7fffffff"));
        // otherPlanView is only dimmed and stays clickable; the QR and input entries also check
        // the binding flag in onClick.
        qrCodeView.setClickable(false);
        inputCodeView.setClickable(false);

        Drawable qrDrawable = getResources().getDrawable(R.mipmap.scan_qr_code_gray_icon);
        // setCompoundDrawables uses the drawable's existing bounds, so without setBounds the icon
        // would be drawn with zero size.
        qrDrawable.setBounds(0, 0, qrDrawable.getMinimumWidth(), qrDrawable.getMinimumHeight());
        qrCodeView.setCompoundDrawables(null, qrDrawable, null, null);

        Drawable inputDrawable = getResources().getDrawable(R.mipmap.input_device_code_gray_icon);
        inputDrawable.setBounds(0, 0, inputDrawable.getMinimumWidth(), inputDrawable.getMinimumHeight());
        inputCodeView.setCompoundDrawables(null, inputDrawable, null, null);
    }

    /**
     * Reverses disableEntries: opaque text, clickable entries and the coloured icons.
     */
    private void enableEntries() {

        otherPlanView.setTextColor(Color.parseColor("#ffffffff"));
        qrCodeView.setTextColor(Color.parseColor("#ffffffff"));
        inputCodeView.setTextColor(Color.parseColor("#ffffffff"));
        qrCodeView.setClickable(true);
        inputCodeView.setClickable(true);

        Drawable qrDrawable = getResources().getDrawable(R.mipmap.scan_qr_code_icon);
        qrDrawable.setBounds(0, 0, qrDrawable.getMinimumWidth(), qrDrawable.getMinimumHeight());
        qrCodeView.setCompoundDrawables(null, qrDrawable, null, null);

        Drawable inputDrawable = getResources().getDrawable(R.mipmap.input_device_code_icon);
        inputDrawable.setBounds(0, 0, inputDrawable.getMinimumWidth(), inputDrawable.getMinimumHeight());
        inputCodeView.setCompoundDrawables(null, inputDrawable, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {

            // For a scanned text whose query string is dno=HCE0001, code becomes "HCE0001". A
            // missing parameter yields null, which isEmpty treats as empty.
            String result = data.getStringExtra("qr_code");
            String code = Uri.parse(result).getQueryParameter("dno");
            if (TextUtils.isEmpty(code)) {
                showToast("无法解析此二维码");
            } else {
                // QR codes are not uppercased, so these prefix checks are case-sensitive, unlike
                // the typed-code path.
                if (deviceType == 10) {
                    if (code.startsWith("HCD")) {
                        bindDevice(code);
                    } else {
                        showToast("无效的二维码");
                    }
                } else if (deviceType == 30) {
                    if (code.startsWith("HCE")) {
                        bindDevice(code);
                    } else {
                        showToast("无效的二维码");
                    }
                } else if (deviceType == 40) {
                    if (code.startsWith("HCN")) {
                        bindDevice(code);
                    } else {
                        showToast("无效的二维码");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_dev_to_bind_btn:
                if (!permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    permissionHelper.request(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (!granted) {
                                showPermissionDialog(R.string.get_access_coarse_location_text);
                            }
                        }
                    });
                    return;
                } else if (!LocationUtil.isLocationEnabled(this) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    showOpenLocationDialog(R.string.open_location_text);
                    return;
                }

                // Checked after the location checks, so the location prompt shows even on phones
                // without BLE; startBindScan checks support again.
                if (!bleManager.isBleSupported()) {
                    showToast("你的手机不支持蓝牙4.0,无法使用该功能");
                    return;
                }
                startBindScan();
                break;
            case R.id.title_back:
                finish();
                break;
            // The QR entry checks BLE support, a running scan, camera permission, location
            // permission and location services, then starts capture with request code 0.
            case R.id.bind_dev_qrCode_tv:
                if (!bleManager.isBleSupported()) {
                    showToast("你的手机不支持蓝牙4.0,无法使用该功能");
                    return;
                }
                // Ignored while a scan is running, so a QR bind cannot overlap a scan bind.
                if (binding) {
                    return;
                }
                if (!permissionHelper.isGranted(Manifest.permission.CAMERA)) {
                    permissionHelper.request(new String[]{Manifest.permission.CAMERA}).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (!granted) {
                                showPermissionDialog(R.string.get_camera_text);
                            }
                        }
                    });
                    return;
                }
                if (!permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    permissionHelper.request(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (!granted) {
                                showPermissionDialog(R.string.get_access_coarse_location_text);
                            }
                        }
                    });
                    return;
                } else if (!LocationUtil.isLocationEnabled(this) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    showOpenLocationDialog(R.string.open_location_text);
                    return;
                }
                startActivityForResult(new Intent(this, CaptureActivity.class), 0);
                break;
            // The typed-code entry checks location before BLE support, the reverse of the QR
            // entry's order.
            case R.id.bind_dev_input_tv:
                if (!permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    permissionHelper.request(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (!granted) {

                                showPermissionDialog(R.string.get_access_coarse_location_text);
                            }
                        }
                    });
                    return;
                } else if (!LocationUtil.isLocationEnabled(this) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    showOpenLocationDialog(R.string.open_location_text);
                    return;
                }
                if (!bleManager.isBleSupported()) {
                    showToast("你的手机不支持蓝牙4.0,无法使用该功能");
                    return;
                }
                if (binding) {
                    return;
                }
                showInputCodeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_dev_layout);
        requestLocationPermission();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the bus and stops any running scan, so the scan callback stops posting bind
        // messages once the screen is gone.
        super.onDestroy();
        eventPost.busUnregister(this);
        if (bleManager.isScanning()) {
            bleManager.stopScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
