/*
 * Tests the local lecture grid on the main screen. save creates a lecture the way the save dialogs
 * leave it: an empty .mp4, an optional thumbnail and a DB row whose id is read back. cell, text
 * and count read the two-column grid by adapter position, and started pops the next started
 * activity. Adapter position 0 is the create tile, so n lectures fill n+1 cells, newest first. The
 * tests cover opening the recorder and the player, select mode and deletion, reloads through RxBus
 * and a broadcast, two delete dialogs at once, adapter holder reuse, and a destroyed screen
 * ignoring updates.
 */
package com.cyvator.yiweike.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.cyvator.yiweike.Bean.LocalCloudBean;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.RxBus.RxBus;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.db.DBManager;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.ui.activity.*;
import com.cyvator.yiweike.utils.BitmapUtil;
import com.cyvator.yiweike.video.LocalVideoListAdapter;
import com.cyvator.yiweike.video.Video;
import com.cyvator.yiweike.dialog.DeleteItemDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** A lecture as the save dialogs leave it: its file, its small thumbnail (or none) and its row. */
    static Video save(String title, long millis, boolean thumb) throws Exception {
        // The folder is created first so the .mp4 and the thumbnail can be written under
        // App.FILE_NAME on a fresh run.
        new File(App.FILE_NAME).mkdirs();
        new File(App.FILE_NAME + title + ".mp4").createNewFile();
        Video v = new Video();
        v.setTitle(title);
        v.setPath(App.FILE_NAME + title + ".mp4");
        if (thumb) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            v.setThumbPath(BitmapUtil.saveToSD(b, App.FILE_NAME + "Thum/phone/", title + "_1.jpg"));
        }
        v.setDayTime("2024-05-01");
        v.setDuration(millis);
        DBManager.addToDB(v, RuntimeEnvironment.getApplication());
        // queryId returns a string, which is parsed and used as the id of the row just added; the
        // cloud link and the deletions depend on this id.
        v.setId(Integer.parseInt(LocalVideoManager.getInstance(RuntimeEnvironment.getApplication()).queryId()));
        return v;
    }

    /** The grid cell at adapter position i (two columns), null past the end. */
    static View cell(MainActivity main, int i) {
        // The grid's first child holds one view per row, and each row holds up to two cells.
        ViewGroup grid = (ViewGroup) ((ViewGroup) main.findViewById(R.id.jievideolistfile)).getChildAt(0);
        // Example: position 3 is row 1, column 1. A row index past the row count gives null, and a
        // missing second cell in the last row comes back null from getChildAt.
        return i / 2 < grid.getChildCount() ? ((ViewGroup) grid.getChildAt(i / 2)).getChildAt(i % 2) : null;
    }

    private static String text(MainActivity main, int i, int id) {
        return ((TextView) cell(main, i).findViewById(id)).getText().toString();
    }

    private static int count(MainActivity main) {
        int n = 0;
        // Counting stops at the first missing cell or at a cell that has no thumbnail view.
        while (cell(main, n) != null && cell(main, n).findViewById(R.id.video_img) != null) {
            n++;
        }
        return n;
    }

    private static boolean loaded(Drawable d) {
        // Glide may wrap the loaded bitmap in a TransitionDrawable while fading in. Layer 1 holds
        // the new image, so both forms count as loaded.
        return (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d) instanceof GlideBitmapDrawable;
    }

    private static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when nothing was started. Each call removes one started intent, so later
        // calls do not see it again.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void listShowsLecturesNewestFirstAndOpensRecorderAndPlayer() throws Exception {
        Video older = save("older", 125000, true);
        save("newer", 60000, false);
        // The session is set before launch, and the cloud bean links "f1" to the older lecture,
        // whose cell alone shows the cloud icon.
        App.user_id = "i6-list";
        App.isLogin = true;
        LocalCloudBean bean = new LocalCloudBean();
        bean.addDB(RuntimeEnvironment.getApplication(), bean, "f1", older.getId());
        MainActivity main = TestSupport.launchMain().get();

        // Three cells: the create tile and the two lectures.
        assertEquals(3, count(main));
        assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.ll_add).getVisibility());
        assertEquals("newer", text(main, 1, R.id.video_title));
        assertEquals("older", text(main, 2, R.id.video_title));
        assertEquals("2 : 5", text(main, 2, R.id.video_time));
        assertEquals("2024-05-01", text(main, 2, R.id.day_time));
        assertEquals(View.VISIBLE, cell(main, 2).findViewById(R.id.cloud_icon_iv).getVisibility());
        assertEquals(View.GONE, cell(main, 1).findViewById(R.id.cloud_icon_iv).getVisibility());
        ImageView thumb = (ImageView) cell(main, 2).findViewById(R.id.video_img);
        // the saved thumbnail replaces the placeholder (fading in, or at once from Glide's cache)
        assertTrue(TestSupport.waitFor(() -> loaded(thumb.getDrawable()), 10000));

        // Tapping the thumbnail opens VideoPlayer with the lecture's file path in the "Uri" extra.
        thumb.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(older.getPath(), play.getStringExtra("Uri"));
        cell(main, 0).findViewById(R.id.card_home_content).performClick();
        assertEquals(NewRecordVedioActivity.class.getName(), started());
        // In select mode, tapping the create tile shows a toast and starts nothing.
        main.findViewById(R.id.tv_select).performClick();
        cell(main, 0).findViewById(R.id.card_home_content).performClick();
        assertEquals("当前处于编辑状态，不可以点击创建微课", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        main.findViewById(R.id.shanchu).performClick();

        // a saved lecture comes in on the update event, another on the broadcast
        save("third", 1000, false);
        // The "update" message reloads the list, and 100 ms gives it time to rebind; the newest
        // lecture lands right after the create tile.
        RxBus.getInstance().send("update");
        TestSupport.advance(100);
        assertEquals("third", text(main, 1, R.id.video_title));
        save("fourth", 1000, false);
        // The broadcast reloads the list as well, giving five cells: the create tile and four
        // lectures.
        main.sendBroadcast(new Intent("com.cyvator.yiweike.action_update_video"));
        TestSupport.advance(100);
        assertEquals(5, count(main));
        assertEquals("fourth", text(main, 1, R.id.video_title));
    }

    @Test
    public void deleteRemovesSelectedFilesThumbnailsAndRows() throws Exception {
        Video a = save("a", 1000, true);
        Video b = save("b", 2000, true);
        Video c = save("c", 3000, false);
        MainActivity main = TestSupport.launchMain().get();
        main.findViewById(R.id.tv_select).performClick();
        main.findViewById(R.id.select_delete).performClick();
        assertEquals("请选择要删除的视频！", ShadowToast.getTextOfLatestToast());

        // Newest first puts c, b, a at positions 1 to 3, so position 2 is b. Tapping its thumbnail
        // in select mode checks it.
        cell(main, 2).findViewById(R.id.video_img).performClick();   // b (newest first: c, b, a)
        assertTrue(((CheckBox) cell(main, 2).findViewById(R.id.select_iv)).isChecked());
        main.findViewById(R.id.select_delete).performClick();
        // Confirming deletes b's video and thumbnail files and its DB row, while a's thumbnail
        // stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertFalse(new File(b.getPath()).exists() || new File(b.getThumbPath()).exists());
        assertTrue(new File(a.getThumbPath()).exists());
        assertEquals(2, LocalVideoManager.getInstance(main).query().size());
        assertEquals(3, count(main));
        assertEquals("a", text(main, 2, R.id.video_title));

        // select all toggles: a second tap selects none
        main.findViewById(R.id.select_all).performClick();
        // The first tap on select_all checks every cell, and the second unchecks them all.
        assertTrue(((CheckBox) cell(main, 1).findViewById(R.id.select_iv)).isChecked());
        main.findViewById(R.id.select_all).performClick();
        assertFalse(((CheckBox) cell(main, 1).findViewById(R.id.select_iv)).isChecked());
        // Toasts are reset so the next assertion sees a new toast and not the identical earlier
        // one.
        ShadowToast.reset();
        main.findViewById(R.id.select_delete).performClick();
        assertEquals("请选择要删除的视频！", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.select_all).performClick();
        main.findViewById(R.id.select_delete).performClick();
        // Deleting everything empties the DB and leaves only the create tile. c had no thumbnail,
        // so only its video file is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertFalse(new File(a.getPath()).exists() || new File(a.getThumbPath()).exists() || new File(c.getPath()).exists());
        assertEquals(0, LocalVideoManager.getInstance(main).query().size());
        assertEquals(1, count(main));
    }

    @Test
    public void closingAnOlderDeleteDialogKeepsTheNewerOnesButtons() throws Exception {
        MainActivity main = TestSupport.launchMain().get();
        boolean[] hit = {false};
        // Two dialogs are open at the same time, and the second one's OK listener must still fire
        // after the first is dismissed.
        DeleteItemDialog first = new DeleteItemDialog.Builder(main).show();
        DeleteItemDialog second = new DeleteItemDialog.Builder(main).setOkBtn("确定", v -> hit[0] = true).show();
        first.dismiss();
        second.findViewById(R.id.confirm_btn).performClick();
        assertTrue(hit[0]);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void reusedTileHolderActsAsItsVideoAndInMemoryDeleteClearsCount() {
        Video v = new Video();
        v.setTitle("a");
        List<Video> videos = new ArrayList<>(List.of(v));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalVideoListAdapter adapter = new LocalVideoListAdapter(activity, videos);
        // the list reuses the create tile's holder for a video row, as a device's list recycles it
        RecyclerView.Adapter raw = adapter;
        // View type 0 builds the create tile's holder. Binding it to position 1 turns it into a
        // video cell, so clicking its content must not start the recorder.
        RecyclerView.ViewHolder h = raw.onCreateViewHolder(new FrameLayout(activity), 0);
        raw.onBindViewHolder(h, 0);
        raw.onBindViewHolder(h, 1);
        h.itemView.findViewById(R.id.card_home_content).performClick();
        assertNull(started());

        // With checking on, tapping the rebound thumbnail selects the video. deleteSelected then
        // removes it from the list passed in and brings the selection count back to zero.
        adapter.setCheckedFlag(true);
        raw.onBindViewHolder(h, 1);
        h.itemView.findViewById(R.id.video_img).performClick();
        adapter.deleteSelected();
        assertTrue(videos.isEmpty());
        assertEquals(0, adapter.getSelectCount());
    }

    @Test
    public void closedListTakesNoMoreUpdates() throws Exception {
        ActivityController<MainActivity> c = TestSupport.launchMain();
        ViewGroup rows = (ViewGroup) ((ViewGroup) c.get().findViewById(R.id.jievideolistfile)).getChildAt(0);
        // The activity is destroyed first, so the later saves and the update event must not add
        // rows to the detached grid, which keeps only its create tile.
        c.pause().stop().destroy();
        save("late", 1000, false);
        save("later", 1000, false);
        RxBus.getInstance().send("update");
        TestSupport.advance(100);
        assertEquals(1, rows.getChildCount());
    }
}
