/*
 * Covers the paid consultation flow. It fills the patient form from a question handed over by
 * intent, picks gender and birthday from pickers and allergies on their own screen, then checks
 * the stored post and user profile. It also checks that the form refuses bad names and
 * out-of-range height or weight, and that the picture preview publishes each deletion as a
 * PreviewRemoveOttoModel event on the SharedHolder bus. The screens are built directly with
 * Robolectric controllers and destroyed at the end of each test.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.pick;
import static com.valderel.asthma.ui.ScreenCalls.record;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.squareup.otto.Subscribe;
import com.valderel.asthma.beans.ApplyToDocData;
import com.valderel.asthma.ottomodel.PreviewRemoveOttoModel;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.EditPefItemView;
import com.valderel.asthma.view.SelectPefItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A paid consultation's question with its pictures, the patient's details and allergy history. */
@RunWith(RobolectricTestRunner.class)
public class PaidConsultJobTest {

    @Test
    public void theQuestionIsSubmittedWithThePatientsDetails() {
        String phone = "13980000043";
        TestServer.signIn(phone);
        // the user's doctor charges for questions; the question was written on the publish screen
        ScreenCalls.<ApplyToDocData>call(cb -> api().fetchApplyToDoc("7002", "1", "", "", "", "", "", "", cb));
        // The form gets the question text and an empty picture list as extras, as the publish
        // screen would pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultFeeUserInfoActivity.class)
                .putStringArrayListExtra("pictures", new ArrayList<>())
                .putExtra("content", "孩子夜里咳嗽，需要换药吗？");
        ActivityController<ConsultFeeUserInfoActivity> controller =
                Robolectric.buildActivity(ConsultFeeUserInfoActivity.class, intent).setup();
        ConsultFeeUserInfoActivity form = controller.get();
        // Submit stays disabled until every field, allergy history included, has a value.
        assertFalse(form.findViewById(R.id.cf_submit_btn).isEnabled());

        ((EditPefItemView) form.findViewById(R.id.cf_user_fullName)).getEditView().setText("张小明");
        form.findViewById(R.id.cf_user_gender).performClick();
        // Picker index 1 is shown as "男" and is later stored on the server as gender "M".
        pick(1);
        assertEquals("男", ((SelectPefItemView) form.findViewById(R.id.cf_user_gender)).getValue());
        form.findViewById(R.id.cf_user_age).performClick();
        // The date picker takes year, month and day, with the month counted from 1. This is stored
        // as birthday "2015-06-01".
        pick(2015, 6, 1);
        ((EditPefItemView) form.findViewById(R.id.cf_user_height)).getEditView().setText("120");
        ((EditPefItemView) form.findViewById(R.id.cf_user_weight)).getEditView().setText("25");

        form.findViewById(R.id.cf_user_allergy).performClick();
        Intent allergyIntent = shadowOf(form).getNextStartedActivity();
        // The allergy screen is opened with an empty history, since none has been chosen yet.
        assertEquals("", allergyIntent.getStringExtra(AppConstants.ALLERGY_HISTORY));
        ActivityController<CfAllergyActivity> allergyController =
                Robolectric.buildActivity(CfAllergyActivity.class, allergyIntent).setup();
        CfAllergyActivity allergy = allergyController.get();
        allergy.findViewById(R.id.cf_allergy_history_rhinitis).performClick();
        allergy.findViewById(R.id.cf_allergy_history_eczema).performClick();
        allergy.findViewById(R.id.cf_allergy_history_ok_btn).performClick();
        // Confirming finishes the allergy screen, and the form then shows the two choices joined
        // by a comma in the order they were tapped.
        assertTrue(allergy.isFinishing());
        String rhinitis = form.getString(R.string.allergy_history_rhinitis);
        String eczema = form.getString(R.string.allergy_history_eczema);
        assertEquals(rhinitis + "," + eczema, ((SelectPefItemView) form.findViewById(R.id.cf_user_allergy)).getValue());
        assertTrue(form.findViewById(R.id.cf_submit_btn).isEnabled());

        form.findViewById(R.id.cf_submit_btn).performClick();
        // A successful submit closes the form, so waiting on isFinishing waits for the server call
        // to complete.
        TestServer.await(form::isFinishing);
        // The post is found by its content. It carries the doctor set up earlier, a content type
        // of "1" and the patient name as nickname.
        JsonObject question = record(phone, "payPost", "content", "孩子夜里咳嗽，需要换药吗？");
        assertNotNull(question);
        assertEquals("7002", question.get("doctorId").getAsString());
        assertEquals("1", question.get("contentType").getAsString());
        assertEquals("张小明", question.get("nickname").getAsString());
        // The patient details are saved to the user's profile as well as to the post.
        JsonObject user = TestServer.get().user(phone);
        assertEquals("M", user.get("gender").getAsString());
        assertEquals("2015-06-01", user.get("birthday").getAsString());
        assertEquals("120", user.get("height").getAsString());
        assertEquals(rhinitis + "," + eczema, user.get("allergyHis").getAsString());
        allergyController.destroy();
        controller.destroy();
    }

    @Test
    public void theFormRefusesNamesWithSymbolsAndImplausibleBodyData() throws InterruptedException {
        String phone = "13980000045";
        TestServer.signIn(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultFeeUserInfoActivity.class)
                .putStringArrayListExtra("pictures", new ArrayList<>())
                .putExtra("content", "咳嗽");
        ActivityController<ConsultFeeUserInfoActivity> controller =
                Robolectric.buildActivity(ConsultFeeUserInfoActivity.class, intent).setup();
        ConsultFeeUserInfoActivity form = controller.get();
        form.findViewById(R.id.cf_user_gender).performClick();
        pick(0);
        form.findViewById(R.id.cf_user_age).performClick();
        pick(1980, 3, 3);
        // Sets the allergy history directly on the shared holder instead of going through the
        // allergy screen, with a trailing comma after the one choice.
        SharedHolder.getSharedInstance().setAllergyHistory(new StringBuffer(form.getString(R.string.allergy_history_rhinitis) + ","));

        // Each case is name, height, weight and the expected toast. 49 and 201 sit just outside
        // the accepted height range, and 4 and 200 outside the weight range.
        String[][] cases = {
                {"王#丽", "160", "50", form.getString(R.string.edit_special_char)},
                {"王丽", "49", "50", form.getString(R.string.edit_height_limits)},
                {"王丽", "201", "50", form.getString(R.string.edit_height_limits)},
                {"王丽", "160", "4", form.getString(R.string.edit_weight_limits)},
                {"王丽", "160", "200", form.getString(R.string.edit_weight_limits)},
        };
        for (String[] c : cases) {
            ((EditPefItemView) form.findViewById(R.id.cf_user_fullName)).getEditView().setText(c[0]);
            ((EditPefItemView) form.findViewById(R.id.cf_user_height)).getEditView().setText(c[1]);
            ((EditPefItemView) form.findViewById(R.id.cf_user_weight)).getEditView().setText(c[2]);
            Thread.sleep(1100);     // taps less than a second apart count as one
            form.findViewById(R.id.cf_submit_btn).performClick();
            assertEquals(c[0] + " " + c[1] + " " + c[2], c[3], ShadowToast.getTextOfLatestToast());
            // Every refused submit leaves the form open, and no paid post reaches the server.
            assertFalse(form.isFinishing());
        }
        assertTrue(TestServer.get().records(phone, "payPost").isEmpty());
        controller.destroy();
    }

    @Test
    public void thePreviewOpensOnTheTappedPictureAndHandsBackTheDeletedOne() {
        // the publish screen opens the preview with its pictures and the tapped one
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultFeePreviewActivity.class)
                .putStringArrayListExtra("preview_list", pictures)
                .putExtra("preview_position", 1);
        ActivityController<ConsultFeePreviewActivity> controller =
                Robolectric.buildActivity(ConsultFeePreviewActivity.class, intent).setup();
        ConsultFeePreviewActivity preview = controller.get();
        // Position 1 is shown counted from 1, so the preview opens on "2/3".
        assertEquals("2/3", text(preview, R.id.consult_fee_preview_num));
        List<Integer> removed = new ArrayList<>();
        // An anonymous Otto subscriber stands in for the publish screen and records the position
        // in each removal event.
        Object publisher = new Object() {
            @Subscribe
            public void onRemoved(PreviewRemoveOttoModel event) {
                removed.add(event.getPosition());
            }
        };
        SharedHolder.getSharedInstance().register(publisher);
        preview.findViewById(R.id.consult_fee_preview_del).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.preview_pop_del_btn).performClick();
        // Deleting the shown picture publishes its position, 1. The counter then reads "2/2"
        // because the next picture moves into that slot.
        assertEquals(Arrays.asList(1), removed);
        assertEquals("2/2", text(preview, R.id.consult_fee_preview_num));
        // deleting the last pictures closes the preview
        preview.findViewById(R.id.consult_fee_preview_del).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.preview_pop_del_btn).performClick();
        preview.findViewById(R.id.consult_fee_preview_del).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.preview_pop_del_btn).performClick();
        // Three deletions give three events, and removing the last picture finishes the preview.
        assertEquals(3, removed.size());
        assertTrue(preview.isFinishing());
        // Unregistered so the subscriber does not receive events from later tests.
        SharedHolder.getSharedInstance().unregister(publisher);
        controller.destroy();
    }
}
