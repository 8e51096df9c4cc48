/*
 * Drives the consult detail screen against TestServer: a question is stored through the API as the
 * publish screen would send it, ConsultDetailActivity is opened on its id, and the question row is
 * checked. The reply dialog is then used to keep a draft, bring it back and send a reply.
 * Afterwards the test reads the stored reply from the phone's "reply" records and checks the
 * reloaded list for the new row. The OpenedScreens rule holds the opened activity, and every wait
 * on server results goes through TestServer.await.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.CommonData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Read a consultation and reply to it. */
@RunWith(RobolectricTestRunner.class)
public class ConsultReplyJobTest {

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The question and reply rows, without the list's footers. */
    private static ListAdapter rows(ListView list) {
        // When a list has headers or footers, getAdapter returns a HeaderViewListAdapter.
        // Unwrapping it leaves only the data rows, so the counts of 1 and 2 below ignore footers.
        // For example, the question plus one footer gives a wrapper count of 2 but a wrapped count
        // of 1.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void readsTheQuestionAndSendsAReply() {
        String phone = "13990020411";
        TestServer.signIn(phone);
        // The question, as the publish screen sends it.
        ScreenCalls.<CommonData>call(cb -> api().sendInquiryChat("最近夜里咳嗽，需要加药吗？", "", "1", cb));
        // get(0) assumes the question sent above is this phone's first "chat" record; its id is
        // what the detail screen is opened with.
        String postId = TestServer.get().records(phone, "chat").get(0).get("id").getAsString();

        // The consult room opens a question with its id and enter type 16.
        ConsultDetailActivity detail = screens.open(ConsultDetailActivity.class,
                new Intent(app, ConsultDetailActivity.class).putExtra("postId", postId).putExtra("enterType", 16));
        ListView list = detail.findViewById(R.id.consult_detail_listView);
        // The list loads from the server asynchronously, so the test waits until the question is
        // the only row before reading it.
        TestServer.await(() -> rows(list).getCount() == 1);
        // Passing a null convertView inflates a fresh row for position 0, so the check does not
        // depend on what the ListView has laid out.
        View header = rows(list).getView(0, null, list);
        assertEquals("最近夜里咳嗽，需要加药吗？", text(header, R.id.consult_detail_content));

        detail.findViewById(R.id.consult_comment_show_layout).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        View send = reply.findViewById(R.id.comment_send);
        // Send stays disabled while the edit box is empty.
        assertFalse(send.isEnabled());
        // A reply put aside is kept as a draft of this question and comes back with the dialog.
        ((EditText) reply.findViewById(R.id.comment_edit)).setText("好的");
        // The test keeps using the same Dialog object after reopening, so it expects the screen to
        // show one dialog again rather than build a new one.
        reply.findViewById(R.id.comment_cancel).performClick();
        detail.findViewById(R.id.consult_comment_show_layout).performClick();
        assertEquals("好的", ((EditText) reply.findViewById(R.id.comment_edit)).getText().toString());
        ((EditText) reply.findViewById(R.id.comment_edit)).setText("好的，我按时用药");
        assertTrue(send.isEnabled());
        send.performClick();
        // The send finishes asynchronously; the success toast is the signal that the server has
        // answered.
        TestServer.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // The server must hold exactly one reply, linked to the question's id and carrying the
        // typed text.
        List<JsonObject> replies = TestServer.get().records(phone, "reply");
        assertEquals(1, replies.size());
        assertEquals(postId, replies.get(0).get("postId").getAsString());
        assertEquals("好的，我按时用药", replies.get(0).get("replyContent").getAsString());
        assertEquals("1", replies.get(0).get("replyType").getAsString());
        // The list reloads with the reply under the question; the draft is gone.
        TestServer.await(() -> rows(list).getCount() == 2);
        View row = rows(list).getView(1, null, list);
        assertEquals("好的，我按时用药", text(row, R.id.consult_comment_content_ll));
        // An empty edit box after the send shows that the draft was cleared.
        assertEquals("", ((EditText) reply.findViewById(R.id.comment_edit)).getText().toString());
    }
}
