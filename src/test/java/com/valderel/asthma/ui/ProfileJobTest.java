/*
 * Drives the first-profile and profile-editing screens against the stub server, with screens
 * opened through the OpenedScreens rule. The first test registers a camera app and grants
 * permissions. It walks FirstEditInfoActivity through SelectAvatarActivity and ClipActivity, then
 * submits a nickname and checks that the server holds the nickname and an uploaded avatar key. The
 * second test seeds the profile through two API calls and checks that an out-of-range height is
 * refused before reaching the server. It then submits valid values and checks that gender and
 * invite code survive the edit.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.ScreenCalls.api;
import static com.valderel.asthma.ui.ScreenCalls.call;
import static com.valderel.asthma.ui.ScreenCalls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.dbmodel.UserDao;
import com.valderel.asthma.dbmodel.UserInfoDbModel;
import com.valderel.asthma.view.EditPefItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The first profile after the first login (avatar included) and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @Rule
    public final OpenedScreens screens = new OpenedScreens();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's camera app, which writes the photo where the picker asked. */
    private static void cameraAppTakesPhoto(Activity picker) throws Exception {
        // The capture request the picker started must be an image-capture intent. The helper then
        // acts as the camera app, writing into the file the picker prepared.
        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The newest file in the app's pictures folder is taken as the shot's target. With >=, a
        // tie goes to the later file in the listing.
        File newest = null;
        for (File f : picker.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            if (newest == null || f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        // A solid 200×200 bitmap gives the later crop and upload real image data, stored as PNG at
        // full quality.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(46, 196, 166));
        try (FileOutputStream out = new FileOutputStream(newest)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The returned intent is empty. The photo reaches the picker only through the file written
        // above.
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void firstProfileUploadsTheCameraAvatarAndSavesTheNickname() throws Exception {
        StubServer server = TestServer.get();
        String phone = "13990020041";
        TestServer.signIn(phone);
        // androidx's FileProvider keeps the storage roots of the first test that used it; each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registering a ResolveInfo for the capture intent makes the package manager report a
        // camera app, so the picker can start a capture.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Shoot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // LoginActivity opens this screen after a first login, passing on its enter type.
        FirstEditInfoActivity first = screens.open(FirstEditInfoActivity.class,
                new Intent(app, FirstEditInfoActivity.class).putExtra("extra_enter_type", 0));
        // Submit starts disabled on the fresh screen.
        assertFalse(first.findViewById(R.id.first_edit_submit_btn).isEnabled());

        first.findViewById(R.id.first_edit_info_avatar).performClick();
        SelectAvatarActivity select = screens.open(SelectAvatarActivity.class,
                shadowOf(first).getNextStartedActivity());
        // The grid's first tile is the camera.
        GridView grid = select.findViewById(R.id.grid);
        // getView builds tile 0 directly, so its label can be read without waiting for the grid's
        // layout.
        ViewGroup cameraTile = (ViewGroup) grid.getAdapter().getView(0, null, grid);
        assertEquals("拍摄照片", ((TextView) cameraTile.getChildAt(0)).getText());
        // The position alone picks the camera tile, so a null view is passed.
        grid.performItemClick(null, 0, 0);
        cameraAppTakesPhoto(select);

        ClipActivity clip = screens.open(ClipActivity.class, shadowOf(select).getNextStartedActivity());
        clip.findViewById(R.id.avatar_clip_select_btn).performClick();
        // The clip screen closes itself once the cropped image is accepted. The test waits for
        // that before returning to the first-profile screen.
        TestServer.await(clip::isFinishing);

        ((EditText) first.findViewById(R.id.first_edit_nickname_editView)).setText("小雨");
        first.findViewById(R.id.first_edit_submit_btn).performClick();
        TestServer.await(first::isFinishing);

        JsonObject user = server.user(phone);
        assertEquals("小雨", user.get("nickname").getAsString());
        String avatar = user.get("avatar").getAsString();
        // The key is cut from the first occurrence of the upload prefix, so the host in the avatar
        // URL does not matter. If the prefix were absent, indexOf's -1 would make substring throw.
        String key = avatar.substring(avatar.indexOf("valderel/pro/img/android/"));
        assertTrue(key.endsWith(".jpg"));
        // The key must also appear in the server's stored JSON, not only in the user's avatar
        // field.
        assertTrue(server.storeJson().contains(key));
        assertEquals("小雨", DataSupport.findFirst(UserInfoDbModel.class).getNickname());
    }

    @Test
    public void editsTheProfileAfterRefusingAHeightOutsideTheLimits() throws Exception {
        StubServer server = TestServer.get();
        String phone = "13990020681";
        TestServer.signIn(phone);
        // The first profile gave the invite code (as FirstEditInfoActivity sends it), an earlier edit the body data.
        ScreenCalls.<LoginNewData>call(cb -> api().modifyBaseInfo("", "小林", "", "", "", "", "", "YQ68", "", cb));
        // This call leaves the invite code blank. The final invitationCode check shows that the
        // code set by the first call survives later saves.
        LoginNewData saved = call(cb -> api().modifyBaseInfo("", "小林", "170", "60", "M", "99", "鼻炎", "",
                "1990-05-01", cb));
        // The server's reply is copied into the local store so the editor opens on these values,
        // such as 170 and 男.
        new UserDao(app).updateEditUserInfo(saved);

        // The user page opens it with openActivity.
        EditUserInfoActivity edit = screens.open(EditUserInfoActivity.class,
                new Intent(app, EditUserInfoActivity.class));
        EditPefItemView height = edit.findViewById(R.id.edit_user_height);
        assertEquals("170", height.getValue());
        assertEquals("男", genderShown(edit));

        height.getEditView().setText("300");
        // A height of 300 is refused locally: the status line names the 50 to 200 cm range, and
        // the server still holds 170.
        edit.findViewById(R.id.edit_user_submit_btn).performClick();
        assertEquals("身高请填写50～200厘米", text(edit, R.id.edit_user_status_text));
        assertEquals("170", server.user(phone).get("height").getAsString());

        // The gender picker opens on the stored gender; OK keeps it.
        edit.findViewById(R.id.edit_user_gender).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The OK button has no id used here, so it is found by its label in the dialog's view
        // tree.
        clickText(picker.getWindow().getDecorView(), "确定");
        assertEquals("男", genderShown(edit));

        height.getEditView().setText("175");
        ((EditPefItemView) edit.findViewById(R.id.edit_user_weight)).getEditView().setText("62");
        Thread.sleep(1100); // the submit button takes one tap a second
        edit.findViewById(R.id.edit_user_submit_btn).performClick();
        TestServer.await(edit::isFinishing);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = server.user(phone);
        assertEquals("175", user.get("height").getAsString());
        assertEquals("62", user.get("weight").getAsString());
        assertEquals("M", user.get("gender").getAsString());
        assertEquals("YQ68", user.get("invitationCode").getAsString());
        assertEquals("175", DataSupport.findFirst(UserInfoDbModel.class).getHeight());
    }

    private static String genderShown(Activity edit) {
        return ((com.valderel.asthma.view.SelectPefItemView) edit.findViewById(R.id.edit_user_gender)).getValue();
    }

    /**
     * Depth-first walk that clicks every TextView whose text equals the label, not just the first
     * one. contentEquals lets the label match any CharSequence type the view holds.
     */
    private static void clickText(View root, String label) {
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }
}
