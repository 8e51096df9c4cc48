/*
 * Drives the settings, about, rate and profile screens and checks two pickers: the allergy picker
 * and the picture preview. Each test signs in through TestServer or registers a subscriber on the
 * shared Otto bus. It builds the screen with Robolectric and taps views directly, then checks the
 * views, started intents, toasts and bus events that come out. Subscribers are unregistered before
 * the final checks so that a later test sees no stale listener on the shared bus.
 */
package com.valderel.asthma.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.ottomodel.PreviewRemoveOttoModel;
import com.valderel.asthma.util.SharedHolder;
import com.valderel.asthma.view.ListSelectView;
import com.valderel.asthma.view.TextButton;
import com.squareup.otto.Subscribe;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings (push, about, rate) and the profile page; then the rules of the allergy picker and of
 * the picture preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsJobTest {

    /**
     * The Robolectric application is shared with the activities built here, so intents it records
     * can be read back through shadowOf.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks up id under root and casts it, so id must name a TextView or TextView subclass, or a
     * ClassCastException is thrown.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsSwitchPushShowTheVersionAndOpenTheStore() {
        // The signed-in phone number is what the account row is expected to show.
        TestServer.signIn("13970000691");
        // PersonalCenterActivity opens the settings with a plain intent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        assertEquals("设置", text(settings.findViewById(R.id.setting_title), R.id.title_textView));
        assertEquals("13970000691", text(settings.getWindow().getDecorView(), R.id.setting_account_value));

        View pushSwitch = settings.findViewById(R.id.setting_push_switch_btn);
        // Push starts selected, meaning enabled, for a freshly signed-in user.
        assertTrue(pushSwitch.isSelected());
        pushSwitch.performClick();
        assertFalse(pushSwitch.isSelected());
        // Deselecting the switch stops the push SDK itself, not just the view state.
        assertTrue(JPushInterface.isPushStopped(app));
        // Coming back, the switch shows what was chosen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        View switchAgain = again.findViewById(R.id.setting_push_switch_btn);
        // A second SettingActivity reads the stored choice, so it opens deselected. Clicking it
        // then re-enables push, which leaves the SDK running for the rest of the test.
        assertFalse(switchAgain.isSelected());
        switchAgain.performClick();
        assertFalse(JPushInterface.isPushStopped(app));

        settings.findViewById(R.id.setting_about_relative).performClick();
        // getNextStartedActivity pops the newest intent recorded for this activity. Each click is
        // therefore read right after it happens.
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The version text comes from the about screen itself; it is not taken from the intent.
        assertEquals("v1.0", text(aboutScreen.getWindow().getDecorView(), R.id.about_app_version));
        assertEquals("关于", text(aboutScreen.findViewById(R.id.about_title), R.id.title_textView));

        settings.findViewById(R.id.setting_version_relative).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate row opens a market URI built from the application id, for the platform to route
        // to a store app.
        assertEquals("market://details?id=com.valderel.asthma", rate.getDataString());
    }

    @Test
    public void anotherUsersProfileShowsWhatTheyEntered() {
        // The first user's profile is written while signed in as that user; the server saves it
        // against the current session.
        LoginNewData other = TestServer.signIn("13970000521");
        AtomicReference<LoginNewData> saved = new AtomicReference<>();
        // The other user fills in the profile as EditUserInfoActivity sends it.
        ApiClient.getInstance(app).modifyBaseInfo("", "小林", "160", "0", "F", "99", "过敏性鼻炎,湿疹", "",
                "1990-05-01", new Callback<LoginNewData>() {
                    @Override
                    public void onResponse(Call<LoginNewData> call, Response<LoginNewData> response) {
                        // The callback body is stored; the test then polls for it instead of
                        // blocking on the Retrofit call.
                        saved.set(response.body());
                    }

                    @Override
                    public void onFailure(Call<LoginNewData> call, Throwable t) {
                        throw new AssertionError(t);
                    }
                });
        // TestServer.await polls until the condition holds, which is what lets the asynchronous
        // callback fill saved.
        TestServer.await(() -> saved.get() != null);
        // Switching to a second account makes the viewed profile belong to someone other than the
        // viewer.
        TestServer.signIn("13970000522");

        // OtherUserDetailActivity: OtherUserInfoActivity with EXTRA_USER_ID.
        OtherUserInfoActivity screen = Robolectric.buildActivity(OtherUserInfoActivity.class,
                new Intent(app, OtherUserInfoActivity.class).putExtra(AppConstants.EXTRA_USER_ID, other.userId)).setup().get();
        TextView nickname = screen.findViewById(R.id.other_user_nickname);
        // The screen fetches the profile asynchronously, so a non-empty nickname marks that the
        // answer has been bound.
        TestServer.await(() -> nickname.getText().length() > 0);

        assertEquals("小林", nickname.getText().toString());
        // The stored code "F" is shown as "女", and the height "160" gets a "cm" suffix.
        assertEquals("女", below(screen, R.id.other_user_gender));
        assertEquals("160cm", below(screen, R.id.other_user_height));
        // A weight of 0 counts as not given.
        assertEquals("-", below(screen, R.id.other_user_weight));
        // The id returned by the login call must equal the userId the server stored for that
        // phone, so the extra names the right user.
        assertEquals(TestServer.get().user("13970000521").get("userId").getAsString(), other.userId);
        assertEquals("过敏性鼻炎,湿疹", text(screen.getWindow().getDecorView(), R.id.other_user_allergy_value));
        // Age is asserted only as a lower bound, so the check holds whatever the current day is.
        assertTrue(Integer.parseInt(below(screen, R.id.other_user_age)) >= 30);
    }

    /**
     * TextButton keeps its value in an inner text_btn_below TextView; this reads that text.
     */
    private static String below(OtherUserInfoActivity screen, int id) {
        TextButton button = screen.findViewById(id);
        return ((TextView) button.findViewById(R.id.text_btn_below)).getText().toString();
    }

    @Test
    public void theAllergyPickerKeepsUnknownApartAndHandsBackTheChosenItems() {
        // Collects every StringBuffer posted on the bus; the final assertion also proves it was
        // posted exactly once.
        final List<String> posted = new ArrayList<>();
        // An anonymous subscriber with the same method name and event type stands in for the edit
        // screen.
        Object editScreen = new Object() {
            @Subscribe
            public void getPatientAllergyHistory(StringBuffer sb) {
                posted.add(sb.toString());
            }
        };
        SharedHolder.getSharedInstance().register(editScreen);
        // EditUserInfoActivity passes what is stored with a comma added.
        PatientAllergyActivity screen = Robolectric.buildActivity(PatientAllergyActivity.class,
                new Intent(app, PatientAllergyActivity.class).putExtra(AppConstants.EXTRA_ALLERGY_HISTORY, "湿疹,花粉,")).setup().get();
        ListSelectView rhinitis = screen.findViewById(R.id.allergy_history_rhinitis);
        ListSelectView eczema = screen.findViewById(R.id.allergy_history_eczema);
        ListSelectView unknown = screen.findViewById(R.id.allergy_history_unknown);
        ListSelectView other = screen.findViewById(R.id.allergy_history_other);
        View ok = screen.findViewById(R.id.allergy_history_ok_btn);

        // A stored item that is none of the four goes to "other".
        assertTrue(eczema.isChecked());
        // "花粉" matches none of the fixed items, so "other" is ticked with it as custom text. The
        // trailing comma in the input yields no extra empty item.
        assertTrue(other.isChecked());
        assertEquals("花粉", other.getCustom());
        assertTrue(ok.isEnabled());

        // "Unknown" clears every other item, and any other item clears "unknown".
        unknown.performClick();
        assertTrue(unknown.isChecked());
        // Ticking "unknown" also cleared the custom "other" entry, which is why other is clicked
        // again below.
        assertFalse(eczema.isChecked() || other.isChecked());
        rhinitis.performClick();
        assertFalse(unknown.isChecked());
        // This click re-ticks "other", and setting the custom text afterwards replaces "花粉".
        other.performClick();
        other.getCustomEdit().setText("尘螨");
        ok.performClick();
        // The bus is synchronous here: ok has already posted by this point, so unregistering
        // before the assertion loses nothing.
        SharedHolder.getSharedInstance().unregister(editScreen);

        // Each chosen item is followed by a comma, rhinitis before other. Eczema is absent because
        // "unknown" cleared it and it was never re-ticked.
        assertEquals(Arrays.asList("过敏性鼻炎,尘螨,"), posted);
        assertTrue(screen.isFinishing());
        // "Other" ticked with nothing typed cannot be confirmed.
        PatientAllergyActivity empty = Robolectric.buildActivity(PatientAllergyActivity.class,
                new Intent(app, PatientAllergyActivity.class).putExtra(AppConstants.EXTRA_ALLERGY_HISTORY, "")).setup().get();
        empty.findViewById(R.id.allergy_history_other).performClick();
        // With empty input nothing is pre-ticked, so "other" is the only item and its blank custom
        // text keeps ok disabled.
        assertFalse(empty.findViewById(R.id.allergy_history_ok_btn).isEnabled());
    }

    @Test
    public void deletingInThePreviewTellsThePublishScreenAndTheLastDeleteCloses() {
        // Records the positions posted on the bus in the order they were deleted.
        final List<Integer> removed = new ArrayList<>();
        Object publishScreen = new Object() {
            @Subscribe
            public void delSelectPhoto(PreviewRemoveOttoModel model) {
                removed.add(model.getPosition());
            }
        };
        SharedHolder.getSharedInstance().register(publishScreen);
        // ConsultPublishActivity: the chosen photos and the tapped index.
        Intent intent = new Intent(app, PreviewActivity.class)
                .putStringArrayListExtra("preview_list", new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")))
                .putExtra("preview_position", 1);
        PreviewActivity screen = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        TextView number = screen.findViewById(R.id.preview_num_text);
        // The counter is 1-based: position 1 of two paths reads "2/2".
        assertEquals("2/2", number.getText().toString());

        screen.findViewById(R.id.preview_del_btn).performClick();
        // The delete button opens a popup window, and its confirm button does the actual delete.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.preview_pop_del_btn).performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        // The posted position is the index of the deleted photo within the list as it stood, here
        // 1.
        assertEquals(Arrays.asList(1), removed);
        // After one of two photos is removed, the preview shows the remaining one as "1/1" and
        // stays open.
        assertEquals("1/1", number.getText().toString());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.preview_del_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.preview_pop_del_btn).performClick();
        SharedHolder.getSharedInstance().unregister(publishScreen);
        // Only the count is checked for the second delete; the position posted for it is not
        // asserted.
        assertEquals(2, removed.size());
        // Deleting the last remaining photo closes the preview.
        assertTrue(screen.isFinishing());
    }
}
