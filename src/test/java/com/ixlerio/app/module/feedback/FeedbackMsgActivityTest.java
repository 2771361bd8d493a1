/*
 * Robolectric tests of FeedbackMsgActivity's conversation screen against a local ApiServer that is
 * started fresh for each test. open() starts the activity with a FeedbackInfo.Bean extra for one
 * thread id and waits until FeedbackMsgFragment.isLoaded. shown() reads the fragment's adapter
 * list through the static FeedbackMsgActivity.fragment, and onServer() asks the server directly
 * with a blocking call. Messages are seeded through ApiClient before open(), so the first load
 * already contains them, and the list holds the newest message at index 0.
 */
package com.ixlerio.app.module.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static server.StandInServer.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.feedback.FeedbackInfo;
import com.ixlerio.app.entity.feedback.FeedbackMsgInfo;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import network.ApiClient;
import server.ApiServer;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMsgActivityTest {
    private ApiServer server;
    private FeedbackMsgActivity activity;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so messages seeded in one test never show in another;
        // @After stops it.
        server = StandInServer.start(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens thread id as the home screen does and waits for its conversation. */
    private ActivityController<FeedbackMsgActivity> open(int id) throws InterruptedException {
        // Only the thread id varies between tests; the other fields are the same each time.
        FeedbackInfo.Bean bean = new FeedbackInfo.Bean(id, 1, "d", "", "Feedback", "", "", 0, 0, 0, "b", "m", "15", "1.0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackMsgActivity.class).putExtra("FeedbackInfoBean", bean);
        ActivityController<FeedbackMsgActivity> controller = Robolectric.buildActivity(FeedbackMsgActivity.class, intent).setup();
        activity = controller.get();
        // isLoaded is a static flag, and await waits on it before the test reads the list.
        await(() -> FeedbackMsgFragment.isLoaded);
        return controller;
    }

    private static List<FeedbackMsgInfo.ListBean> shown() {
        // Read through the static fragment, so after a recreate this is the new screen's list.
        return FeedbackMsgActivity.fragment.adapter.dataList;
    }

    private static List<FeedbackMsgInfo.ListBean> onServer(int id) {
        // toBlocking().first() waits for the server's answer on the test thread.
        return ApiClient.getService().loadFeedbackMessages(id).toBlocking().first().list;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // idle() runs the click's posted work on the main looper; network replies still need
        // await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field() {
        return activity.findViewById(R.id.et_msg);
    }

    @Test
    public void aSentMessageReachesTheServerAndShowsAboveTheOlderOnes() throws Exception {
        // Seeds thread 5 with one text message before the screen opens.
        ApiClient.getService().sendFeedbackMessage(5, 0, 1, 100, "d", "older", "b", "m", "o", "v", "1", "21110", 0).toBlocking().first();
        open(5);
        assertEquals("older", shown().get(0).msg);

        field().setText("newer");
        click(R.id.btn_send);
        // The field is cleared as soon as send is pressed, without waiting for the server.
        assertEquals("", field().getText().toString());
        // Waits for two entries, with the new one on top carrying id 2.
        await(() -> shown().size() == 2 && shown().get(0).id == 2);
        assertEquals("newer", shown().get(0).msg);
        assertEquals("older", shown().get(1).msg);
        assertEquals("newer", onServer(5).get(0).msg);
        // The fragment's root view is the RecyclerView. Measuring and laying it out at 480 by 800
        // binds rows, so position 0 has a view holder.
        RecyclerView list = (RecyclerView) FeedbackMsgActivity.fragment.getView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView top = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.msg_content);
        assertEquals("newer", top.getText().toString());
    }

    @Test
    public void aRecreatedScreenShowsTheConversationOnce() throws Exception {
        ApiClient.getService().sendFeedbackMessage(5, 0, 1, 100, "d", "older", "b", "m", "o", "v", "1", "21110", 0).toBlocking().first();
        ActivityController<FeedbackMsgActivity> controller = open(5);
        // recreate() destroys and rebuilds the activity, and the screen must then hold a single
        // fragment view and a single copy of the list.
        controller.recreate();
        await(() -> FeedbackMsgFragment.isLoaded);
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
        assertEquals(1, shown().size());
    }

    @Test
    public void anEmptyMessageIsRefusedOnTheField() throws Exception {
        // Thread 0 is never seeded, so both the local list and the server start empty.
        open(0);
        click(R.id.btn_send);
        // The empty-content error is set on the EditText itself.
        assertEquals(activity.getString(R.string.content_can_not_be_empty), field().getError().toString());
        assertTrue(shown().isEmpty());
        assertTrue(onServer(0).isEmpty());
    }

    @Test
    public void withoutNetworkNeitherButtonActs() throws Exception {
        open(5);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.btn_plus);
        // With no network, the plus button starts nothing and shows net_gone; below, send keeps
        // the typed text and sends nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.net_gone), ShadowToast.getTextOfLatestToast());

        field().setText("hello");
        click(R.id.btn_send);
        assertEquals("hello", field().getText().toString());
        assertTrue(shown().isEmpty());
        assertTrue(onServer(5).isEmpty());
    }

    @Test
    public void pickedImagesAreReencodedAndUploaded() throws Exception {
        open(7);
        // The picker takes no click in its first 600 ms of uptime (it counts them as double clicks).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.btn_plus);
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With invalid data disallowed, ShadowBitmapFactory decodes bytes that are not an image to
        // null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(activity.getCacheDir(), "shot" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The third is no image (it decodes to null, as on a device): it is left out,
                // and the other two still go.
                if (i == 2) {
                    out.write("not an image".getBytes());
                } else {
                    // 64 by 48 PNGs that decode normally.
                    Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            LocalMedia media = new LocalMedia();
            media.setRealPath(file.getPath());
            picked.add(media);
        }
        // What the picker hands back once the user has chosen.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        // Before upload, each pick is shown with its path as msg and the last one on top, so index
        // 0 is the third, undecodable file.
        assertEquals(picked.get(2).getRealPath(), shown().get(0).msg);

        // Only two entries remain once the upload is answered, because the undecodable pick has
        // been dropped, and both have non-zero ids.
        await(() -> shown().size() == 2 && shown().get(0).id != 0);
        for (FeedbackMsgInfo.ListBean image : shown()) {
            assertEquals(1, image.type);
            // Each image is type 1, and its msg must be a server URL under /files/ ending in
            // compressed_ followed by digits and .webp.
            assertTrue(image.msg, image.msg.matches("http://127\\.0\\.0\\.1:\\d+/files/.*compressed_\\d+\\.webp"));
        }
    }

    @Test
    public void aFailedSendKeepsTheMessageShownAndSaysSo() throws Exception {
        open(5);
        // Stopping the server before the send makes the request fail.
        server.stop();
        field().setText("lost");
        click(R.id.btn_send);
        await(() -> activity.getString(R.string.feedback_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the unsent message stays at the top of the list.
        assertEquals("lost", shown().get(0).msg);
    }
}
