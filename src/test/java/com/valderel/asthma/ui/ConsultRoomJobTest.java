/*
 * Exercises the consult room tab through ScreenSupport helpers. Data is seeded with API calls and
 * TestServer, ConsultRoomFragment is opened as MainActivity's tab, and the tests check the list,
 * its header banners and the activities started from taps. The scenarios cover a question with a
 * doctor's reply and article, the profile gate before a free question with a photo, the paid
 * question with its ten-character minimum, and the new-reply inbox, whose clearing is reported
 * back to the room. The last test feeds ConsultRoomAdapter directly to fix how it maps content
 * types to view types, picture grid, time text and top gap.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.call;
import static com.valderel.asthma.ui.ScreenSupport.doctorReplies;
import static com.valderel.asthma.ui.ScreenSupport.next;
import static com.valderel.asthma.ui.ScreenSupport.open;
import static com.valderel.asthma.ui.ScreenSupport.openTab;
import static com.valderel.asthma.ui.ScreenSupport.photo;
import static com.valderel.asthma.ui.ScreenSupport.pickPhotos;
import static com.valderel.asthma.ui.ScreenSupport.row;
import static com.valderel.asthma.ui.ScreenSupport.rows;
import static com.valderel.asthma.ui.ScreenSupport.signInAs;
import static com.valderel.asthma.ui.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.adapter.ConsultRoomAdapter;
import com.valderel.asthma.beans.ApplyToDocData;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.ConsultRoomList;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.beans.NewReplyCountData;
import com.valderel.asthma.dbmodel.UserDao;
import com.valderel.asthma.fragment.ConsultRoomFragment;
import com.valderel.asthma.ottomodel.ModifyUserOtto;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.NineGridlayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The consult room, a free question with photos, the start of a paid question and the new-replies
 * inbox; then the rules of the room's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultRoomJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeScreens() {
        // Closing every screen after each test keeps activities and dialogs opened by one test out
        // of the next.
        ScreenSupport.closeAll();
    }

    /**
     * Posts a free question for the signed-in user, then returns the id of the last "chat" record
     * stored under the given phone, so repeated calls return each new question's id. The phone
     * must be the one signed in: the API call takes no phone, while the records lookup uses the
     * argument.
     */
    private static String ask(String phone, String question) {
        ScreenCalls.<CommonData>call(cb -> api().sendInquiryChat(question, "", "1", cb));
        List<JsonObject> chats = TestServer.get().records(phone, "chat");
        return chats.get(chats.size() - 1).get("id").getAsString();
    }

    @Test
    public void theRoomShowsMyQuestionMyDoctorAndTheNewReply() {
        // The replying account signs in first and the patient signs in last; the API calls that
        // follow take no phone and act for the patient.
        signInAs("13911000392");
        String phone = "13911000391";
        signInAs(phone);
        // Applying to doctor 7001 is what later fills the header with a doctor's name and changes
        // the add-doctor label.
        ScreenCalls.<ApplyToDocData>call(cb -> api().fetchApplyToDoc("7001", "1", "李明", "M", "30", "65", "172", "", cb));
        // Earlier the doctor sent an article, as the doctor's program does.
        TestServer.get().doctorMessage(phone, Map.of("contentType", "9", "wikiTitle", "什么是哮喘",
                "wikiUrl", "/files/ref/page.html?wiki=2001"));
        // One question and one doctor reply give the room a reply count of 1 and a new-reply count
        // of 1.
        String postId = ask(phone, "孩子晚上咳嗽，要加药吗？");
        doctorReplies("13911000392", postId, "按时用药，注意保暖");

        // MainActivity's second tab.
        ConsultRoomFragment room = openTab(new ConsultRoomFragment(), "menu_ask_doc");
        ListView list = room.getView().findViewById(R.id.inquiry_my_listView);
        // rows and row count data rows without the list header. The two rows are the question and
        // the doctor's article message.
        TestServer.await(() -> rows(list).getCount() == 2);
        View question = row(list, 0);
        assertEquals("孩子晚上咳嗽，要加药吗？", text(question, R.id.consult_room_content));
        assertEquals("回复(1)", text(question, R.id.consult_room_reply_number_view));

        // list.getAdapter() includes the header, so position 0 there is the header view, while
        // row(list, 0) is the question.
        View header = list.getAdapter().getView(0, null, list);
        // The new-reply text and the doctor's name arrive from separate server calls, so each is
        // awaited on its own.
        TestServer.await(() -> "您有1条新回复".equals(text(header, R.id.consult_room_new_reply_text)));
        TestServer.await(() -> "王立".equals(text(header, R.id.consult_room_header_my_doc_name)));
        assertEquals("我的医生", text(room.getView(), R.id.consult_room_add_doc_text));

        // A tap on the question opens it (the header is row 0 of the list).
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(room.getActivity()).getNextStartedActivity();
        assertEquals(ConsultDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(postId, detail.getStringExtra("postId"));
        // 16 is the same enterType that ConsultReplyJobTest uses to open the detail screen.
        assertEquals(16, detail.getIntExtra("enterType", 0));
        // The doctor's article opens in its preview.
        row(list, 1).findViewById(R.id.consult_send_article_room_out).performClick();
        assertEquals(WikiPreViewWebActivity.class.getName(), next(room.getActivity()));
    }

    @Test
    public void anIncompleteProfileIsSentToTheProfileThenTheQuestionGoesWithItsPhoto() throws Exception {
        String phone = "13911000401";
        signInAs(phone);
        // Storage and camera are granted in advance, so picking a photo does not stop at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ConsultRoomFragment room = openTab(new ConsultRoomFragment(), "menu_ask_doc");
        View ask = room.getView().findViewById(R.id.consult_room_floating_tab);

        // With an incomplete profile, the floating button shows a dialog first, and its OK button
        // starts EditUserInfoActivity instead of the publish screen.
        ask.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comp_userInfo_ok_btn).performClick();
        assertEquals(EditUserInfoActivity.class.getName(), next(room.getActivity()));

        // The profile screen saves height, weight, gender and birthday and tells the others.
        LoginNewData saved = call(cb -> api().modifyBaseInfo("", "小雨", "150", "40", "F", "10", "未知", "",
                "2014-03-02", cb));
        new UserDao(app).updateEditUserInfo(saved);
        SharedHolder.getSharedInstance().post(new ModifyUserOtto());

        // With the profile now complete, the same tap starts ConsultPublishActivity.
        ask.performClick();
        Intent publish = shadowOf(room.getActivity()).getNextStartedActivity();
        assertEquals(ConsultPublishActivity.class.getName(), publish.getComponent().getClassName());
        ConsultPublishActivity screen = open(ConsultPublishActivity.class, publish);
        View send = screen.findViewById(R.id.consult_publish_title_btn);
        assertFalse(send.isEnabled());

        GridView photos = screen.findViewById(R.id.consult_publish_photos_grid_view);
        // Tapping cell 0 starts photo picking. After one picked photo the grid count is 2, so the
        // grid always has one cell beyond the photos.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        pickPhotos(screen, photo("cough.png"));
        assertEquals(2, photos.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.consult_publish_content)).setText("夜里喘，吸药后好一些");
        assertTrue(send.isEnabled());
        // Sending before the screen's private uploadToken field is set would race the token
        // request, so the test waits for the field.
        ScreenSupport.awaitField(screen, "uploadToken");
        send.performClick();
        // The screen finishes itself once the send succeeds, which makes isFinishing the
        // completion signal.
        TestServer.await(screen::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject chat = TestServer.get().records(phone, "chat").get(0);
        assertEquals("夜里喘，吸药后好一些", chat.get("content").getAsString());
        // The stored record carries the typed text, chatType 2 and the uploaded image's URL.
        assertEquals("2", chat.get("chatType").getAsString());
        String url = chat.get("imgUrls").getAsString();
        // The part of the URL after the media host must appear in the server's store, which proves
        // the image was uploaded and not only named.
        assertTrue(url.startsWith("https://media.example/valderel/pro/img/android/"));
        assertTrue(TestServer.get().storeJson().contains(url.substring("https://media.example/".length())));
    }

    @Test
    public void aDoctorWhoChargesOffersThePaidQuestionWhichNeedsTenCharacters() throws Exception {
        signInAs("13911000431");
        // Applying to doctor 7002, whose profile has a fee, makes the floating button show the fee
        // dialog instead of the free publish flow.
        ScreenCalls.<ApplyToDocData>call(cb -> api().fetchApplyToDoc("7002", "1", "李明", "M", "30", "65", "172", "", cb));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ConsultRoomFragment room = openTab(new ConsultRoomFragment(), "menu_ask_doc");
        TextView doctorLabel = room.getView().findViewById(R.id.consult_room_add_doc_text);
        // The label changes only after the doctor's data has loaded; tapping before that would not
        // reach the fee dialog.
        TestServer.await(() -> "我的医生".contentEquals(doctorLabel.getText()));

        room.getView().findViewById(R.id.consult_room_floating_tab).performClick();
        Dialog fee = ShadowDialog.getLatestDialog();
        // text() takes a View, so the dialog's fields are read through its window's decor view.
        View box = fee.getWindow().getDecorView();
        assertEquals("陈敏", text(box, R.id.consult_fee_doc_name));
        // The price comes in fen and shows in yuan.
        assertEquals("咨询费：(20元/次)", text(box, R.id.consult_fee_price));
        assertEquals("咨询陈敏", text(box, R.id.consult_fee_btn));
        fee.findViewById(R.id.consult_fee_btn).performClick();
        Intent publish = shadowOf(room.getActivity()).getNextStartedActivity();
        assertEquals(ConsultFeePublishActivity.class.getName(), publish.getComponent().getClassName());

        ConsultFeePublishActivity screen = open(ConsultFeePublishActivity.class, publish);
        EditText content = screen.findViewById(R.id.consult_fee_publish_content);
        View nextButton = screen.findViewById(R.id.consult_fee_pub_next_btn);
        // Spaces around the text do not count towards the ten characters.
        content.setText("   夜里咳嗽喘息三天了   ");
        // After trimming, the first text has 9 characters, one short of 10. The screen shows the
        // minimum-length toast and starts nothing.
        nextButton.performClick();
        assertEquals("最少输入10个字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        GridView photos = screen.findViewById(R.id.consult_fee_pub_photos_grid_view);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        String picture = photo("rash.png");
        pickPhotos(screen, picture);
        // This text trims to 17 characters, which passes the check, so the next screen starts.
        content.setText("  孩子夜里咳嗽喘息三天了，要不要换药  ");
        nextButton.performClick();
        Intent userInfo = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConsultFeeUserInfoActivity.class.getName(), userInfo.getComponent().getClassName());
        // The extra carries the trimmed text, and the picked picture's path is the first of
        // "pictures".
        assertEquals("孩子夜里咳嗽喘息三天了，要不要换药", userInfo.getStringExtra("content"));
        assertEquals(picture, userInfo.getStringArrayListExtra("pictures").get(0));
    }

    @Test
    public void theNewRepliesInboxListsTheDoctorsReplyAndClearingItEmptiesTheRoomsCount() {
        signInAs("13911000452");
        String phone = "13911000451";
        signInAs(phone);
        String postId = ask(phone, "吸入激素要用多久？");
        doctorReplies("13911000452", postId, "先用三个月再复诊");

        ConsultRoomFragment room = openTab(new ConsultRoomFragment(), "menu_ask_doc");
        ListView roomList = room.getView().findViewById(R.id.inquiry_my_listView);
        View header = roomList.getAdapter().getView(0, null, roomList);
        View banner = header.findViewById(R.id.consult_room_header_new_reply_layout);
        // The banner in the header turns visible once the new-reply count arrives from the server.
        TestServer.await(() -> banner.getVisibility() == View.VISIBLE);
        header.findViewById(R.id.consult_room_header_new_reply_btn).performClick();
        Intent inbox = shadowOf(room.getActivity()).getNextStartedActivity();
        assertEquals(ConsultNewReplyActivity.class.getName(), inbox.getComponent().getClassName());

        ConsultNewReplyActivity screen = open(ConsultNewReplyActivity.class, inbox);
        ListView list = screen.findViewById(R.id.consult_new_reply_list);
        TestServer.await(() -> rows(list).getCount() == 1);
        // The inbox row shows the replying account's nickname and the doctor's reply text.
        View reply = row(list, 0);
        assertEquals("用户0452", text(reply, R.id.consult_new_reply_nickname));
        assertEquals("先用三个月再复诊", text(reply, R.id.consult_new_reply_item_content));

        screen.findViewById(R.id.consult_new_reply_clear_btn).performClick();
        // Clearing asks for confirmation; its OK button sends the clear request.
        ShadowDialog.getLatestDialog().findViewById(R.id.new_reply_list_ok_tv).performClick();
        TestServer.await(() -> rows(list).getCount() == 0);

        // The reply is stored under the doctor's phone, and clearing the inbox marks it read with
        // "1".
        assertEquals("1", TestServer.get().records("13911000452", "reply").get(0).get("read").getAsString());
        // The count is fetched straight from the API to confirm the server's side, separately from
        // the screen.
        NewReplyCountData count = call(cb -> api().fetchNewReplyCount(cb));
        assertEquals("0", count.newReplyCount);
        // The room hears that the inbox was cleared and hides its banner.
        TestServer.await(() -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void roomRowsTakeTheirLayoutFromTheContentTypeAndShowEveryPictureOfAQuestion() {
        // The adapter is built on the application context alone, with no list or activity, so its
        // view types and rows are tested directly.
        ConsultRoomAdapter adapter = new ConsultRoomAdapter(app);
        // types and layouts are parallel arrays: types[i] must give view type layouts[i]. For
        // example, "7" and "8" share 3, "6" and "9" share 4, and the unknown "99" falls back to 0,
        // like "1".
        String[] types = {"1", "4", "3", "7", "8", "6", "9", "10", "99"};
        int[] layouts = {0, 1, 2, 3, 3, 4, 4, 5, 0};
        List<ConsultRoomList> items = new ArrayList<>();
        for (String type : types) {
            ConsultRoomList item = new ConsultRoomList();
            item.contentType = type;
            // Every item gets an id and a creation time, so any row can be rendered, not only the
            // two inflated below.
            item.id = "1";
            item.createTime = "2024-03-05 09:07:00";
            items.add(item);
        }
        // Two comma-separated URLs in picUrls must become two children of the nine-grid.
        items.get(0).picUrls = "https://media.example/a__120__90__.jpg,https://media.example/b__120__90__.jpg";
        adapter.setConsultRooms(items);
        for (int i = 0; i < types.length; i++) {
            assertEquals("content type " + types[i], layouts[i], adapter.getItemViewType(i));
        }
        View question = adapter.getView(0, null, null);
        NineGridlayout grid = question.findViewById(R.id.consult_room_nineGrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getChildCount());
        // The time text drops the year and the seconds and removes the leading zeros of month and
        // day.
        assertEquals("3月5日 09:07", text(question, R.id.consult_room_time));
        // Only the first row shows the gap above it.
        assertEquals(View.VISIBLE, question.findViewById(R.id.consult_room_invisible_view).getVisibility());
        // The last row, position 8, hides the gap that only the first row shows.
        assertEquals(View.GONE, adapter.getView(8, null, null).findViewById(R.id.consult_room_invisible_view)
                .getVisibility());
    }
}
