/*
 * Tests deleting lectures from the cloud tab in selection mode. Each test sets up a server user
 * with numbered lectures, sometimes linked to local videos, and launches the main screen on the
 * cloud tab. It then selects rows, confirms the dialog, and compares the shown list, the server's
 * listing and the local link records.
 */
package com.cyvator.yiweike.cloud;

import static com.cyvator.yiweike.cloud.CloudListTest.cloudTab;
import static com.cyvator.yiweike.cloud.CloudListTest.loggedInWithLectures;
import static com.cyvator.yiweike.cloud.CloudListTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cyvator.yiweike.Bean.CloudBean;
import com.cyvator.yiweike.Bean.LocalCloudBean;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalCloudManager;
import com.cyvator.yiweike.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudDeleteTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** The user's lecture titles as the server lists them (first page). */
    private static List<String> onServer() throws Exception {
        // Asks the server directly for page 1 of up to 10, independent of the UI, so the result
        // reflects what the server holds after a delete.
        Map<String, String> ask = new HashMap<>();
        ask.put("userId", App.user_id);
        ask.put("page", "1");
        ask.put("pageCount", "10");
        List<CloudBean> body = App.retrofitService.getApiWork().getVideoListFromSever(ask).execute().body();
        List<String> out = new ArrayList<>();
        // A missing body gives an empty list.
        if (body != null) {
            for (CloudBean b : body) {
                out.add(b.getVideoName());
            }
        }
        return out;
    }

    /** Links each lecture to a local video, as an upload does. */
    private static void linkLocally(String phone, int n) {
        for (int i = 1; i <= n; i++) {
            // File ids follow the phone-i pattern used by loggedInWithLectures, so link i pairs
            // with lecture i.
            new LocalCloudBean().addDB(RuntimeEnvironment.getApplication(), new LocalCloudBean(), phone + "-" + i, i);
        }
    }

    private static List<String> linkedFileIds() {
        List<String> out = new ArrayList<>();
        for (LocalCloudBean b : LocalCloudManager.getInstance(RuntimeEnvironment.getApplication()).query()) {
            out.add(b.fileId);
        }
        return out;
    }

    private static void confirm() {
        // The latest dialog is the delete confirmation that was just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
    }

    @Test
    public void selectOneConfirmServerRemovesItLinkGoesListReloads() throws Exception {
        loggedInWithLectures("13700000021", 3);
        linkLocally("13700000021", 3);
        MainActivity main = TestSupport.launchMain().get();
        View cloud = cloudTab(main);
        assertTrue(TestSupport.waitFor(() -> titles(cloud).size() == 3, 10000));

        // tv_select switches the cloud list into selection mode, which is what makes the row check
        // boxes visible.
        main.findViewById(R.id.tv_select).performClick();
        // Walks from the list wrapper through the RecyclerView and its first row to the first
        // cell, the newest lecture, 微课3.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) ((ViewGroup) cloud.findViewById(R.id.recyview_upload)).getChildAt(0)).getChildAt(0);
        View first = ((ViewGroup) firstRow.getChildAt(0)).getChildAt(0);
        CheckBox box = first.findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, box.getVisibility());

        // With nothing selected, delete must only toast a request to pick videos first.
        cloud.findViewById(R.id.select_delete).performClick();
        assertEquals("请选择要删除的视频！", ShadowToast.getTextOfLatestToast());

        // Tapping the thumbnail in selection mode toggles that row's check box.
        first.findViewById(R.id.video_img).performClick();
        assertTrue(box.isChecked());
        cloud.findViewById(R.id.select_delete).performClick();
        confirm();
        // the row moved up into the deleted one's place is not selected
        assertEquals(List.of("微课2", "微课1"), titles(cloud));
        assertFalse(box.isChecked());
        // The shown list updates at once. Waiting for the success toast confirms the server call
        // returned before the server and the local links are checked.
        assertTrue(TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && titles(cloud).size() == 2, 10000));
        assertEquals(List.of("微课2", "微课1"), titles(cloud));
        assertEquals(List.of("微课2", "微课1"), onServer());
        // The link for the deleted lecture 3 is gone, and the other two remain.
        assertEquals(List.of("13700000021-2", "13700000021-1"), linkedFileIds());
    }

    @Test
    public void selectAllDeletesEveryLectureAndShowsEmptyHint() throws Exception {
        loggedInWithLectures("13700000022", 2);
        MainActivity main = TestSupport.launchMain().get();
        View cloud = cloudTab(main);
        assertTrue(TestSupport.waitFor(() -> titles(cloud).size() == 2, 10000));
        main.findViewById(R.id.tv_select).performClick();
        // select_all checks every row, so the delete covers both lectures.
        cloud.findViewById(R.id.select_all).performClick();
        cloud.findViewById(R.id.select_delete).performClick();
        confirm();
        // fl_tvTiShi is the empty-list hint; it appears once no lectures remain.
        assertTrue(TestSupport.waitFor(() -> cloud.findViewById(R.id.fl_tvTiShi).getVisibility() == View.VISIBLE, 10000));
        assertTrue(onServer().isEmpty());
    }
}
