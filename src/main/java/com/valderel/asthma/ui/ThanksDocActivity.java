/*
 * Runs a screen where the user thanks a doctor with one of three preset gifts or a custom amount,
 * chooses one of two pay types, and pays. The screen is launched through start(), which packs the
 * consultation id, doctor id and gift list into the intent; onCreate reads them, binds the views,
 * selects defaults and replaces preset names and prices with the list values. Submitting turns the
 * selection into an item id and a price in cents; submitPay creates the order through ApiClient,
 * keeps its payId and hands the charge to Pingpp. The payment's return in onActivityResult starts
 * queryPayResult, which either finishes the screen or loops through a timed wait dialog and an
 * unknown-result dialog. The fields selectedIndex, payType, payId, progress and timer carry state
 * between these callbacks.
 */
package com.valderel.asthma.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderel.asthma.R;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CreatePayOrderData;
import com.valderel.asthma.beans.GetPayResultFromData;
import com.valderel.asthma.beans.ThankListData;
import com.valderel.asthma.ottomodel.EventPost;
import com.valderel.asthma.util.CommonUtils;
import com.valderel.asthma.util.DecimalInputFilter;
import com.valderel.asthma.util.NetworkUtils;
import com.valderel.asthma.view.BaseDialog;
import com.valderel.asthma.view.RoundProgressBar;
import com.pingplusplus.android.Pingpp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click listener, so onClick dispatches on view ids for every tappable view
 * registered in setupViews.
 */
public class ThanksDocActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Consultation and doctor ids from the launch intent; submitPay refuses to create an order if
     * either is empty.
     */
    private String consultId;
    private String docId;
    /**
     * Gift presets in display order, or null when the intent carries no list.
     */
    private ArrayList<ThankListData> thankList;

    /**
     * Timer behind the wait dialog's progress; each showWaitDialog call replaces it, and its task
     * cancels it through this field.
     */
    private Timer timer;
    private EditText messageEdit;
    private EditText otherMoneyEdit;
    private TextView otherMoneyOk;
    private TextView submitButton;

    private LinearLayout flowerItem;
    private ImageView flowerIcon;
    private TextView flowerName;
    private TextView flowerPrice;

    private LinearLayout coffeeItem;
    private ImageView coffeeIcon;
    private TextView coffeeName;
    private TextView coffeePrice;

    private LinearLayout cakeItem;
    private ImageView cakeIcon;
    private TextView cakeName;
    private TextView cakePrice;

    private LinearLayout flayItem;
    private ImageView flayIcon;
    private TextView flayName;

    private ImageView alipayIcon;
    private TextView alipayName;
    private ImageView weixinIcon;
    private TextView weixinName;

    private RelativeLayout otherMoneyLayout;

    /**
     * Selected gift: 1 to 3 are the presets, 4 is the custom amount, and 0 means none; submit does
     * nothing on 0.
     */
    private int selectedIndex = 0;
    /**
     * Pay type sent with the order: "1" for the alipay views, "2" for the weixin views.
     */
    private String payType = "1";

    /**
     * Fallback ids, titles and amounts for the three presets, in cents, so "1000" is 10 yuan;
     * fillThankList overwrites them from the gift list.
     */
    private String flowerId = "1";
    private String flowerTitle = "送鲜花";
    private String flowerAmount = "1000";
    private String coffeeId = "2";
    private String coffeeTitle = "送咖啡";
    private String coffeeAmount = "2000";
    private String cakeId = "3";
    private String cakeTitle = "送蛋糕";
    private String cakeAmount = "5000";

    /**
     * The extra keys must match the ones readIntent looks up; the list travels as a Serializable
     * ArrayList.
     */
    public static void start(Context context, String consultId, String docId, ArrayList<ThankListData> thankList) {
        Intent starter = new Intent(context, ThanksDocActivity.class);
        starter.putExtra("consultId", consultId);
        starter.putExtra("docId", docId);
        starter.putExtra("lists", thankList);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thanks_doc_layout);
        // Must run before setupViews, which calls fillThankList and so reads thankList.
        readIntent();
        // Binds every view field; setupViews dereferences them, so this order cannot be swapped.
        initViews();
        setupViews();
    }

    private void readIntent() {
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            consultId = dataIntent.getStringExtra("consultId");
            docId = dataIntent.getStringExtra("docId");
            // Unchecked cast; a missing extra leaves thankList null, and fillThankList skips null.
            thankList = (ArrayList<ThankListData>) getIntent().getSerializableExtra("lists");
        }
    }

    private void initViews() {
        findViewById(R.id.title_back).setOnClickListener(this);
        TextView titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText("感谢医生");

        messageEdit = (EditText) findViewById(R.id.thanks_doc_et);

        flowerItem = (LinearLayout) findViewById(R.id.thanks_doc_flower_item);
        flowerIcon = (ImageView) findViewById(R.id.thanks_doc_flower_item_iv);
        flowerName = (TextView) findViewById(R.id.thanks_doc_flower_item_tv);
        flowerPrice = (TextView) findViewById(R.id.thanks_doc_flower_item_money_tv);

        coffeeItem = (LinearLayout) findViewById(R.id.thanks_doc_coffee_item);
        coffeeIcon = (ImageView) findViewById(R.id.thanks_doc_coffee_item_iv);
        coffeeName = (TextView) findViewById(R.id.thanks_doc_coffee_item_tv);
        coffeePrice = (TextView) findViewById(R.id.thanks_doc_coffee_item_money_tv);

        cakeItem = (LinearLayout) findViewById(R.id.thanks_doc_cake_item);
        cakeIcon = (ImageView) findViewById(R.id.thanks_doc_cake_item_iv);
        cakeName = (TextView) findViewById(R.id.thanks_doc_cake_item_tv);
        cakePrice = (TextView) findViewById(R.id.thanks_doc_cake_item_money_tv);

        flayItem = (LinearLayout) findViewById(R.id.thanks_doc_flay_item);
        flayIcon = (ImageView) findViewById(R.id.thanks_doc_flay_item_iv);
        flayName = (TextView) findViewById(R.id.thanks_doc_flay_item_tv);

        alipayIcon = (ImageView) findViewById(R.id.thanks_doc_alipay_iv);
        alipayName = (TextView) findViewById(R.id.thanks_doc_alipay_tv);
        weixinIcon = (ImageView) findViewById(R.id.thanks_doc_alipay_weixin);
        weixinName = (TextView) findViewById(R.id.thanks_doc_weixin_tv);

        submitButton = (TextView) findViewById(R.id.thanks_doc_submit_btn);

        otherMoneyLayout = (RelativeLayout) findViewById(R.id.thanks_doc_other_money_rl);
        otherMoneyEdit = (EditText) findViewById(R.id.thanks_doc_other_money_edit);
        otherMoneyOk = (TextView) findViewById(R.id.thanks_doc_other_money_ok);
        // Sets the OK button's starting state from the field's text; the watcher below keeps it in
        // step, so an empty amount cannot be confirmed.
        if (TextUtils.isEmpty(otherMoneyEdit.getText())) {
            otherMoneyOk.setEnabled(false);
        } else {
            otherMoneyOk.setEnabled(true);
        }
        otherMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    otherMoneyOk.setEnabled(true);
                } else {
                    otherMoneyOk.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupViews() {
        // Starts with pay type "1" and its two views selected, matching the field's default.
        payType = "1";
        alipayIcon.setSelected(true);
        alipayName.setSelected(true);
        weixinIcon.setSelected(false);
        weixinName.setSelected(false);
        flowerItem.setOnClickListener(this);
        coffeeItem.setOnClickListener(this);
        cakeItem.setOnClickListener(this);

        flayItem.setOnClickListener(this);
        alipayIcon.setOnClickListener(this);
        weixinIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        otherMoneyLayout.setOnClickListener(this);
        otherMoneyOk.setOnClickListener(this);

        // setFilters replaces the whole filter array, so any filters declared in the layout for
        // this field are dropped.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new DecimalInputFilter();
        otherMoneyEdit.setFilters(filters);

        // Preselects the first preset, so submit works without a tap.
        selectTab(1);

        fillThankList();
    }

    // Prices arrive in cents; they are shown as "¥ yuan.cents".
    private void fillThankList() {
        // Only the first three entries are read, in order flower, coffee, cake; extra entries are
        // ignored and a shorter list leaves the later presets at their defaults.
        if (thankList != null) {

            for (int i = 0; i < thankList.size(); i++) {
                ThankListData data = thankList.get(i);
                if (i == 0) {
                    // An empty server id keeps the fallback id, but title and amount take the list
                    // value even when empty; the labels then keep their layout text.
                    flowerId = TextUtils.isEmpty(data.id) ? flowerId : data.id;
                    flowerTitle = data.thankName;
                    flowerAmount = data.thankPrice;
                    if (!TextUtils.isEmpty(flowerTitle)) {
                        flowerName.setText(flowerTitle);
                    }
                    if (!TextUtils.isEmpty(flowerAmount)) {
                        StringBuilder sb = new StringBuilder(flowerAmount);
                        int len = flowerAmount.length();
                        // Worked cases: "1050" gives "10.50", "1000" drops the zeros to "10", "50"
                        // gives "0.50" and "5" gives "0.05"; each is then prefixed with "¥ ".
                        if (len > 2) {
                            // The last two characters must be digits; anything else makes
                            // Integer.valueOf throw.
                            if (Integer.valueOf(flowerAmount.substring(len - 2, len)) > 0) {
                                sb.insert(len - 2, ".");
                            } else {
                                sb.delete(len - 2, len);
                            }
                        } else if (len == 2) {
                            sb.insert(0, "0.");
                        } else if (len == 1) {
                            sb.insert(0, "0.0");
                        }
                        sb.insert(0, "¥ ");
                        flowerPrice.setText(sb.toString());
                    }
                } else if (i == 1) {
                    // Same cents-to-yuan formatting as the flower branch, for the second entry.
                    coffeeId = TextUtils.isEmpty(data.id) ? coffeeId : data.id;
                    coffeeTitle = data.thankName;
                    coffeeAmount = data.thankPrice;
                    if (!TextUtils.isEmpty(coffeeTitle)) {
                        coffeeName.setText(coffeeTitle);
                    }
                    if (!TextUtils.isEmpty(coffeeAmount)) {
                        StringBuilder sb = new StringBuilder(coffeeAmount);
                        int len = coffeeAmount.length();
                        if (len > 2) {
                            if (Integer.valueOf(coffeeAmount.substring(len - 2, len)) > 0) {
                                sb.insert(len - 2, ".");
                            } else {
                                sb.delete(len - 2, len);
                            }
                        } else if (coffeeAmount.length() == 2) {
                            sb.insert(0, "0.");
                        } else if (coffeeAmount.length() == 1) {
                            sb.insert(0, "0.0");
                        }
                        sb.insert(0, "¥ ");
                        coffeePrice.setText(sb.toString());
                    }
                } else if (i == 2) {
                    // Same formatting again, for the third entry.
                    cakeId = TextUtils.isEmpty(data.id) ? cakeId : data.id;
                    cakeTitle = data.thankName;
                    cakeAmount = data.thankPrice;
                    if (!TextUtils.isEmpty(cakeTitle)) {
                        cakeName.setText(cakeTitle);
                    }
                    if (!TextUtils.isEmpty(cakeAmount)) {
                        StringBuilder sb = new StringBuilder(cakeAmount);
                        int len = cakeAmount.length();
                        if (len > 2) {
                            if (Integer.valueOf(cakeAmount.substring(len - 2, len)) > 0) {
                                sb.insert(len - 2, ".");
                            } else {
                                sb.delete(len - 2, len);
                            }
                        } else if (cakeAmount.length() == 2) {
                            sb.insert(0, "0.");
                        } else if (cakeAmount.length() == 1) {
                            sb.insert(0, "0.0");
                        }
                        sb.insert(0, "¥ ");
                        cakePrice.setText(sb.toString());
                    }
                }
            }
        }
    }

    /**
     * Marks exactly the views of the chosen item as selected and clears the others; an index
     * outside 1 to 4 clears all four items.
     */
    private void selectTab(int index) {
        selectedIndex = index;
        flowerItem.setSelected(index == 1);
        flowerIcon.setSelected(index == 1);
        flowerName.setSelected(index == 1);
        flowerPrice.setSelected(index == 1);

        coffeeItem.setSelected(index == 2);
        coffeeIcon.setSelected(index == 2);
        coffeeName.setSelected(index == 2);
        coffeePrice.setSelected(index == 2);

        cakeItem.setSelected(index == 3);
        cakeIcon.setSelected(index == 3);
        cakeName.setSelected(index == 3);
        cakePrice.setSelected(index == 3);

        flayItem.setSelected(index == 4);
        flayIcon.setSelected(index == 4);
        flayName.setSelected(index == 4);
    }

    /**
     * Tick counter for the wait dialog, read and changed only inside the runOnUiThread block, so
     * no other thread touches it.
     */
    private int progress = 0;

    /**
     * Shows a blocking countdown of 100 ticks at 50 ms, about five seconds, then dismisses itself
     * and checks the payment result once more with isRetry false.
     */
    public void showWaitDialog() {
        final BaseDialog dialog = new BaseDialog(this, R.style.fullScreenWhiteDialogStyle);
        View view = View.inflate(this, R.layout.dialog_wait_pay_result_layout, null);
        final RoundProgressBar progressBar = (RoundProgressBar) view.findViewById(R.id.dialog_wait_time_pb);

        dialog.setCanceledOnTouchOutside(false);
        // Swallows the first Back press, and setCancelable(false) blocks other dismissal, so the
        // countdown cannot be cut short.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();

        timer = new Timer();
        // Reset so each new wait dialog counts from zero again.
        progress = 0;
        final TimerTask task = new TimerTask() {
            public void run() {
                // Timer tasks run on a background thread, so the progress bar and dialog are
                // touched only through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        progress++;
                        // The bar is drawn for 0 to 99; the tick that raises progress to 100 stops
                        // the timer and moves on to the query.
                        if (progress >= 100) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            dialog.dismiss();
                            queryPayResult(false);
                        }
                    }
                });
            }
        };
        // No delay, then one tick every 50 ms until cancelled.
        timer.schedule(task, 0, 50);
    }

    /**
     * itemPrice is a cent amount as a string; the checks run in order network, item id, doctor id,
     * consultation id, and for pay type "2" that WeChat is installed, and the first failure shows
     * a toast and stops.
     */
    private void submitPay(String itemId, String itemPrice) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (TextUtils.isEmpty(itemId)) {
                showToast("物品的id为空,请重新进入");
                return;
            }
            if (TextUtils.isEmpty(docId)) {
                showToast("医生的id为空,请重新进入");
                return;
            }
            if (TextUtils.isEmpty(consultId)) {
                showToast("帖子的id为空,请重新进入");
                return;
            }
            if ("2".equals(payType)) {
                if (!CommonUtils.isWeChatInstalled(this)) {
                    showToast("请安装微信或者选用其他付款方式");
                    return;
                }
            }

            String message = messageEdit.getText().toString().trim();
            // The phrase is chosen by the id string, not by selectedIndex, so any id other than
            // "1", "2" or "3", such as "4" for a custom amount or a server id outside that range,
            // takes the last phrase; an empty message gets that item's stock text.
            if (TextUtils.isEmpty(message)) {
                if (itemId.equals("1")) {
                    message = "恭敬地向医生献上一束鲜花 “谢谢您！德艺双馨，真好！”";
                } else if (itemId.equals("2")) {
                    message = "恭敬地向医生献上一杯咖啡 “谢谢您！妙手回春，厉害！”";
                } else if (itemId.equals("3")) {
                    message = "恭敬地向医生献上一块蛋糕 “谢谢您！医德医风，漂亮！”";
                } else {
                    message = "恭敬地向医生献上一面锦旗 “谢谢您！苍生良医，模子！”";
                }
            } else {
                if (itemId.equals("1")) {
                    message = "恭敬地向医生献上一束鲜花 “" + message + "”";
                } else if (itemId.equals("2")) {
                    message = "恭敬地向医生献上一杯咖啡 “" + message + "”";
                } else if (itemId.equals("3")) {
                    message = "恭敬地向医生献上一块蛋糕 “" + message + "”";
                } else {
                    message = "恭敬地向医生献上一面锦旗 “" + message + "”";
                }
            }

            // The loading indicator is dismissed in both callbacks, after their toasts.
            showLoading();
            ApiClient.getInstance(this).createThankOrder(consultId, docId, itemId, message, itemPrice, payType, new Callback<CreatePayOrderData>() {
                @Override
                public void onResponse(Call<CreatePayOrderData> call, Response<CreatePayOrderData> response) {
                    if (response.isSuccessful()) {
                        CreatePayOrderData data = response.body();
                        // An errorCode that parses to 0 means the order exists; payId is kept so
                        // queryPayResult can look the payment up later.
                        if (0 == CommonUtils.parseInt(data.errorCode)) {
                            payId = data.payId;
                            Object object = data.chargeItem;
                            // The charge is cast to a String before being handed to Pingpp, whose
                            // result comes back through onActivityResult.
                            String chargeItem = (String) object;
                            Pingpp.createPayment(ThanksDocActivity.this, chargeItem);
                        } else {
                            String message = data.errorMsg;
                            showToast(TextUtils.isEmpty(message) ? "支付失败" : message);
                        }
                    } else {
                        showToast("支付失败");
                    }
                    dismissLoadingIfShowing();
                }

                @Override
                public void onFailure(Call<CreatePayOrderData> call, Throwable t) {
                    // Tells a network outage apart from a server-side failure.
                    showToast(NetworkUtils.isNetworkAvailable(ThanksDocActivity.this) ? "支付失败" : "网络异常");
                    dismissLoadingIfShowing();
                }
            });
        } else {
            showToast("请检查网络连接!");
        }
    }

    /**
     * isRetry is true for the first check after the payment screen returns and false for the check
     * at the end of a wait dialog. Example: an undecided result with isRetry true opens the wait
     * dialog, which queries again with false; if that is still undecided, the unknown-result
     * dialog asks the user instead of looping on its own.
     */
    private void queryPayResult(final boolean isRetry) {
        showLoading();
        ApiClient.getInstance(this).fetchPayResult(payId, new Callback<GetPayResultFromData>() {
            @Override
            public void onResponse(Call<GetPayResultFromData> call, Response<GetPayResultFromData> response) {
                if (response.isSuccessful()) {
                    GetPayResultFromData data = response.body();
                    if (0 == CommonUtils.parseInt(data.errorCode)) {
                        String status = data.payStatus;
                        // Pay status "1" counts as success: it posts the gift event and closes
                        // this screen.
                        if (!TextUtils.isEmpty(status) && "1".equals(status)) {
                            EventPost mEventPost = new EventPost();
                            mEventPost.giftToDocSuccessEvent();
                            ThanksDocActivity.this.finish();
                        } else if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                            // Status "2" opens the failure screen while this activity stays open
                            // underneath.
                            DevPayResultActivity.startFailResult(ThanksDocActivity.this);
                        } else {
                            // With no decisive pay status, an order status of "1" is also taken as
                            // success.
                            String orderStatus = data.orderStatus;
                            if (!TextUtils.isEmpty(orderStatus) && "1".equals(orderStatus)) {
                                EventPost mEventPost = new EventPost();
                                mEventPost.giftToDocSuccessEvent();
                                ThanksDocActivity.this.finish();
                            } else {
                                if (isRetry) {
                                    showWaitDialog();
                                } else {
                                    showUnknownPayDialog();
                                }
                            }
                        }
                    } else {
                        // A non-zero error code is handled like an undecided result.
                        if (!isRetry) {
                            showUnknownPayDialog();
                        } else {
                            showWaitDialog();
                        }
                    }
                } else {
                    if (!isRetry) {
                        showUnknownPayDialog();
                    } else {
                        showWaitDialog();
                    }
                }
                // Dismissed after the branch so the loading indicator does not cover the dialog
                // just opened.
                dismissLoadingIfShowing();
            }

            @Override
            public void onFailure(Call<GetPayResultFromData> call, Throwable t) {
                // Same retry-or-ask branching as an undecided result, after a toast.
                showToast(NetworkUtils.isNetworkAvailable(ThanksDocActivity.this) ? "获取支付结果失败" : "网络异常");
                if (isRetry) {
                    showWaitDialog();
                } else {
                    showUnknownPayDialog();
                }
                dismissLoadingIfShowing();
            }
        });
    }

    /**
     * Offers three choices: OK waits and queries again through showWaitDialog, cancel just closes
     * the dialog and leaves the order unresolved, and the tips text opens a call dialog.
     */
    private void showUnknownPayDialog() {
        View dialogView = View.inflate(ThanksDocActivity.this, R.layout.dev_pay_dialog_unknown_layout, null);
        final BaseDialog dialog = new BaseDialog(ThanksDocActivity.this, R.style.fullScreenDialogStyle);
        TextView okTv = (TextView) dialogView.findViewById(R.id.dev_pay_ok_tv);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wait dialog is shown before this one is dismissed; the wait dialog ends in
                // queryPayResult(false).
                showWaitDialog();
                dialog.dismiss();
            }
        });
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.dev_pay_cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tel = (TextView) dialogView.findViewById(R.id.dev_pay_content_tips);
        tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showCallPhoneDialog(ThanksDocActivity.this);
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Set by a successful order creation in submitPay and read by queryPayResult; null until the
     * first order is created.
     */
    private String payId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears any loading left from order creation before branching.
        dismissLoadingIfShowing();

        // Only Pingpp's request code with RESULT_OK leads to a query; a cancelled payment or any
        // other result goes straight to the unknown-result dialog.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            data.getExtras().getString("pay_result");
            queryPayResult(true);
        } else {
            showUnknownPayDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // Each preset tap selects the item and sets the hint that matches its stock thank-you
            // text.
            case R.id.thanks_doc_flower_item:
                selectTab(1);
                messageEdit.setHint("德艺双馨，真好！");
                break;
            case R.id.thanks_doc_coffee_item:
                selectTab(2);
                messageEdit.setHint("妙手回春，厉害！");
                break;
            case R.id.thanks_doc_cake_item:
                selectTab(3);
                messageEdit.setHint("医德医风，漂亮！");
                break;
            // Opens the amount editor pre-filled from the label. A label such as "¥ 12.50" gives
            // "12.50" after dropping the symbol and space; the placeholder text clears the field.
            case R.id.thanks_doc_flay_item:
                selectTab(4);
                messageEdit.setHint("苍生良医，模子！");

                otherMoneyLayout.setVisibility(View.VISIBLE);
                String other = flayName.getText().toString().trim();
                if (!TextUtils.isEmpty(other) && !"其他金额".equals(other) && other.startsWith("\u00A5")) {
                    String amount = other.substring(2, other.length());
                    otherMoneyEdit.setText(amount);
                    if (amount.length() > 0) {
                        // Puts the cursor after the pre-filled amount.
                        otherMoneyEdit.setSelection(amount.length());
                    }
                } else {
                    otherMoneyEdit.setText("");
                }
                showKeyboard(otherMoneyEdit);
                break;
            // Only the icons are listened to; the pay type and both pairs of views change
            // together.
            case R.id.thanks_doc_alipay_iv:
                payType = "1";
                alipayIcon.setSelected(true);
                alipayName.setSelected(true);
                weixinIcon.setSelected(false);
                weixinName.setSelected(false);
                break;
            case R.id.thanks_doc_alipay_weixin:
                payType = "2";
                alipayIcon.setSelected(false);
                alipayName.setSelected(false);
                weixinIcon.setSelected(true);
                weixinName.setSelected(true);
                break;
            // The "1" and "1000" starting values are overwritten in every branch that reaches
            // submitPay; with nothing selected the click returns.
            case R.id.thanks_doc_submit_btn:
                String id = "1";
                String price = "1000";
                if (selectedIndex == 1) {
                    id = flowerId;
                    price = flowerAmount;
                } else if (selectedIndex == 2) {
                    id = coffeeId;
                    price = coffeeAmount;
                } else if (selectedIndex == 3) {
                    id = cakeId;
                    price = cakeAmount;
                } else if (selectedIndex == 4) {
                    // The custom amount is read back from the label, not from the edit field. "¥
                    // 12.50" becomes 1250 cents, and the placeholder leaves money at 0, which
                    // shows a toast.
                    String moneyText = flayName.getText().toString().trim();
                    int money = 0;
                    if (!TextUtils.isEmpty(moneyText) && moneyText.startsWith("\u00A5")) {
                        money = (int) Math.round(Double.valueOf(moneyText.substring(2, moneyText.length())) * 100);
                    }
                    if (money <= 0) {
                        showToast("请输入打赏的金额");
                        return;
                    }

                    // Custom amounts go out under item id "4", so submitPay uses the last message
                    // phrase.
                    id = "4";
                    price = money + "";
                } else {
                    return;
                }
                submitPay(id, price);
                break;
            case R.id.thanks_doc_other_money_ok:
                String other1 = otherMoneyEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(other1)) {
                    // Converts yuan to cents, to the nearest cent. For example, "12.5" gives 1250, so
                    // temp is 50 and the label becomes "¥ 12.50". "8" gives 800 and the label
                    // becomes "¥ 8".
                    int tempMoney = (int) Math.round(Double.valueOf(other1) * 100);
                    // An amount that rounds to 0 cents, such as "0.001", falls through and resets
                    // the label to the placeholder.
                    if (tempMoney != 0) {
                        int temp = tempMoney % 100;
                        if (temp == 0) {
                            flayName.setText("\u00A5 " + tempMoney / 100);
                            otherMoneyLayout.setVisibility(View.GONE);
                            hideSoftInput(otherMoneyEdit);
                            return;
                        } else {
                            // Pads the cents to two digits: "12.05" gives 1205, temp is 5, and the
                            // label becomes "¥ 12.05".
                            flayName.setText("\u00A5 " + tempMoney / 100 + "." + (temp < 10 ? ("0" + temp) : temp));
                            otherMoneyLayout.setVisibility(View.GONE);
                            hideSoftInput(otherMoneyEdit);
                            return;
                        }
                    }
                }
                // Reached only when the field is empty or rounds to zero; the submit branch then
                // reads the placeholder as no amount.
                flayName.setText("其他金额");
                otherMoneyLayout.setVisibility(View.GONE);
                hideSoftInput(otherMoneyEdit);
                break;
            // Tapping the overlay closes the editor and keeps the label as it was.
            case R.id.thanks_doc_other_money_rl:
                otherMoneyLayout.setVisibility(View.GONE);
                hideSoftInput(otherMoneyEdit);
                break;
            default:
                break;
        }
    }
}
