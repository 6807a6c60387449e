/*
 * Backs a RecyclerView of locally recorded videos in which adapter position 0 is a fixed tile that
 * opens the recording screen, and each later position p shows listVideos[p - 1]. Tapping a video
 * row's image plays it, or toggles its selection while edit mode is on. The row's side button
 * shares the video or uploads it. Edit mode, the per-index selectedMap, selectCount and selectAll
 * are shared state that setCheckedFlag, selectedAll and the image tap handler keep in step, and
 * the delete methods and addDatas rebuild the map whenever the list changes. upload() starts a
 * QCloudTask only when QCloudTask.getqCloudTask() returns null, and outcomes come back through the
 * adapter's Handler, which drives the progress dialog and toasts.
 */
package com.cyvator.yiweike.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.dialog.DeleteItemDialog;
import com.cyvator.yiweike.fragment.LocalNewFragment;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalCloudManager;
import com.cyvator.yiweike.manager.LocalVideoManager;
import com.cyvator.yiweike.service.QCloudTask;
import com.cyvator.yiweike.ui.activity.NewRecordVedioActivity;
import com.cyvator.yiweike.ui.activity.ShareVideoDialog;
import com.cyvator.yiweike.ui.activity.VideoPlayer;
import com.cyvator.yiweike.ui.activity.YiTiKuRegister;
import com.cyvator.yiweike.utils.NetworkUtil;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.utils.UploadDialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalVideoListAdapter extends RecyclerView.Adapter<LocalVideoListAdapter.MyViewHolder> {
    private Context context;
    private List<Video> listVideos;
    /**
     * Edit mode: when true, rows show a checkbox instead of the ll_sb button, and image taps
     * toggle selection instead of playing.
     */
    private boolean checkedFlag = false;
    /**
     * True once every video is selected; selectedAll() reads it to decide whether to select
     * everything or clear everything.
     */
    private boolean selectAll = false;
    /**
     * Number of checked videos, kept between 0 and listVideos.size() by the image tap handler and
     * reset to 0 whenever the selection is rebuilt.
     */
    private int selectCount;
    /**
     * Upload progress dialog, shown and dismissed only from the handler's message cases.
     */
    private UploadDialogUtil m_pDialog;

    LocalVideoManager manager;
    /**
     * Selection keyed by list index (adapter position minus 1), not adapter position. In edit
     * mode, onBindViewHolder unboxes an entry for each bound index, and setCheckedFlag(true),
     * addDatas and the delete methods fill one entry per index.
     */
    Map<Integer, Boolean> selectedMap;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private DeleteItemDialog isDownloadDialog;

    public LocalVideoListAdapter(Context context, List<Video> list) {
        this.context = context;
        this.listVideos = list;
        m_pDialog = new UploadDialogUtil(context);
        selectedMap = new HashMap<>();
        manager = LocalVideoManager.getInstance(context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position, the create tile included, uses the same item layout. getItemViewType is
        // not overridden, so viewType is ignored and onBindViewHolder switches the row kind by
        // view visibility.
        View view = LayoutInflater.from(context).inflate(R.layout.item_vedio, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position 0 is the create tile: only ll_add shows, and each video view is hidden so a
        // recycled holder keeps no video content.
        if (position == 0) {
            holder.ll_add.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.img.setVisibility(View.INVISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.time.setVisibility(View.INVISIBLE);
            holder.day_time.setVisibility(View.INVISIBLE);
            holder.ll_sb.setVisibility(View.INVISIBLE);
            holder.cloudIv.setVisibility(View.INVISIBLE);
        } else if (position >= 1) {
            // The tags store the list index so click listeners can recover which video a view
            // belongs to.
            if (checkedFlag) {
                holder.ll_sb.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.card_home_content.setTag(position - 1);
                holder.checkBox.setChecked(selectedMap.get(position - 1));
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.ll_sb.setVisibility(View.VISIBLE);
                holder.ll_sb.setTag(position - 1);
            }
            final Video video = listVideos.get(position - 1);
            holder.ll_add.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            holder.day_time.setVisibility(View.VISIBLE);

            // 显示已上传图片
            if (App.isLogin) {
                // The cloud badge appears only for videos marked isCloud while a user is logged
                // in.
                holder.cloudIv.setVisibility(video.isCloud ? View.VISIBLE : View.GONE);
            } else {
                holder.cloudIv.setVisibility(View.GONE);
            }

            holder.day_time.setText(video.getDayTime());
            holder.title.setText(video.getTitle());
            // Duration is stored in milliseconds; 125000 ms becomes 125 s, shown as "2 : 5" with
            // no zero padding.
            long duration = video.getDuration() / 1000L;
            long minute = duration / 60;
            long second = duration % 60;
            holder.time.setText(minute + " : " + second);
            String url;
            if (video.getThumbPath() != null && video.getThumbPath().contains("http")) {
                url = video.getThumbPath();
            } else {
                url = "file://" + video.getThumbPath();
            }
            Glide.with(context)
                    .load(url)
                    .placeholder(R.mipmap.default_pic).crossFade()
                    .into(holder.img);
            // The side button shares videos already in the cloud and otherwise tries to upload
            // them, reading the list index from the tag set above.
            holder.ll_sb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the local video id to its cloud file id, which the share screen
                    // receives as "fileId".
                    String file_id = LocalCloudManager.getInstance(context).getFileId( listVideos.get(Integer.parseInt(v.getTag().toString())).getId());
                    if (listVideos.get(Integer.parseInt(v.getTag().toString())).isCloud) {
                        Intent intent = new Intent(context, ShareVideoDialog.class);
                        intent.putExtra("fileId", file_id);
                        intent.putExtra("image", listVideos.get(Integer.parseInt(v.getTag().toString())).getPath());
                        intent.putExtra("videoName", listVideos.get(Integer.parseInt(v.getTag().toString())).getTitle());
                        intent.putExtra("isShow", false);
                        intent.putExtra("isPlayer", false);
                        context.startActivity(intent);
                        StatService.onEvent(context, "shareCount", "localList", 1);
                    } else {
                        // The network class chooses the path: -101 uploads at once, -1 only shows
                        // a poor-network toast, and any other value requires a logged-in user and,
                        // unless App.allow_play is set, a confirmation dialog before uploading.
                        final int type = NetworkUtil.getNetworkClass(context);
                        // This is the list index, not the adapter position, which is what upload()
                        // expects.
                        final int position = Integer.parseInt(v.getTag().toString());
                        switch (type) {
                            case -101:
                                upload(position);
                                break;
                            case -1:
                                ToastUtil.showToast(context, "当网络状态差，请检查网络", Toast.LENGTH_SHORT);
                                break;
                            default:
                                // A null or empty user id sends the user to registration instead
                                // of uploading.
                                if (App.user_id == null || "".equals(App.user_id)) {
                                    Intent intent = new Intent(context, YiTiKuRegister.class);
                                    context.startActivity(intent);
                                } else {
                                    if (!App.allow_play) {
                                        isDownloadDialog = new DeleteItemDialog.Builder(context)
                                                .setText("正在使用2G/3G/4G网络，是否继续上传？")
                                                .setCancelBtn("取消", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        isDownloadDialog.dismiss();
                                                    }
                                                }).setOkBtn("继续上传", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        isDownloadDialog.dismiss();
                                                        upload(position);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        upload(position);
                                    }
                                }
                                break;

                        }
                    }

                }
            });
        }

        // Only the create tile gets this card listener; a recycled holder bound to a video row
        // has it removed.
        if (position == 0) {
            holder.card_home_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCheckedFlag()) {
                        ToastUtil.showToast(context, "当前处于编辑状态，不可以点击创建微课", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent(context, NewRecordVedioActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            holder.card_home_content.setOnClickListener(null);
        }
        // The image tap is the main row action: on the create tile it opens recording, and on a
        // video row it toggles selection in edit mode or opens the player otherwise.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {

                    if (getCheckedFlag()) {
                        ToastUtil.showToast(context, "当前处于编辑状态，不可以点击创建微课", Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent(context, NewRecordVedioActivity.class);
                        context.startActivity(intent);
                        StatService.onEvent(context, "createVideo", "createVideo", 1);
                    }
                } else {
                    if (getCheckedFlag()) {
                        // The checkbox, selectedMap and selectCount change together. With 3 videos
                        // and 2 selected, checking the third makes selectCount 3, which reaches
                        // the list size and sets selectAll; unchecking any video clears selectAll.
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(false);
                            selectedMap.put(position - 1, false);
                            if (selectCount > 0) {
                                selectCount--;
                                selectAll = false;
                            }
                        } else {
                            holder.checkBox.setChecked(true);
                            selectedMap.put(position - 1, true);
                            if (selectCount < listVideos.size()) {
                                selectCount++;
                                if (selectCount >= listVideos.size()) {
                                    selectAll = true;
                                }
                            }
                        }
                    } else {

                        // Opens the player with the whole Video as a serializable extra, plus its
                        // path, title, thumbnail and cloud flag as separate extras.
                        Intent intent = new Intent(context, VideoPlayer.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("Type", 1);
                        bundle.putSerializable("Vedio", listVideos.get(position - 1));
                        intent.putExtras(bundle);
                        intent.putExtra("Uri", listVideos.get(position - 1).getPath());
                        intent.putExtra("title", listVideos.get(position - 1).getTitle());
                        intent.putExtra("imageUrl", listVideos.get(position - 1).getThumbPath());
                        intent.putExtra("isCloud", listVideos.get(position - 1).isCloud);
                        // fileId stays empty for local-only videos, so the player receives the
                        // extra in both cases.
                        String fileId = "";
                        if (listVideos.get(position - 1).isCloud) {
                            fileId = LocalCloudManager.getInstance(context).getFileId(listVideos.get(position - 1).getId());
                            intent.putExtra("fileId", fileId);
                        }
                        intent.putExtra("fileId", fileId);
                        // Duration goes in seconds here. position is the adapter position, one
                        // more than the list index.
                        intent.putExtra("duration", listVideos.get(position - 1).getDuration() / 1000L);
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the create tile, so an empty list still shows one item.
        return listVideos.size() + 1;
    }


    /**
     * Holds the views for both row kinds; onBindViewHolder decides which of them are visible.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView time;
        public TextView day_time;
        public CheckBox checkBox;
        ImageView cloudIv;
        public LinearLayout ll_add, ll_sb;
        public CardView card_home_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.video_img);
            title = (TextView) itemView.findViewById(R.id.video_title);
            time = (TextView) itemView.findViewById(R.id.video_time);
            day_time = (TextView) itemView.findViewById(R.id.day_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.select_iv);
            cloudIv = (ImageView) itemView.findViewById(R.id.cloud_icon_iv);
            ll_add = (LinearLayout) itemView.findViewById(R.id.ll_add);
            ll_sb = (LinearLayout) itemView.findViewById(R.id.ll_sb);
            card_home_content = (CardView) itemView.findViewById(R.id.card_home_content);

        }
    }

    /**
     * Entering edit mode marks every index unselected but leaves the counters as they are; leaving
     * it clears the counters but not the map. notifyDataSetChanged rebinds every row so each one
     * swaps between its checkbox and its side button.
     */
    public void setCheckedFlag(boolean b) {
        this.checkedFlag = b;
        if (b) {
            for (int i = 0; i < listVideos.size(); i++) {
                selectedMap.put(i, false);
            }
        } else {
            selectAll = false;
            selectCount = 0;
        }

        notifyDataSetChanged();
    }

    /**
     * Toggles between selecting everything and nothing. With 4 videos and selectAll false, all
     * four indices become true, selectCount becomes 4 and selectAll flips to true; a second call
     * clears them all.
     */
    public void selectedAll() {
        for (int i = 0; i < listVideos.size(); i++) {
            selectedMap.put(i, !selectAll);
        }
        if (!selectAll) {
            selectCount = listVideos.size();
        } else {
            selectCount = 0;
        }
        selectAll = !selectAll;
        notifyDataSetChanged();
    }

    /**
     * Removes each selected video's video file and thumbnail file from disk and drops its record
     * through LocalVideoManager, while unselected videos are copied into a new list.
     */
    public void deleteSelect() {
        ArrayList<Video> newList = new ArrayList<>();
        Map<Integer, Boolean> map = new HashMap<>();
        for (int i = 0; i < listVideos.size(); i++) {
            map.put(i, false);
            if (!selectedMap.get(i)) {
                newList.add(listVideos.get(i));
            } else {
                deleteFile(listVideos.get(i).getPath());
                // thumbPath is the full path the save dialogs write (null when none was saved).
                deleteFile(String.valueOf(listVideos.get(i).getThumbPath()));
                manager.delete(listVideos.get(i).getId() + "");
                StatService.onEvent(context, "localDeletedVideos", "localDelete", 1);
            }
        }
        // Swaps in the new list object and also assigns it to LocalNewFragment.listVideos, so both
        // refer to the same remaining items.
        this.listVideos = newList;
        LocalNewFragment.listVideos = listVideos;
        // The new map holds false for every old index, so it also covers the shorter new list.
        selectedMap = map;
        selectCount = 0;
        selectAll = false;
        notifyDataSetChanged();
    }

    /**
     * Removes the selected videos from memory only; no files or records are touched. Each removal
     * is notified at its adapter position after the removals before it.
     */
    public void deleteSelected() {
        ArrayList<Video> deleteItems = new ArrayList<>();
        Map<Integer, Boolean> map = new HashMap<>();
        for (int i = 0; i < listVideos.size(); i++) {
            map.put(i, false);

            if (selectedMap.get(i)) {
                deleteItems.add(listVideos.get(i));
                // Worked example: selecting indices 1 and 3 gives removals at adapter position 2
                // and then at 3 + 1 - 1 = 3, because the first removal shifted the later rows up
                // by one.
                notifyItemRemoved(i + 1 - (deleteItems.size() - 1));
            }
        }
        if (deleteItems.size() > 0) {
            // removeAll runs after the loop so the indices read from listVideos stay fixed during
            // iteration.
            listVideos.removeAll(deleteItems);
        }
        selectedMap = map;
        selectCount = 0;
        selectAll = false;
    }


    public boolean getCheckedFlag() {
        return checkedFlag;
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * Null or empty input is ignored and leaves the current list and selection untouched.
     * Otherwise the existing list object is refilled in place rather than replaced, and the
     * selection is rebuilt with one false entry per new item.
     */
    public void addDatas(List<Video> listVideos) {
        if (listVideos != null && listVideos.size() > 0) {
            this.listVideos.clear();
            this.listVideos.addAll(listVideos);
            selectedMap = new HashMap<>();
            for (int i = 0; i < listVideos.size(); i++) {
                selectedMap.put(i, false);
            }

            selectAll = false;
            selectCount = 0;
            notifyDataSetChanged();
        }
    }


    /**
     * Returns true only when the path names an existing regular file and the delete succeeds;
     * missing paths and directories return false and are left unchanged.
     */
    public boolean deleteFile(String filePath) {
        boolean res = false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            res = file.delete();
        }
        return res;
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * adapter, and upload() hands it to QCloudTask.init. Code 2 shows the progress dialog unless
     * it is already showing. Codes 3 and 4 dismiss the dialog with a toast and record the
     * uploadSuccess or uploadFailed statistic, and code 5 opens registration.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (!m_pDialog.isShow()) {
                        m_pDialog.showSizeDialog();
                    }
                    break;

                case 3:
                    ToastUtil.showToast(context, "\u4e0a\u4f20\u5b8c\u6210", Toast.LENGTH_SHORT);
                    m_pDialog.dismiss();
                    StatService.onEvent(context, "uploadSuccess", "uploadSuccess", 1);
                    break;

                case 4:
                    ToastUtil.showToast(context, "\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT);
                    m_pDialog.dismiss();
                    StatService.onEvent(context, "uploadFailed", "uploadFailed", 1);
                    break;
                case 5:
                    Intent intent = new Intent(context, YiTiKuRegister.class);
                    context.startActivity(intent);
                    break;
            }
        }
    };


    /**
     * position is a list index. A new task is initialised with that video and started only when
     * QCloudTask.getqCloudTask() is null; otherwise a toast says a video is already uploading in
     * the background.
     */
    void upload(int position) {
        //判断后台有没有在执行的上传任务
        if (QCloudTask.getqCloudTask() == null) {
            QCloudTask qCloudTasksf = QCloudTask.getInstance();
            qCloudTasksf.init(listVideos.get(position), context, handler, false);
            qCloudTasksf.execute("start");
        } else {
            ToastUtil.showToast(context, "已有视频在后台上传中，请稍后", Toast.LENGTH_LONG);
        }
    }
}
