/*
 * Robolectric tests for the inhaler-technique video flow: recording a clip, sending it to the
 * doctor, and the two screens that list what was sent. setUp gives Robolectric one back camera, a
 * CIF recording profile for it and mounted external storage, then grants camera and audio
 * permissions, so the recording screen can start. The recording test goes from the video page
 * through the camera and upload screens, writing the recorder's file by hand. It then checks the
 * server's video record and the upload store. The list tests seed an upload through ApiClient,
 * then open the lists and their detail screens.
 */
package com.valderel.asthma.ui;

import static com.valderel.asthma.ui.DeviceTestSupport.call;
import static com.valderel.asthma.ui.DeviceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valderel.asthma.AppConstants;
import com.valderel.asthma.R;
import com.valderel.asthma.TestServer;
import com.valderel.asthma.api.ApiClient;
import com.valderel.asthma.beans.CommonData;
import com.valderel.asthma.beans.LoginNewData;
import com.valderel.asthma.beans.MediaIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StubServer;

/** Recording an inhaler-technique video for the doctor, and my videos. */
@RunWith(RobolectricTestRunner.class)
public class InhalerVideoJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The StubServer behind TestServer; tests read its stored records and upload store through it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The phone's back camera and its recording profile, and mounted storage for the file.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as the back camera.
        ShadowCamera.addCameraInfo(0, back);
        // A CIF profile for camera 0, the id of the back camera just added.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_CIF, ShadowCamcorderProfile.createProfile(
                60, CamcorderProfile.QUALITY_CIF, 2, 2, 384000, 30, 352, 288, 3, 64000, 44100, 1));
        // External storage reads as mounted, so the recording file has a place to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void recordsAVideoAndSendsItToTheDoctor() throws Exception {
        TestServer.signIn("13992000571");

        // The home menu opens the video page with no extras.
        DrugVideoActivity drug = Robolectric.buildActivity(DrugVideoActivity.class, new Intent(app, DrugVideoActivity.class))
                .setup().get();
        drug.findViewById(R.id.drug_video_btn).performClick();
        // Confirming the dialog starts the camera screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_dialog_btn).performClick();
        MediaActivity camera = Robolectric.buildActivity(MediaActivity.class, shadowOf(drug).getNextStartedActivity())
                .setup().get();

        camera.findViewById(R.id.button_capture).performClick();
        // The first tap starts recording, and the button then reads 完成.
        TestServer.await(() -> "完成".equals(text(camera, R.id.button_capture)));
        Thread.sleep(1100);   // the button ignores a second tap within a second
        // The second tap stops recording and starts the upload screen with a MediaIntent.
        camera.findViewById(R.id.button_capture).performClick();
        Intent toUpload = shadowOf(camera).getNextStartedActivity();
        MediaIntent media = (MediaIntent) toUpload.getSerializableExtra(AppConstants.KEY_MEDIA_INTENT);
        // writeRecording puts 2048 bytes at that path, which is why videoBytes is later "2048".
        writeRecording(media.getPath());   // what the recorder wrote

        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class, toUpload).setup().get();
        // The upload token arrives asynchronously, and the send waits for it.
        TestServer.await(() -> ReflectionHelpers.getField(upload, "qiniuToken") != null);
        ((EditText) upload.findViewById(R.id.upload_editText)).setText("这样吸对吗？");
        upload.findViewById(R.id.upload_title_btn).performClick();
        // The new user has no height or weight: closing that prompt still sends the video.
        ShadowDialog.getLatestDialog().findViewById(R.id.comp_userInfo_close_btn).performClick();
        TestServer.await(() -> !server.records("13992000571", "video").isEmpty());
        // The video record and then the confirmation toast are awaited in turn.
        TestServer.await(() -> "发送成功，我们会在24小时内与你联系".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject video = server.records("13992000571", "video").get(0);
        assertEquals("这样吸对吗？", video.get("videoDesc").getAsString());
        // The stored seconds equal the time in the MediaIntent.
        assertEquals(media.getTime(), video.get("seconds").getAsString());
        assertEquals("2048", video.get("videoBytes").getAsString());
        // The storage key is the URL minus the media host prefix.
        String key = video.get("url").getAsString().substring("https://media.asthma.example/".length());
        assertTrue(server.storeJson().contains(key));   // the file itself reached the upload host
        // After sending, both the video page and the camera screen are finishing.
        assertTrue(drug.isFinishing());
        assertTrue(camera.isFinishing());
    }

    /**
     * Writes 2048 zero bytes to the path, replacing any file there. try-with-resources closes the
     * stream even if the write throws.
     */
    private static void writeRecording(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            out.write(new byte[2048]);
        }
    }

    @Test
    public void myVideosListTheUploadsAndOpenTheirThread() {
        TestServer.signIn("13992000581");
        ApiClient api = ApiClient.getInstance(app);
        // A video sent from the upload screen.
        call(CommonData.class, cb -> api.uploadMedVideo("喷完要屏气吗", "mp4", "2048", "https://media.asthma.example/v/1.mp4", "12",
                "https://media.asthma.example/v/1.jpg", "", cb));
        // The id the server gave the video; the thread screen must receive it.
        String id = server.records("13992000581", "video").get(0).get("id").getAsString();

        DrugVideoActivity drug = Robolectric.buildActivity(DrugVideoActivity.class, new Intent(app, DrugVideoActivity.class))
                .setup().get();
        // The history button opens my video list.
        drug.findViewById(R.id.drug_history_view).performClick();
        MyVideoListActivity mine = Robolectric.buildActivity(MyVideoListActivity.class, shadowOf(drug).getNextStartedActivity())
                .setup().get();
        ListView list = mine.findViewById(R.id.my_video_listView);
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        // Populates the list's children so getChildAt(0) returns a row.
        shadowOf(list).populateItems();
        assertEquals("喷完要屏气吗",
                ((TextView) list.getChildAt(0).findViewById(R.id.consult_video_room_content)).getText().toString());
        // A new upload has no replies, so the count reads 回复(0).
        assertEquals("回复(0)",
                ((TextView) list.getChildAt(0).findViewById(R.id.consult_video_room_reply_number_view)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent thread = shadowOf(mine).getNextStartedActivity();
        assertEquals(ConsultDetailActivity.class.getName(), thread.getComponent().getClassName());
        // The thread screen gets the video's id as postId and an enterType of 16.
        assertEquals(id, thread.getStringExtra("postId"));
        assertEquals(16, thread.getIntExtra("enterType", -1));
    }

    @Test
    public void theVideoHistoryListsASingleUploadAndItsPlayerShowsTheDescription() {
        TestServer.signIn("13992000582");
        ApiClient api = ApiClient.getInstance(app);
        // A nickname of digits, which reads like a review status.
        call(LoginNewData.class, cb -> api.modifyBaseInfo("", "1", "", "", "", "", "", "", "", cb));
        call(CommonData.class, cb -> api.uploadMedVideo("手柄要摇匀吗", "mp4", "2048", "https://media.asthma.example/v/2.mp4", "12",
                "https://media.asthma.example/v/2.jpg", "", cb));

        DrugHistoryActivity history = Robolectric.buildActivity(DrugHistoryActivity.class,
                new Intent(app, DrugHistoryActivity.class)).setup().get();
        ListView list = history.findViewById(R.id.drug_history_list);
        // The history lists the one upload.
        TestServer.await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("手柄要摇匀吗", ((TextView) list.getChildAt(0).findViewById(R.id.drug_video_item_desc)).getText().toString());

        shadowOf(list).performItemClick(0);
        // Tapping the row opens the player with the intent the history screen started.
        DrugHistoryPlayerActivity player = Robolectric.buildActivity(DrugHistoryPlayerActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        TestServer.await(() -> "手柄要摇匀吗".equals(text(player, R.id.history_describe_textView)));
        // Not yet reviewed: the waiting note, and no passed or failed badge.
        assertEquals(View.VISIBLE, player.findViewById(R.id.history_status_wait_view).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.history_status_view).getVisibility());
    }
}
