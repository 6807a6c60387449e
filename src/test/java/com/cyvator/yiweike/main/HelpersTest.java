/*
 * Calls helper classes directly rather than through the app's screens, and checks what each one
 * returns or draws. BitmapSurface replaces SurfaceView's holder so that anything drawn lands in
 * the shared SCREEN bitmap, which the paint-pad test then reads pixel by pixel. MediaStore is
 * registered as the "media" provider, so VideoProvider's queries get two fixed video rows plus a
 * thumbnail row for id 7. The xhdpi test checks that a px text size is kept as given and that a
 * view built without attributes still takes text.
 */
package com.cyvator.yiweike.main;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.InputType;
import android.view.*;
import android.widget.*;

import com.cyvator.yiweike.Bean.UserBean;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.TestSupport;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.UserConfigManager;
import com.cyvator.yiweike.utils.BitmapUtil;
import com.cyvator.yiweike.utils.SharedPreferencesUtil;
import com.cyvator.yiweike.utils.StringUtil;
import com.cyvator.yiweike.video.*;
import com.cyvator.yiweike.weight.PaintCancasView2;
import com.cyvator.yiweike.widght.EditItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelpersTest.BitmapSurface.class)
public class HelpersTest {

    /** The device's surface: what a SurfaceView draws lands in one bitmap. */
    @Implements(SurfaceView.class)
    public static class BitmapSurface extends ShadowSurfaceView {
        /**
         * A single static 100x100 bitmap is shared by every shadowed SurfaceView. Its pixels
         * persist between frames, and the pixel checks depend on that.
         */
        static final Bitmap SCREEN = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        /**
         * lockCanvas returns a new canvas over SCREEN on every call, so each frame the pad draws
         * paints over the same pixels.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override public Canvas lockCanvas() { return new Canvas(SCREEN); }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // Through the shadow, every SurfaceView's getHolder returns this holder. The paint
            // test casts it to FakeSurfaceHolder so it can fire surfaceCreated itself.
            return holder;
        }
    }

    /** The media store: a lecture in the app's folder (id 7, with a thumbnail) and another video. */
    public static class MediaStore extends ContentProvider {
        /**
         * Path of the thumbnail file returned for video id 7; the test sets it before
         * VideoProvider queries.
         */
        static String thumb;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The values are positional against the caller's projection. The test's assertions
            // show the second value is the title, the seventh the path, followed by duration, size
            // and a time in seconds.
            MatrixCursor c = new MatrixCursor(projection);
            // A video query gets both rows. A thumbnail query gets a row only when its first
            // selection argument is "7".
            if (!uri.getPath().contains("thumbnails")) {
                c.addRow(new Object[]{7, "mine", "a", "b", "mine.mp4", "video/mp4", App.FILE_NAME + "mine.mp4", 125000, 640L, 1714521600L});
                // This row's path lies outside App.FILE_NAME, and VideoProvider drops it, which
                // leaves one video.
                c.addRow(new Object[]{8, "other", "a", "b", "o.mp4", "video/mp4", "/sdcard/DCIM/o.mp4", 1000, 10L, 1714521500L});
            } else if ("7".equals(args[0])) {
                c.addRow(new Object[]{thumb, 7});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void helpersThatNoScreenCallsWorkWhenCalled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // VideoProvider: only the app's lectures of the media store, with their thumbnails
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // saveToSD returns the path of the file it wrote. The 40-pixel width checked later shows
        // that the bitmap was loaded from this file.
        MediaStore.thumb = BitmapUtil.saveToSD(red, App.FILE_NAME + "Thum/", "mine.jpg");
        Robolectric.setupContentProvider(MediaStore.class, "media");
        List<Video> videos = new VideoProvider(activity).getList();
        assertEquals(1, videos.size());
        Video v = videos.get(0);
        assertEquals(Arrays.asList("mine", App.FILE_NAME + "mine.mp4", 125000L, "1714521600", 640L, MediaStore.thumb),
                Arrays.asList(v.getTitle(), v.getPath(), v.getDuration(), v.getDayTime(), v.getSize(), v.getThumbPath()));
        assertEquals(40, v.bitmap.getWidth());

        // SearchListViewAdapter: a row and the share popup
        SearchListViewAdapter adapter = new SearchListViewAdapter(activity, videos, android.R.id.content);
        View row = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("mine", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
        // 125000 ms is 2 minutes 5 seconds, shown as "2 : 5" without zero padding.
        assertEquals("2 : 5", ((TextView) row.findViewById(R.id.video_time)).getText().toString());
        // The stored value is in seconds, so it is multiplied by 1000 and formatted in local time,
        // the same way the row does.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1714521600000L)),
                ((TextView) row.findViewById(R.id.day_time)).getText().toString());
        assertEquals(40, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.video_img)).getDrawable()).getBitmap().getWidth());
        // rebinding the row while scrolling leaves no thumbnail file open
        int open = new java.io.File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            // Passing the existing row as convertView makes the adapter rebind it in place, as a
            // scrolling list would.
            adapter.getView(0, row, null);
        }
        assertTrue(new java.io.File("/proc/self/fd").list().length < open + 10);
        row.findViewById(R.id.share_iv).performClick();
        // The adapter's sharePop field is read directly; its cancel button dismisses it.
        assertTrue(adapter.sharePop.isShowing());
        adapter.sharePop.getContentView().findViewById(R.id.cancel_tv).performClick();
        assertFalse(adapter.sharePop.isShowing());

        // AsyncVideoImageLoader: a 120x120 frame, only into a view that still shows that video
        String path = App.FILE_NAME + "mine.mp4";
        new FileOutputStream(path).close();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Metadata of 40x30 with a 2000 ms duration, and a red frame at 1000000 microseconds,
        // which is one second, half the duration.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, red);
        ImageView img = new ImageView(activity);
        img.setTag(path);
        ImageView moved = new ImageView(activity);
        moved.setTag("another");
        new AsyncVideoImageLoader(path, moved).execute(); // runs first: AsyncTasks run one after another
        new AsyncVideoImageLoader(path, img).execute();
        // Because the loaders run one after another, img receiving its image means moved's loader
        // has already finished. The 40x30 frame arrives 120 pixels wide, and moved, whose tag is
        // not the path, gets nothing.
        assertTrue(TestSupport.waitFor(() -> img.getDrawable() != null, 10000));
        assertEquals(120, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        assertNull(moved.getDrawable());

        // EditItemView: its attributes by index
        EditItemView edit = new EditItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.editHint, "手机号")
                .addAttribute(R.attr.editTextSize, "18px")
                .addAttribute(R.attr.editTextColor, "#ff0000")
                .addAttribute(R.attr.editInputType, String.valueOf(InputType.TYPE_CLASS_PHONE))
                .addAttribute(R.attr.editSingleLine, "true")
                .addAttribute(R.attr.editBackground, "@color/gray")
                .addAttribute(R.attr.editFlagBackground, "@color/blue1")
                .build());
        // "18px" stays 18 pixels, singleLine gives one max line, and the colour and input type
        // come from the attributes.
        EditText input = (EditText) edit.findViewById(R.id.editInput);
        assertEquals(Arrays.asList("手机号", 18f, Color.RED, InputType.TYPE_CLASS_PHONE, 1),
                Arrays.asList(input.getHint().toString(), input.getTextSize(), input.getCurrentTextColor(), input.getInputType(), input.getMaxLines()));
        // Backgrounds given as colour resources come back as ColorDrawables holding those resource
        // colours.
        assertEquals(activity.getResources().getColor(R.color.gray),
                ((ColorDrawable) edit.findViewById(R.id.edit_contener).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.blue1),
                ((ColorDrawable) edit.findViewById(R.id.editFlag).getBackground()).getColor());

        // UserConfigManager: the users' table
        UserConfigManager users = UserConfigManager.getInstance(activity);
        // add returns true on insert, and a third argument of "1" is read back as isLogin true.
        assertTrue(users.add("u1", "13800000001", "1", "c1"));
        assertTrue(users.add("u2", "13800000002", "0", "c2"));
        UserBean u1 = users.query("u1");
        assertEquals(Arrays.asList("u1", "13800000001", "c1", true), Arrays.asList(u1.userId, u1.userPhone, u1.classId, u1.isLogin));
        // findAll returns the rows in insertion order here, so index 1 is u2.
        assertEquals("c2", users.findAll().get(1).classId);
        UserBean u2 = users.query("u2");
        u2.isLogin = true;
        users.updateLoginState(u2);
        assertTrue(users.query("u2").isLogin);
        // updateByField returns the number of rows it changed: one, for u1.
        assertEquals(1, users.updateByField("userId=?", "u1", "userPhone", "13900000001"));
        assertEquals("13900000001", users.query("u1").userPhone);
        assertEquals(1, users.alterCurrentUser("u2")); // the others stop being current, not logged in
        assertTrue(users.query("u1").isLogin);

        // StringUtil: the text before the last splitter, all of it when there is none
        assertEquals("a.b", StringUtil.getInstance().getStrBeforeSplitter("a.b.mp4", "."));
        // A string with no splitter comes back whole.
        assertEquals("ab", StringUtil.getInstance().getStrBeforeSplitter("ab", "."));

        // SharedPreferencesUtil: the welcome count outlives its object
        new SharedPreferencesUtil(activity).saveWelcomeNum(3);
        // A second instance reads the value the first one saved, so the count is stored outside
        // the object.
        assertEquals(3, new SharedPreferencesUtil(activity).getWelcomeNum());
    }

    /** PaintCancasView2, drawn for real: a white pad, blue strokes, cleared, flash1 as background. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paintPadDrawsStrokesAndBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaintCancasView2 pad = new PaintCancasView2(activity, null);
        ShadowSurfaceView.FakeSurfaceHolder surface = (ShadowSurfaceView.FakeSurfaceHolder) pad.getHolder();
        // Robolectric never creates a real surface, so the callbacks are fired by hand; that is
        // when the pad paints its white background.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        // Pixel (50,20) lies on the stroke drawn next, which runs from x=10 to x=90 at y=20.5.
        assertEquals(Color.WHITE, BitmapSurface.SCREEN.getPixel(50, 20));
        // ACTION_DOWN at (10, 20.5) followed by ACTION_MOVE to (90, 20.5) draws a horizontal
        // stroke that crosses x=50.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20.5f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 20.5f, 0));
        assertEquals(Color.BLUE, BitmapSurface.SCREEN.getPixel(50, 20));
        // clear repaints the pad white, which erases the stroke.
        pad.clear();
        assertEquals(Color.WHITE, BitmapSurface.SCREEN.getPixel(50, 20));
        // changeBg draws the flash1 image. Its corner pixel is compared with the same resource
        // decoded directly.
        pad.changeBg();
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.flash1).getPixel(0, 0),
                BitmapSurface.SCREEN.getPixel(0, 0));
        // Drawing after the change keeps the background under the stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20.5f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 90, 20.5f, 0));
        // x=30 is also on the stroke, while (0,0) is off it and still shows the background image.
        assertEquals(Color.BLUE, BitmapSurface.SCREEN.getPixel(30, 20));
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.flash1).getPixel(0, 0),
                BitmapSurface.SCREEN.getPixel(0, 0));
    }

    /** EditItemView on a dense screen keeps a size given in px; made in code it takes text. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void editItemKeepsPixelSizeAndWorksMadeInCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditItemView sized = new EditItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.editTextSize, "18px").build());
        // On xhdpi a dp size would be doubled, but a size given in px must stay at 18.
        assertEquals(18f, ((EditText) sized.findViewById(R.id.editInput)).getTextSize(), 0f);
        // The one-argument constructor passes no attributes; setText and getText still round-trip
        // the number.
        EditItemView plain = new EditItemView(activity);
        plain.setText("13800000000");
        assertEquals("13800000000", plain.getText());
    }
}
