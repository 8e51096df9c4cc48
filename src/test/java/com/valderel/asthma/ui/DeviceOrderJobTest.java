/*
 * Follows device orders through their screens, backed by the stub server. The first test goes from
 * a product page through the order form to the pay screen and checks the stored order. The second
 * test seeds one paid and one unpaid order through the API. It then walks the order choice, the
 * order list, the order detail and the refund form, and checks that the refund reaches the server.
 * It also checks that the screens still open refresh their status.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.DeviceTestSupport.call;
import static com.valderel.asthma.ui.DeviceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.beans.SingleOrderCreateFromData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Buying a device, and the device orders with their refund. */
@RunWith(RobolectricTestRunner.class)
public class DeviceOrderJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    @Test
    public void buysAPeakFlowMeterFromItsDetailPage() {
        TestServer.signIn("13992000641");

        // The store front opens a product with DevDetailsActivity.start(context, productId).
        DevDetailsActivity detail = Robolectric.buildActivity(DevDetailsActivity.class,
                new Intent(app, DevDetailsActivity.class).putExtra("productId", "5001")).setup().get();
        // The page loads its content from the server, so the test waits for the title, then checks
        // the whole price, the fraction part and the old price.
        TestServer.await(() -> "峰速仪".equals(text(detail, R.id.title_textView)));
        assertEquals("199", text(detail, R.id.dev_details_price));
        assertEquals(".00", text(detail, R.id.dev_details_price_penny));
        assertEquals("299", text(detail, R.id.dev_details_old_price));

        detail.findViewById(R.id.dev_details_to_buy).performClick();
        Intent form = shadowOf(detail).getNextStartedActivity();
        assertEquals("5001", form.getStringExtra("productId"));
        // The price reaches the form in cents: the 199.00 shown becomes "19900".
        assertEquals("19900", form.getStringExtra("price"));

        DevSubmitOrderActivity submit = Robolectric.buildActivity(DevSubmitOrderActivity.class, form).setup().get();
        ((EditText) submit.findViewById(R.id.buy_dev_consignee_et)).setText("王小明");
        ((EditText) submit.findViewById(R.id.buy_dev_phone_num_et)).setText("13992000641");
        ((EditText) submit.findViewById(R.id.buy_dev_details_et)).setText("北京市海淀区知春路1号");
        submit.findViewById(R.id.buy_dev_to_submit).performClick();
        // Submitting stores the order and then starts the pay screen, so a started activity means
        // the record exists.
        TestServer.await(() -> shadowOf(submit).peekNextStartedActivity() != null);

        // The phone has exactly one order here, so the first record is the one just submitted.
        JsonObject order = server.records("13992000641", "order").get(0);
        assertEquals("19900", order.get("amount").getAsString());
        assertEquals("王小明", order.get("receiveName").getAsString());
        Intent pay = shadowOf(submit).getNextStartedActivity();
        assertEquals(DevPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen is opened with the id the server gave the order.
        assertEquals(order.get("id").getAsString(), pay.getStringExtra("orderId"));
    }

    @Test
    public void refundsAPaidOrderFromMyDeviceOrders() {
        LoginNewData user = TestServer.signIn("13992000651");
        ApiClient api = ApiClient.getInstance(app);
        // Orders are created through the API instead of the screens; the first is marked paid on
        // the stub server and the second stays unpaid, giving one order in each state.
        String paid = call(SingleOrderCreateFromData.class, cb -> api.fetchSingleOrderCreate("5002", user.userId, "", "1", "准纳器", "", "王小明",
                "13992000651", "北京市海淀区知春路1号", "", "", "", "", cb)).orderId;
        server.setPaid(paid);
        call(SingleOrderCreateFromData.class, cb -> api.fetchSingleOrderCreate("5001", user.userId, "", "1", "峰速仪", "", "王小明",
                "13992000651", "北京市海淀区知春路1号", "", "", "", "", cb));

        // PersonalCenter opens the order choice; one device order is still unpaid.
        MyOrderSelectActivity select = Robolectric.buildActivity(MyOrderSelectActivity.class,
                new Intent(app, MyOrderSelectActivity.class)).setup().get();
        // The badge shows only after the orders load; its count "1" matches the single unpaid
        // order.
        TestServer.await(() -> select.findViewById(R.id.select_device_order_point).getVisibility() == View.VISIBLE);
        assertEquals("1", text(select, R.id.select_device_order_point));

        select.findViewById(R.id.select_device_order_btn).performClick();
        MyDeviceOrderActivity orders = Robolectric.buildActivity(MyDeviceOrderActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        ListView list = orders.findViewById(R.id.my_device_order_list);
        // The adapter fills from the server, so the test waits for both orders.
        TestServer.await(() -> list.getAdapter().getCount() == 2);
        // populateItems lays out the rows so that getChildAt returns views; it must run again
        // whenever the adapter's data changes.
        shadowOf(list).populateItems();
        // Newest first: the unpaid order, then the paid one.
        assertEquals("待支付", ((TextView) list.getChildAt(0).findViewById(R.id.device_order_item_status)).getText().toString());
        assertEquals("待发货", ((TextView) list.getChildAt(1).findViewById(R.id.device_order_item_status)).getText().toString());

        // Row 1 is the paid order, given the newest-first order checked above.
        shadowOf(list).performItemClick(1);
        DevOrderDetailsActivity detail = Robolectric.buildActivity(DevOrderDetailsActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        assertEquals("待发货", text(detail, R.id.order_details_order_id_status_tv));
        // The status is on screen at once, but the product name comes from the server, hence the
        // wait.
        TestServer.await(() -> "准纳器".equals(text(detail, R.id.order_details_name)));

        // The cancel icon reveals the cancel action, and pressing it opens the refund form for
        // this order.
        detail.findViewById(R.id.order_details_cancel_iv).performClick();
        detail.findViewById(R.id.order_details_to_cancel).performClick();
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("申请退款订单号：" + paid, text(refund, R.id.refund_order_no));
        ((EditText) refund.findViewById(R.id.refund_edit)).setText("买重复了");
        refund.findViewById(R.id.refund_submit_btn).performClick();
        // The refund needs the dialog's confirmation before the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.refund_ok_btn).performClick();
        TestServer.await(refund::isFinishing);

        // Picks the paid order by id, since the phone has two stored orders.
        JsonObject order = server.records("13992000651", "order").stream()
                .filter(o -> paid.equals(o.get("id").getAsString())).findFirst().get();
        // After the refund request the paid order holds mdStatus "4", with the typed reason stored
        // beside it.
        assertEquals("4", order.get("mdStatus").getAsString());
        assertEquals("买重复了", order.get("refundReason").getAsString());
        // The detail screen under the finished refund screen has updated its own status without
        // being reopened.
        assertEquals("已申请退款", text(detail, R.id.order_details_order_id_status_tv));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // the refund notice
        shadowOf(list).populateItems();
        assertEquals("已申请退款", ((TextView) list.getChildAt(1).findViewById(R.id.device_order_item_status)).getText().toString());
    }
}
