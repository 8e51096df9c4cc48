/*
 * Shows one doctor's profile together with the user's bind state for that doctor, and lets the
 * user apply to or unbind from that doctor. onCreate registers on the shared event bus and reads
 * docId and an optional status from the intent. It then draws a first state from the local user
 * record, and replaces it with the doctor data and apply status fetched from the server.
 * refreshViews is the one place that maps bindStatus and hasDeviceBound to the visible layouts, so
 * every path that changes either value calls it afterwards. Applying starts from an EditUserInfoOM
 * bus event, and a successful apply or unbind is announced to other pages with BindDocOtto.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.ApplyToDocData;
import com.valderel.asthma.beans.DocInfoData;
import com.valderel.asthma.beans.UnbindToDocData;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.ottomodel.BindDocOtto;
import com.valderel.asthma.ottomodel.EditUserInfoOM;
import com.valderel.asthma.ottomodel.FinishBindPageOtto;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.BaseDialog;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.litepal.crud.DataSupport;

public class BindStatusActivity extends BaseActivity implements View.OnClickListener{

    //0,入驻申请提交成功  1，邀请成功  2，被拒绝  3，未申请
    private int bindStatus = -2;
    /**
     * Overlay holding the unbind entry. The cancel button toggles it, and tapping the overlay or
     * its unbind entry hides it again.
     */
    private RelativeLayout toCancelLayout;
    /**
     * Doctor id from the intent; the info, apply and unbind requests on this page are all keyed by
     * it.
     */
    private String docId;
    /**
     * Doctor profile fields, filled only from a successful fetchDoctorInfo response and drawn by
     * refreshViews only when non-empty.
     */
    private String doctorPic;
    private String doctorName;
    private String doctorTitle;
    private String orgName;
    private String department;
    private String docIntroduction;
    /**
     * Starts from the local user record in loadBindState and may be overridden by the server's
     * hasDevice flag. For status -1 or 3 it picks between the open text and the connection layout.
     */
    private boolean hasDeviceBound;

    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView cancelButton;
    private CircleImageView doctorHead;
    private TextView doctorNameView;
    private TextView doctorTitleView;
    private TextView hospitalView;
    private TextView doctorDescView;
    private TextView departmentView;
    private TextView openText;
    private LinearLayout connectionLayout;
    private LinearLayout waitSendLayout;
    private LinearLayout reconnectionLayout;
    private TextView wasConnectedText;

    /**
     * Profile values copied from the latest EditUserInfoOM event and sent as they are with the
     * apply request.
     */
    private String userName,gender,age,weight,height,remark;
    /**
     * When true, a server status of 2 is shown as 3, so a rejected request reappears as a fresh
     * apply screen.
     */
    private boolean isFromBindDoc;

    /**
     * Opens the page with a known status, which replaces the -2 default and is shown until the
     * server answer arrives.
     */
    public static void startWithStatus(Context context, String docId, int status, boolean isFromBindDoc) {
        Intent intent = new Intent(context, BindStatusActivity.class);
        intent.putExtra("docId", docId);
        intent.putExtra("status", status);
        intent.putExtra("isFromBindDoc", isFromBindDoc);
        context.startActivity(intent);
    }

    /**
     * Opens the page without a status, so readIntentExtras yields -2 and loadBindState shows the
     * not-applied state (3) until fetchDoctorInfo returns.
     */
    public static void startFromBind(Context context, String docId,boolean isFromBindDoc) {
        Intent intent = new Intent(context, BindStatusActivity.class);
        intent.putExtra("docId",docId);
        intent.putExtra("isFromBindDoc", isFromBindDoc);
        context.startActivity(intent);
    }

    /**
     * Confirmation shown after a successful apply. It can't be closed by touching outside or by a
     * first back press, so the OK text is the way to dismiss it.
     */
    private void showBindSuccessDialog(String dName){
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_status_dialog,null);
        dialog.setCancelOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Consuming the first back press keeps the dialog open; repeated key events are
                // not consumed here.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                    return true;
                }

                return false;
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(view);
        TextView statusTv = (TextView)view.findViewById(R.id.bind_status_text);
        statusTv.setText("您已成功添加"+dName+"为专属医生");
        TextView cancelTv = (TextView)view.findViewById(R.id.bind_status_ok_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            docId = intent.getStringExtra("docId");
            // -2 marks that no status was given; loadBindState turns it into 3.
            bindStatus = intent.getIntExtra("status", -2);
            isFromBindDoc = intent.getBooleanExtra("isFromBindDoc", false);
        }
    }

    private void initViews() {
        titleLayout = (RelativeLayout)findViewById(R.id.bind_status_title);
        titleText = (TextView) findViewById(R.id.title_textView);
        cancelButton =(ImageView)findViewById(R.id.bind_status_cancel_btn);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);

        doctorHead = (CircleImageView)findViewById(R.id.bind_status_doc_head);

        doctorNameView = (TextView)findViewById(R.id.bind_status_doc_name);

        doctorTitleView = (TextView)findViewById(R.id.bind_status_doc_title);

        hospitalView = (TextView)findViewById(R.id.bind_status_doc_hos);

        doctorDescView = (TextView)findViewById(R.id.bind_status_doc_des);

        departmentView = (TextView)findViewById(R.id.bind_status_doc_kehsi);

        openText = (TextView)findViewById(R.id.bind_status_open);

        connectionLayout = (LinearLayout)findViewById(R.id.bind_status_connection);
        findViewById(R.id.bind_status_connection_btn).setOnClickListener(this);

        waitSendLayout = (LinearLayout)findViewById(R.id.bind_status_was_send_connection);
        findViewById(R.id.bind_status_was_send_connection_phone_num).setOnClickListener(this);

        reconnectionLayout = (LinearLayout)findViewById(R.id.bind_status_reconnection);
        findViewById(R.id.bind_status_reconnection_phone_num).setOnClickListener(this);
        findViewById(R.id.bind_status_reconnection_btn).setOnClickListener(this);

        wasConnectedText = (TextView)findViewById(R.id.bind_status_was_connection);

        toCancelLayout = (RelativeLayout)findViewById(R.id.bind_status_to_cancel_rl);
        findViewById(R.id.bind_status_to_cancel).setOnClickListener(this);
        toCancelLayout.setOnClickListener(this);
    }

    private void loadBindState() {
        //  判断是否绑定呼吸仪
        titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Reads the first stored user record. The device flag is a substring test of its bind type
        // list for "10", so any list containing those characters sets it.
        userInfo = DataSupport.findFirst(UserInfoDbModel.class);
        String bindDeviceTypes = userInfo.getBindDeviceTypes();
        if (!TextUtils.isEmpty(bindDeviceTypes) && bindDeviceTypes.contains("10")) {
            hasDeviceBound = true;
        } else {
            hasDeviceBound = false;
        }
        // Example: startFromBind leaves bindStatus at -2, which becomes 3 here; a status passed by
        // startWithStatus is kept.
        bindStatus = bindStatus == -2 ? 3 : bindStatus;
        refreshViews();
    }

    private void refreshViews() {
        // -1 and 3 share the not-applied view, where the device flag picks the open text or the
        // connection layout. 0 shows the waiting layout, 1 the connected text and the cancel
        // button, and 2 the reapply layout. Any other value changes no visibility, and only the
        // doctor fields below are updated.
        switch (bindStatus) {

            case -1:
            case 3:

                if (hasDeviceBound)
                    titleText.setText(getResources().getString(R.string.bi_st_ad));
                else
                    titleText.setText(getResources().getString(R.string.bi_st_op));

                if (hasDeviceBound) {
                    openText.setVisibility(View.GONE);
                    connectionLayout.setVisibility(View.VISIBLE);
                } else {
                    openText.setVisibility(View.VISIBLE);
                    connectionLayout.setVisibility(View.GONE);
                }
                waitSendLayout.setVisibility(View.GONE);
                reconnectionLayout.setVisibility(View.GONE);
                wasConnectedText.setVisibility(View.GONE);
                break;

            case 0:
                titleText.setText(getResources().getString(R.string.bi_st_ad));

                openText.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.GONE);
                waitSendLayout.setVisibility(View.VISIBLE);
                reconnectionLayout.setVisibility(View.GONE);
                wasConnectedText.setVisibility(View.GONE);
                break;

            case 1:
                titleText.setText(getResources().getString(R.string.bi_st_ad));
                cancelButton.setVisibility(View.VISIBLE);

                openText.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.GONE);
                waitSendLayout.setVisibility(View.GONE);
                reconnectionLayout.setVisibility(View.GONE);
                wasConnectedText.setVisibility(View.VISIBLE);
                break;

            case 2:
                titleText.setText(getResources().getString(R.string.bi_st_ad));

                openText.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.GONE);
                waitSendLayout.setVisibility(View.GONE);
                reconnectionLayout.setVisibility(View.VISIBLE);
                wasConnectedText.setVisibility(View.GONE);
                break;
        }

        //  加载图片
        if (!TextUtils.isEmpty(doctorPic)) {
            // Picasso shows a plain color while loading and a default head icon if the URL fails.
            // With no URL the image view keeps its layout default.
            Picasso.with(BindStatusActivity.this).load(doctorPic).placeholder(R.color.invalidate_color).error(R.mipmap.waiting_open_head_icon).into(doctorHead);
        }

        // Each field is set only when non-empty, so a blank server value leaves the previous text
        // in place rather than clearing it.
        if (!TextUtils.isEmpty(doctorName)) {
            doctorNameView.setText(doctorName);
        }
        if (!TextUtils.isEmpty(doctorTitle)) {
            doctorTitleView.setText(doctorTitle);
        }
        if (!TextUtils.isEmpty(orgName)) {
            hospitalView.setText(orgName);
        }
        if (!TextUtils.isEmpty(department)) {
            departmentView.setText(department);
        }
        if (!TextUtils.isEmpty(docIntroduction)) {
            doctorDescView.setText(docIntroduction);
        }
    }

    /**
     * Confirm step before unbinding: OK starts unbindDoctor and closes the dialog, while the other
     * text only closes it.
     */
    private void showUnbindDialog() {
        final BaseDialog dialog = new BaseDialog(this, R.style.commonDialogStyleNoBg);
        View view = LayoutInflater.from(this).inflate(R.layout.bind_status_unbind_dialog,null);
        dialog.setContentView(view);
        TextView cancelTv = (TextView)view.findViewById(R.id.bind_status_cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okTv = (TextView)view.findViewById(R.id.bind_status_ok_tv);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindDoctor();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //  获取医生信息
    private void fetchDoctorInfo() {
        // The loading indicator is dismissed on every callback path, including responses that are
        // not successful, which show no message.
        showLoading();
        ApiClient.getInstance(this).fetchDocInfo(docId, new Callback<DocInfoData>() {
            @Override
            public void onResponse(Call<DocInfoData> apiCall, Response<DocInfoData> response) {
                if (response.isSuccessful()) {
                    DocInfoData data = response.body();
                    com.orhanobut.logger.Logger.t("dev").i("DocInfoData:" + new Gson().toJson(data));
                    // errorCode arrives as a string and is parsed by CommonUtils.parseInt. 0 is
                    // success and 4263 has its own message; any other code shows the server
                    // message, or a generic failure text when that is empty.
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    if (errorCode == 0) {
                        doctorPic = data.doctorPic;
                        doctorName = data.doctorName;
                        doctorTitle = data.doctorTitle;
                        orgName = data.orgName;
                        department = data.department;
                        docIntroduction = data.docIntroduction;
                        // The server status replaces whatever the intent or loadBindState set.
                        bindStatus = Integer.valueOf(data.applyStatus);
                        // Example: with isFromBindDoc true, a server status of 2 becomes 3, so the
                        // apply flow is offered again. With isFromBindDoc false, the reapply
                        // layout is shown.
                        bindStatus = (isFromBindDoc && 2 == bindStatus) ? 3 : bindStatus;
                        // Only "0" and "1" override the device flag; an empty or other value keeps
                        // the one read from the local user record.
                        if (!TextUtils.isEmpty(data.hasDevice)) {
                            if ("0".equals(data.hasDevice)) {
                                hasDeviceBound = false;
                            } else if ("1".equals(data.hasDevice)) {
                                hasDeviceBound = true;
                            }
                        }
                        refreshViews();
                    } else if (errorCode == 4263) {
                        showToast(getResources().getString(R.string.bi_st_no));
                    } else {
                        showToast(TextUtils.isEmpty(data.errorMsg) ? getResources().getString(R.string.bi_st_fa) : data.errorMsg);
                    }
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<DocInfoData> apiCall, Throwable throwable) {
                showToast(getResources().getString(R.string.bi_st_fa));
                dismissLoadingIfShowing();
            }
        });
    }

    //  申请加入
    private void applyBind() {
        showLoading();
        // Sends the profile fields from the last EditUserInfoOM together with a fixed source
        // string.
        ApiClient.getInstance(this).fetchApplyToDoc(docId, "asthma-app",userName,gender,age,weight,height,remark, new Callback<ApplyToDocData>() {
            @Override
            public void onResponse(Call<ApplyToDocData> apiCall, Response<ApplyToDocData> response) {
                if(response.isSuccessful()) {
                    ApplyToDocData data = response.body();
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    if (errorCode == 0) {
                        // Without a cached doctor name, for example before fetchDoctorInfo has
                        // succeeded, the success dialog is skipped, but the state update below
                        // still runs.
                        if(!TextUtils.isEmpty(doctorName)) {
                            showBindSuccessDialog(doctorName);
                        }
                        // FinishBindPageOtto is posted while bindStatus still holds its pre-apply
                        // value. finishBindPage closes only pages whose status is 2.
                        SharedHolder.getSharedInstance().post(new FinishBindPageOtto());
                        SharedHolder.getSharedInstance().post(new BindDocOtto());
                        // Status 1 switches to the connected view. refreshViews makes the cancel
                        // button visible for status 1, so hiding it has to come after that call.
                        bindStatus = 1;
                        refreshViews();
                        cancelButton.setVisibility(View.GONE);
                    } else if (errorCode == 4263) {
                        showToast(getResources().getString(R.string.bi_st_no));
                    } else if (errorCode == 4223) {
                        showToast(getResources().getString(R.string.bi_st_pas));
                    } else {
                        showToast(TextUtils.isEmpty(data.errorMsg) ? getResources().getString(R.string.network_error_text) : data.errorMsg);
                    }
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<ApplyToDocData> apiCall, Throwable throwable) {
                NetworkUtils.isNetworkAvailable(BindStatusActivity.this);
                // Any transport failure shows the generic network error text.
                showToast(getResources().getString(R.string.network_error_text));
                dismissLoadingIfShowing();
            }
        });
    }

    //    取消绑定医生
    private void unbindDoctor() {
        showLoading();
        ApiClient.getInstance(this).fetchUnbindToDoc(docId, new Callback<UnbindToDocData>() {
            @Override
            public void onResponse(Call<UnbindToDocData> apiCall, Response<UnbindToDocData> response) {
                if(response.isSuccessful()) {
                    UnbindToDocData data = response.body();
                    int errorCode = CommonUtils.parseInt(data.errorCode);
                    if (errorCode == 0) {
                        // On success, other pages are told via BindDocOtto and this page
                        // closes.
                        showToast(getResources().getString(R.string.bi_st_uns));
                        SharedHolder.getSharedInstance().post(new BindDocOtto());
                        finish();
                    } else if (errorCode == 4263) {
                        showToast(getResources().getString(R.string.bi_st_no));
                    } else{
                        // Other codes show the server message, or a default unbind failure text
                        // when it is empty.
                        showToast(TextUtils.isEmpty(data.errorMsg) ? getResources().getString(R.string.bi_st_unn) : data.errorMsg);
                    }
                }
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<UnbindToDocData> apiCall, Throwable throwable) {
                // A failed unbind call only hides the loading indicator; no message is shown and
                // the page stays open.
                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * Bus subscriber. The page registers in onCreate and unregisters in onDestroy, so while it
     * exists it receives this event from any page's successful apply.
     */
    @Subscribe
    public void finishBindPage(FinishBindPageOtto finishEvent) {
        if(bindStatus==2) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_status_cancel_btn:
                // The cancel button toggles the unbind overlay open or closed.
                toCancelLayout.setVisibility(toCancelLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;

            case R.id.bind_status_to_cancel_rl:
                toCancelLayout.setVisibility(View.GONE);
                break;

            case R.id.bind_status_connection_btn:
                // Opens the profile editor with come_from set. The apply on this page starts only
                // when an EditUserInfoOM event reaches toBindDocSub.
                Intent intent = new Intent(this, EditUserInfoActivity.class);
                intent.putExtra("come_from", true);
                startActivity(intent);
                break;

            case R.id.bind_status_to_cancel:
                showUnbindDialog();
                // The overlay is hidden right after the dialog is shown, so closing the dialog
                // returns to the plain page.
                toCancelLayout.setVisibility(View.GONE);
                break;

            case R.id.title_back:
                finish();
                break;

            case R.id.bind_status_was_send_connection_phone_num:
            // Both phone entries open the same call dialog.
            case R.id.bind_status_reconnection_phone_num:
                CommonUtils.showCallPhoneDialog(this);
                break;

            case R.id.bind_status_reconnection_btn:
                // Reapplying goes through BindProAndHosActivity rather than applyBind.
                openActivity(BindProAndHosActivity.class);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_status_layout);
        // Registration comes first so bus events are received from the start. Extras must be read
        // before loadBindState, which converts the -2 default. initViews must also run first
        // because refreshViews touches the views. fetchDoctorInfo runs last and overwrites the
        // local state when it answers.
        SharedHolder.getSharedInstance().register(this);
        readIntentExtras();
        initViews();
        loadBindState();
        fetchDoctorInfo();
    }

    @Subscribe
    public void toBindDocSub(EditUserInfoOM om) {
        // A page showing status 2 ignores profile events, so there only the reapply path applies.
        // Otherwise the fields are stored and applyBind sends them at once.
        if(bindStatus != 2) {
            userName = om.mUserName;
            gender = om.mGender;
            age = om.mAge;
            weight = om.mWeight;
            height = om.mHeight;
            remark = om.mRemark;
            applyBind();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register in onCreate, so a destroyed page stops receiving
        // bus events.
        SharedHolder.getSharedInstance().unregister(this);
    }
}
