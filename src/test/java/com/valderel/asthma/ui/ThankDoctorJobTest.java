/*
 * Drives the doctor-thanking flow from start to finish against the test server. It signs a user
 * in, binds a doctor, sends a question, and reads the consultation back. The consult id, the
 * doctor to thank and the gift list then go to ThanksDocActivity as extras. On screen it checks
 * the preselected gift, the custom amount field's handling of paste and replace, and submission,
 * then waits for the pay-result dialog. Last, it reads the payment record the server filed under
 * the same phone and post id and checks each field.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.call;
import static com.valderel.asthma.ui.ScreenCalls.record;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.ApplyToDocData;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.ConsultRoomMsgData;
import com.valderel.asthma.beans.InquiryMsgDetailsData;
import com.valderel.asthma.beans.ThankListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Thanking a doctor with a gift of their own amount; the payment stand-in answers that nothing was paid. */
@RunWith(RobolectricTestRunner.class)
public class ThankDoctorJobTest {

    @Test
    public void aGiftThatIsNotPaidEndsInTheUnknownResult() {
        // The same phone is the key for signing in and for looking up the payment record at the
        // end, so both uses must share this value.
        String phone = "13980000042";
        TestServer.signIn(phone);
        // earlier: the user bound a doctor and asked a question; the consultation screen read it
        ScreenCalls.<ApplyToDocData>call(cb -> api().fetchApplyToDoc("7001", "1", "张伟", "M", "40", "70", "175", "", cb));
        ScreenCalls.<CommonData>call(cb -> api().sendInquiryChat("夜里咳嗽怎么办", "", "1", cb));
        // The first entry of the room list is taken as the question just sent; its id becomes the
        // postId the payment record is later filed under.
        ConsultRoomMsgData room = call(cb -> api().fetchConsultRoomMsg("20", "1", "", "0", cb));
        String postId = room.dataList.get(0).id;
        // The message detail supplies all three extras the thanks screen needs: its id, the thank
        // target and the gift list.
        InquiryMsgDetailsData detail = call(cb -> api().fetchInquiryMsg(postId, "", cb));

        // The cast is needed because putExtra accepts an ArrayList as a Serializable but not a
        // plain List; it only succeeds when thankList really is an ArrayList.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThanksDocActivity.class)
                .putExtra("consultId", detail.id)
                .putExtra("docId", detail.thankTargetId)
                .putExtra("lists", (ArrayList<ThankListData>) detail.thankList);
        // setup() runs the activity through create, start, resume and visible, so the gift views
        // are already filled when the assertions read them.
        ActivityController<ThanksDocActivity> controller = Robolectric.buildActivity(ThanksDocActivity.class, intent).setup();
        ThanksDocActivity thanks = controller.get();
        assertEquals("一束鲜花", text(thanks, R.id.thanks_doc_flower_item_tv));
        assertEquals("¥ 5", text(thanks, R.id.thanks_doc_flower_item_money_tv));
        // The first gift is selected as soon as the screen opens, before any click.
        assertTrue(thanks.findViewById(R.id.thanks_doc_flower_item).isSelected());

        // the user picks another amount: 19.99 yuan is 1999 fen, to the cent
        thanks.findViewById(R.id.thanks_doc_flay_item).performClick();
        EditText own = thanks.findViewById(R.id.thanks_doc_other_money_edit);
        // a pasted "1.2.3" is no number and is refused; a typed 8 replaces a selected 5
        ((ClipboardManager) thanks.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "1.2.3"));
        // The field stays empty, so the whole pasted text was refused rather than cut down to a
        // valid prefix such as 1.2.
        own.onTextContextMenuItem(android.R.id.paste);
        assertEquals("", own.getText().toString());
        own.setText("5");
        // Selecting all and replacing the selection is how the editor applies a typed key over
        // selected text; the result must be 8, not 58.
        own.selectAll();
        own.getText().replace(own.getSelectionStart(), own.getSelectionEnd(), "8");
        assertEquals("8", own.getText().toString());
        own.setText("19.99");
        // Confirming writes the amount back onto the custom gift tile with the currency prefix,
        // which is what the next line reads.
        thanks.findViewById(R.id.thanks_doc_other_money_ok).performClick();
        assertEquals("¥ 19.99", text(thanks, R.id.thanks_doc_flay_item_tv));
        ((EditText) thanks.findViewById(R.id.thanks_doc_et)).setText("谢谢王医生");
        // Submission starts the payment; its outcome arrives later, hence the polling wait below.
        thanks.findViewById(R.id.thanks_doc_submit_btn).performClick();
        // paying answers "not paid"; the screen waits about five seconds, asks again, then says it
        // has no result yet
        TestServer.await(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            // Only a dialog that is showing and holds the pay-result text view ends the wait, so
            // any other dialog shown earlier is ignored.
            return shown != null && shown.isShowing() && shown.findViewById(R.id.dev_pay_ok_tv) != null;
        });
        Dialog unknown = ShadowDialog.getLatestDialog();
        assertEquals(thanks.getString(R.string.s8_pay_unknown_query), ((TextView) unknown.findViewById(R.id.dev_pay_ok_tv)).getText().toString());
        // The unknown result must leave the thanks screen open.
        assertFalse(thanks.isFinishing());

        JsonObject payment = record(phone, "payment", "postId", postId);
        assertNotNull(payment);
        assertEquals("thank", payment.get("type").getAsString());
        // 19.99 is stored as 1999 fen; in double arithmetic 19.99 * 100 is 1998.9999999999998, so
        // truncating instead of rounding would give 1998.
        assertEquals("1999", payment.get("amount").getAsString());
        // Status 0 matches the not-paid answer that led to the unknown-result dialog.
        assertEquals("0", payment.get("payStatus").getAsString());
        assertEquals("7001", payment.get("targetUserId").getAsString());
        // The description joins a fixed phrase with the user's message in quotes.
        assertEquals("恭敬地向医生献上一面锦旗 “谢谢王医生”", payment.get("thankDesc").getAsString());
        // Destroying the controller releases the activity built for this test.
        controller.destroy();
    }
}
