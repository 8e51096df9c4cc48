/*
 * Drives a paid consultation through the stub server. The test signs in, then uses direct API
 * calls to pick a charging doctor and post a paid question. It reads the question back from the
 * consult room and has the server add the doctor's paid reply. Only then does it open
 * ConsultFeeDetailActivity on that question. It checks that the unpaid reply stays locked behind
 * ConsultPayDialog, then sends a follow-up through the comment dialog. The setup calls must run in
 * this order, because the room fetch returns the question the previous call created.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.call;
import static com.valderel.asthma.ui.ScreenCalls.record;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.ApplyToDocData;
import com.valderel.asthma.beans.ConsultRoomList;
import com.valderel.asthma.beans.ConsultRoomMsgData;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.view.ConsultPayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The paid consultation's thread, where a paid reply stays locked until paid and the user follows up on the question. */
@RunWith(RobolectricTestRunner.class)
public class PaidThreadJobTest {

    @Test
    public void aFollowUpIsAddedToThePaidThread() {
        // The same phone keys the sign-in and the later record lookup, so both must use this
        // value.
        String phone = "13980000044";
        TestServer.signIn(phone);
        // earlier: the user's doctor charges, and the user asked a paid question
        ScreenCalls.<ApplyToDocData>call(cb -> api().fetchApplyToDoc("7002", "1", "", "", "", "", "", "", cb));
        ScreenCalls.<LoginNewData>call(cb -> api().createPayPostMsg("", "孩子还在咳嗽", "1", "", "张小明", "120", "25", "M",
                "", "过敏性鼻炎", "", "2015-06-01", cb));
        // The question is read back from the consult room instead of from the create call, so its
        // id is the one the server assigned. The paid-flag check confirms that entry 0 is the paid
        // question.
        ConsultRoomMsgData room = call(cb -> api().fetchConsultRoomMsg("20", "1", "", "0", cb));
        ConsultRoomList question = room.dataList.get(0);
        assertEquals("1", question.isPayPostMsg);
        TestServer.get().doctorPaidReply(phone, question.id, "先用布地奈德雾化三天", "2599");

        // the consult room opens a paid question's thread with its id
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultFeeDetailActivity.class)
                .putExtra("postId", question.id).putExtra("enterType", 16);
        ActivityController<ConsultFeeDetailActivity> controller = Robolectric.buildActivity(ConsultFeeDetailActivity.class, intent).setup();
        ConsultFeeDetailActivity thread = controller.get();
        ListView list = thread.findViewById(R.id.cf_detail_listView);
        // Rows load asynchronously, so the test waits for exactly two: the question and the
        // doctor's paid reply. Reading the adapter earlier could find it null or short.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("详情", text(thread, R.id.title_noBtn_textView));

        // the doctor's paid reply stays closed while unpaid: its row has no text, and a tap offers to pay its price
        View locked = list.getAdapter().getView(1, null, list);
        assertNull(locked.findViewById(R.id.cf_comment_content_ll));
        list.performItemClick(locked, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConsultPayDialog);
        assertEquals("25元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.consult_pay_price_value)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the comment bar opens the input dialog, which is picked up as the most recently
        // shown dialog.
        thread.findViewById(R.id.cf_comment_show_layout).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        assertTrue(comment.isShowing());
        ((EditText) comment.findViewById(R.id.comment_edit)).setText("昨晚又咳醒两次");
        assertTrue(comment.findViewById(R.id.comment_send).isEnabled());
        comment.findViewById(R.id.comment_send).performClick();
        // Sending completes asynchronously. The success toast shows the send went through, and the
        // third row is the follow-up added to the thread.
        TestServer.await(() -> thread.getString(R.string.send_success_text).equals(ShadowToast.getTextOfLatestToast()));
        TestServer.await(() -> list.getAdapter().getCount() == 3);

        // The server record is found by its content. It must be attached to the question's id and
        // carry a payReply of "0".
        JsonObject followUp = record(phone, "payReply", "content", "昨晚又咳醒两次");
        assertNotNull(followUp);
        assertEquals(question.id, followUp.get("payPostMsgId").getAsString());
        assertEquals("0", followUp.get("payReply").getAsString());
        controller.destroy();
    }
}
