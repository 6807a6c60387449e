/*
 * Binds a list of Video records to list rows. Each row shows the video's date, title, a
 * minutes-and-seconds duration and a thumbnail read from its stored thumbnail file. Rows are
 * recycled through a ViewHolder kept in the row's tag. One share popup is built in the constructor
 * and shared by every row: each row's share icon shows it at the bottom of the view found by
 * mainRId in the activity, and tapping any option in the popup closes it.
 */
package com.cyvator.yiweike.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cyvator.yiweike.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class SearchListViewAdapter extends BaseAdapter {

    Activity context;
    private LayoutInflater mLayoutInflater;
    List<Video> listVideos;

    public PopupWindow sharePop;
    private View shareView;
    Map<Integer, Boolean>  selectedMap;
    private int mainRId;

    /**
     * The fields local_postion, imageChage, platform and selectedMap are not read.
     */
    int local_postion = 0;
    boolean imageChage = false;

    SHARE_MEDIA platform=null;

    /**
     * The context must be assigned before initShareView runs, because building the popup inflates
     * its layout through the activity.
     */
    public SearchListViewAdapter(Activity context, List<Video> listVideos, int mainRId) {
        super();
        this.mLayoutInflater = LayoutInflater.from(context);
        this.listVideos = listVideos;
        this.context = context;
        this.mainRId=mainRId;
        initShareView();
    }

    @Override
    public int getCount() {
        // listVideos must not be null; the adapter reads the caller's list directly, so the row
        // count follows whatever that list holds.
        return listVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return listVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated only when the list has no recycled view to offer; otherwise the
        // views cached in the tag are reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.video_list_view,
                    null);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.video_img);
            holder.img1 = (ImageView) convertView
                    .findViewById(R.id.bofang);
            holder.img2 = (ImageView) convertView
                    .findViewById(R.id.video_img1);
            holder.title = (TextView) convertView
                    .findViewById(R.id.video_title);
            holder.time = (TextView) convertView
                    .findViewById(R.id.video_time);
            holder.day_time = (TextView) convertView
                    .findViewById(R.id.day_time);
            holder.re_3 = (RelativeLayout) convertView
                    .findViewById(R.id.re_3);
            holder.shareIv = (ImageView) convertView
                    .findViewById(R.id.share_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind rather than only at inflation, so a recycled row always
        // ends in the same state.
        holder.img2.setVisibility(View.GONE);
        holder.time.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
        holder.img.setVisibility(View.VISIBLE);
        holder.day_time.setVisibility(View.VISIBLE);
        holder.shareIv.setVisibility(View.VISIBLE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // dayTime is in seconds, so append "000" to get milliseconds
        String sd = sdf.format(new Date(Long.valueOf(listVideos.get(position).getDayTime() + "000")));
        holder.day_time.setText(sd);
        holder.title.setText(listVideos.get(position).getTitle());
        // Duration is in milliseconds: 125000 gives min 2 and sec 5, shown as "2 : 5" with no zero
        // padding.
        long min = listVideos.get(position).getDuration() / 1000 / 60;
        long sec = listVideos.get(position).getDuration() / 1000 % 60;
        holder.time.setText(min+" : "+sec);
        holder.img1.setVisibility(View.VISIBLE);
        // The thumbnail is decoded from disk on every bind; a null path or unreadable file yields
        // null, which clears the image left by a recycled row.
        Bitmap bitmap1=getLoacalBitmap(listVideos.get(position).getThumbPath());
        holder.img.setImageBitmap(bitmap1);

        // A new listener is attached on each bind, but all rows open the same popup.
        holder.shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mainRId must name a view in the activity's current layout, because the popup is
                // anchored to that view's window.
                sharePop.showAtLocation((View) context.findViewById(mainRId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        return convertView;
    }

    /**
     * Returns null when url is null or the file cannot be opened; decodeStream also gives null for
     * unreadable data. The stream is closed after decoding.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        if (url != null) {
            try (FileInputStream fis = new FileInputStream(url)) {
                bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    // 获取视频缩略图
    private Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // With no time argument, getFrameAtTime picks a representative frame of the video.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Release errors are caught separately so they cannot replace the bitmap already
            // obtained.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Holds the row's child views so that binding avoids repeated findViewById calls.
     */
    public final class ViewHolder {
        public ImageView img;
        public ImageView img1;
        public ImageView img2;
        public TextView title;
        public TextView time;
        public TextView day_time;
        public ImageView shareIv;
        public RelativeLayout re_3;
    }


    /**
     * The popup spans the full width, wraps its height, and closes on touches outside it.
     */
    private void initShareView() {
        shareView = context.getLayoutInflater().inflate(R.layout.share_pop_layout, null);
        sharePop = new PopupWindow(shareView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sharePop.setOutsideTouchable(true);

        TextView QQTv, QQZoneTv, wechatTv, friendsTv, cancelTv, sinalTv;

        QQTv = (TextView) shareView.findViewById(R.id.qq_tv);
        QQZoneTv = (TextView) shareView.findViewById(R.id.qqzone_tv);
        wechatTv = (TextView) shareView.findViewById(R.id.wechat_tv);
        friendsTv = (TextView) shareView.findViewById(R.id.friends_tv);
        cancelTv = (TextView) shareView.findViewById(R.id.cancel_tv);
        sinalTv = (TextView) shareView.findViewById(R.id.sina_tv);

        // All six options share one listener, which tells them apart by view id.
        QQTv.setOnClickListener(shareListener);
        QQZoneTv.setOnClickListener(shareListener);
        wechatTv.setOnClickListener(shareListener);
        friendsTv.setOnClickListener(shareListener);
        cancelTv.setOnClickListener(shareListener);
        sinalTv.setOnClickListener(shareListener);
    }

    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any option, cancel included, dismisses the popup if it is showing.
            if (sharePop.isShowing()) {
                sharePop.dismiss();
            }
            switch (view.getId()){

            }
        }
    };

}
