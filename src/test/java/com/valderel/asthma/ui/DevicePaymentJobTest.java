/*
 * Covers the purchase after the product page: the order form with its coupon field, the pay screen
 * and the result screen. The first test fills the form with a coupon and submits it. It leaves the
 * payment unpaid until the pay screen's unknown-result dialog appears, then sets a failed status
 * on the stub server and follows the retry to the result screen. The second test drives the form's
 * validation and coupon lookup, and checks that a refused form never creates an order.
 * unknownResultShowing picks out that dialog among any others.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.delivered;
import static com.valderel.asthma.ui.ScreenCalls.record;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying a device after the product page: the order form with a coupon, paying, and the result. */
@RunWith(RobolectricTestRunner.class)
public class DevicePaymentJobTest {

    @Test
    public void anOrderThatIsNotPaidEndsOnTheFailedResult() {
        String phone = "13980000064";
        TestServer.signIn(phone);
        // the product page opens the form with the product, as DevSubmitOrderActivity.startWithProduct does
        Intent form = new Intent(RuntimeEnvironment.getApplication(), DevSubmitOrderActivity.class)
                .putExtra("productId", "5001")
                .putExtra("productImg", TestServer.get().url() + "files/ref/pic.png")
                .putExtra("productName", "峰速仪")
                .putExtra("productDes", "测量呼气峰流速（PEF）与FEV1。")
                .putExtra("price", "19900");
        // Controllers are kept so the screens can be destroyed in reverse order at the end.
        ActivityController<DevSubmitOrderActivity> formController = Robolectric.buildActivity(DevSubmitOrderActivity.class, form).setup();
        DevSubmitOrderActivity order = formController.get();
        // The price extra is in cents, and the form shows whole yuan: 19900 becomes "199".
        assertEquals("199", text(order, R.id.buy_dev_price2));
        ((EditText) order.findViewById(R.id.buy_dev_consignee_et)).setText("李华");
        ((EditText) order.findViewById(R.id.buy_dev_phone_num_et)).setText("13980000064");
        ((EditText) order.findViewById(R.id.buy_dev_details_et)).setText("北京市朝阳区建国路1号");
        ((EditText) order.findViewById(R.id.discount_code_edit)).setText("ALL5");
        // Typing the coupon triggers a server lookup; ALL5 takes off 5.00, so 199 - 5 = 194.
        TestServer.await(() -> "-￥5.00".equals(text(order, R.id.buy_dev_discount_price)));
        assertEquals("194", text(order, R.id.buy_dev_price2));
        order.findViewById(R.id.buy_dev_to_submit).performClick();
        TestServer.await(() -> shadowOf(order).peekNextStartedActivity() != null);

        ActivityController<DevPayActivity> payController =
                Robolectric.buildActivity(DevPayActivity.class, delivered(shadowOf(order).getNextStartedActivity())).setup();
        DevPayActivity pay = payController.get();
        TestServer.await(() -> "李华".equals(text(pay, R.id.dev_pay_name_tv)));
        assertEquals("194", text(pay, R.id.buy_dev_price2));
        pay.findViewById(R.id.buy_dev_to_submit).performClick();
        // nothing is paid: after about five seconds of waiting the screen has no result to show
        TestServer.await(() -> unknownResultShowing());
        JsonObject stored = record(phone, "order", "receiveName", "李华");
        assertNotNull(stored);
        // 19400 is the discounted 194.00 in cents (19900 - 500); the coupon code is stored with
        // the order.
        assertEquals("19400", stored.get("amount").getAsString());
        assertEquals("ALL5", stored.get("couponCode").getAsString());
        assertEquals("0", stored.get("mdStatus").getAsString());

        // the payment channel reports the payment failed; the user asks again and sees the result
        JsonObject payment = record(phone, "payment", "orderId", stored.get("id").getAsString());
        // The payment record is found by the order's id and its status set to "2"; the dialog's
        // button then asks again, and with that status the failed result opens.
        TestServer.get().setPayStatus(payment.get("id").getAsString(), "2");
        ShadowDialog.getLatestDialog().findViewById(R.id.dev_pay_ok_tv).performClick();
        TestServer.await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        ActivityController<DevPayResultActivity> resultController =
                Robolectric.buildActivity(DevPayResultActivity.class, delivered(shadowOf(pay).getNextStartedActivity())).setup();
        DevPayResultActivity result = resultController.get();
        assertEquals("支付失败", text(result, R.id.title_textView));
        // Only the failure section is visible on the result screen.
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_result_fail_rl).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.pay_result_success_rl).getVisibility());

        // Destroyed in reverse order of creation.
        resultController.destroy();
        payController.destroy();
        formController.destroy();
    }

    @Test
    public void theOrderFormRefusesAWrongPhoneOrAShortAddress() {
        String phone = "13980000065";
        TestServer.signIn(phone);
        Intent form = new Intent(RuntimeEnvironment.getApplication(), DevSubmitOrderActivity.class)
                .putExtra("productId", "5002").putExtra("productName", "准纳器").putExtra("price", "9900");
        ActivityController<DevSubmitOrderActivity> controller = Robolectric.buildActivity(DevSubmitOrderActivity.class, form).setup();
        DevSubmitOrderActivity order = controller.get();
        ((EditText) order.findViewById(R.id.buy_dev_consignee_et)).setText("李华");
        // Each row is phone, address and expected toast: ten digits, a number starting with 12,
        // and an address too short to pass.
        String[][] cases = {
                {"1398000006", "北京市朝阳区建国路1号", "请输入合法的手机"},
                {"12980000065", "北京市朝阳区建国路1号", "请输入合法的手机"},
                {"13980000065", "朝阳区", "请输入合法收货地址"},
        };
        for (String[] c : cases) {
            ((EditText) order.findViewById(R.id.buy_dev_phone_num_et)).setText(c[0]);
            ((EditText) order.findViewById(R.id.buy_dev_details_et)).setText(c[1]);
            order.findViewById(R.id.buy_dev_to_submit).performClick();
            // The message names the inputs, so a failing case can be told apart.
            assertEquals(c[0] + " " + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // a coupon is looked up only at four characters; three put the full price back
        ((EditText) order.findViewById(R.id.discount_code_edit)).setText("ALL");
        // With the three-character code the price returns to the full 9900 cents, shown as 99.
        assertEquals("99", text(order, R.id.buy_dev_price2));
        assertEquals("￥0", text(order, R.id.buy_dev_discount_price));
        ((EditText) order.findViewById(R.id.discount_code_edit)).setText("ABCD");   // a code of no coupon
        TestServer.await(() -> "优惠码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Every submit was refused, so the server holds no order for this phone.
        assertTrue(TestServer.get().records(phone, "order").isEmpty());
        controller.destroy();
    }

    /**
     * Only the unknown-result dialog holds dev_pay_ok_tv, which tells it apart from other dialogs;
     * getLatestDialog gives null before any dialog, hence the null check.
     */
    private static boolean unknownResultShowing() {
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown != null && shown.isShowing() && shown.findViewById(R.id.dev_pay_ok_tv) != null;
    }
}
