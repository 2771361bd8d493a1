/*
 * Drives the home node page under Robolectric against a local ApiServer. setUp clears the
 * pending-node fields of AppState, starts the server, stores its address in the default shared
 * preferences and reloads ApiConfig. It then attaches a HomeNodeFragment to a bare
 * FragmentActivity and marks it visible. The add page is reached through the intent
 * AddNodeActivity.start records, filled in and submitted, and the saved node comes back to the
 * list through AppState.pendingNode and pendingNodeUpdated, which the list reads only after
 * comeBack resumes the host. Because the submit is answered off the main thread, server contents
 * and toasts are polled with StandInServer.await, and tearDown stops the server unless a test
 * already stopped and cleared it.
 */
package com.ixlerio.app.module.home.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.ixlerio.app.R;
import com.ixlerio.app.entity.node.NodeMetaEntity;

import io.objectbox.Box;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import config.ApiConfig;
import database.DbManager;
import server.ApiServer;
import state.AppState;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NodeListTest {
    private ApiServer server;
    private ActivityController<FragmentActivity> host;
    private HomeNodeFragment fragment;
    private Box<NodeMetaEntity> box;

    @Before
    public void setUp() throws Exception {
        // These fields are static, so a node left by an earlier test would otherwise be submitted
        // in this one.
        AppState.pendingNode = null;
        AppState.pendingNodeUpdated = false;
        server = new ApiServer(0, 1, "1.0");
        // The server must be started first, because its port is only known once it runs.
        pointServerAt(server.getPort());
        box = DbManager.boxStore.boxFor(NodeMetaEntity.class);
        // The node page as a page of the home pager shows it: added to an activity, made visible.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new HomeNodeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Without the visible hint the fragment behaves like a pager page that is off screen.
        fragment.setUserVisibleHint(true);
        idle();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static void pointServerAt(int port) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ApiConfig.SERVER_KEY, "http://127.0.0.1:" + port + "/").commit();
        ApiConfig.load();
    }

    /**
     * Runs every task queued on the main looper, so UI work posted by clicks and lifecycle calls
     * is done before anything is asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the add page as the home page does (or to edit node), through the intent start() sends. */
    private AddNodeActivity openAddPage(String rootUrl, NodeMetaEntity node) {
        AddNodeActivity.start(host.get(), rootUrl, node);
        // Robolectric records the intent instead of starting the page, and building the activity
        // from that intent gives it the same extras start() packed.
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        return Robolectric.buildActivity(AddNodeActivity.class, intent).setup().get();
    }

    /**
     * Sets the text directly, with no key events, which is enough for the page to read it on
     * submit.
     */
    private static void type(AddNodeActivity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static void submit(AddNodeActivity page) {
        page.findViewById(R.id.btn_submit).performClick();
        idle();
    }

    /** Back on the list: the host comes back to the front and the fragment resumes. */
    private void comeBack() {
        // Pausing and resuming the host also pauses and resumes the attached fragment, and the
        // later asserts show that the resume is where the pending node is taken and cleared.
        host.pause().resume();
        idle();
    }

    @Test
    public void todayTheListStaysEmptyEvenWithStoredNodes() {
        NodeMetaEntity stored = new NodeMetaEntity();
        stored.setName("stored");
        box.put(stored);
        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        idle();

        assertTrue(fragment.nodeList.isEmpty());
        assertNull(fragment.adapter);
        assertNull(fragment.mRecyclerView.getAdapter());
        assertEquals(View.VISIBLE, fragment.mCustomEmptyView.getVisibility());
    }

    @Test
    public void theAddPageStoresANodeAndTheListSubmitsIt() throws Exception {
        // A new node is opened with a root URL and a null node, and the URL field starts filled
        // with that URL.
        AddNodeActivity page = openAddPage("http://127.0.0.1:9/games", null);
        assertEquals("http://127.0.0.1:9/games", ((EditText) page.findViewById(R.id.et_root_url)).getText().toString());
        // Name missing: nothing is stored, the page stays.
        submit(page);
        // Submitting without a name leaves the page open rather than finishing it.
        assertFalse(page.isFinishing());
        assertEquals(0, box.count());

        type(page, R.id.et_name, "Arcade");
        type(page, R.id.et_ver, "v2");
        type(page, R.id.et_page_size, "20");
        type(page, R.id.et_edit_interval, "60");
        submit(page);
        assertTrue(page.isFinishing());
        List<NodeMetaEntity> nodes = box.getAll();
        assertEquals(1, nodes.size());
        NodeMetaEntity node = nodes.get(0);
        // The list joins paths to the root URL, so it ends in a slash.
        assertEquals("http://127.0.0.1:9/games/", node.getRootUrl());
        // A node that was just created is handed over by id with the update flag left false.
        assertEquals(node.getId(), AppState.pendingNode.getId());
        assertFalse(AppState.pendingNodeUpdated);

        // The list that did not load takes the node back without crashing and submits it.
        comeBack();
        assertNull(AppState.pendingNode);
        // server.nodes is filled on the server's thread, so the test polls instead of asserting at
        // once.
        StandInServer.await(() -> server.nodes.size() == 1);
        Map<String, Object> sent = server.nodes.get(0);
        assertEquals("Arcade", sent.get("name"));
        assertEquals("http://127.0.0.1:9/games/", sent.get("rootUrl"));
        assertEquals("v2", sent.get("ver"));
        // "20" and "60" typed as text reach the server as numbers.
        assertEquals(20, sent.get("pageSize"));
        assertEquals(60, sent.get("editInterval"));
        StandInServer.await(() -> ShadowToast.showedToast("Node submitted"));
        // The node is sent, but the list stays empty, as in the first test.
        assertTrue(fragment.nodeList.isEmpty());

        // Editing keeps the node's id and hands it back as an update.
        page = openAddPage(null, node);
        assertEquals("20", ((EditText) page.findViewById(R.id.et_page_size)).getText().toString());
        type(page, R.id.et_name, "Arcade 2");
        submit(page);
        // Still one row: the edit reuses the node's id instead of adding a second one.
        assertEquals(1, box.count());
        assertEquals("Arcade 2", box.get(node.getId()).getName());
        assertTrue(AppState.pendingNodeUpdated);
        comeBack();
        assertFalse(AppState.pendingNodeUpdated);
        // The second request is checked by its name, so it can only match the edited node.
        StandInServer.await(() -> server.nodes.size() == 2 && "Arcade 2".equals(server.nodes.get(1).get("name")));
    }

    @Test
    public void aSubmitTheServerDoesNotAnswerIsReported() throws Exception {
        // The expected toast is built while the port is still known: the connect error for that
        // port is placed into R.string.node_submit_failed.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.node_submit_failed,
                "Failed to connect to /127.0.0.1:" + server.getPort());
        server.stop();
        // Clearing the field makes tearDown skip stopping the server a second time.
        server = null;
        AddNodeActivity page = openAddPage("http://127.0.0.1:9/", null);
        type(page, R.id.et_name, "Offline");
        submit(page);
        comeBack();
        StandInServer.await(() -> ShadowToast.showedToast(failed));
    }
}
