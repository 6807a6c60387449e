/*
 * Shows the user's cloud videos in a RecyclerView and drives their selection, sharing, playback,
 * download and deletion. Each row is bound from cloudList. In check state a checkbox replaces the
 * share button, and selectedMap records which positions are ticked; selectCount and selectAll are
 * kept in step by row taps and by selectedAll. deleteSelect splits the list into kept and chosen
 * rows, sends one delete request for the chosen file ids through deleteCloudVideo, and shows the
 * kept rows at once. Playback looks for a local video with the same title and, if none exists,
 * offers a download; its DownLoadTask receives downHandler, whose messages drive a progress
 * dialog.
 */
package com.cyvator.yiweike.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.google.gson.Gson;
import com.wbtech.ums.UmsAgent;
import com.cyvator.yiweike.Bean.CloudBean;
import com.cyvator.yiweike.R;
import com.cyvator.yiweike.base.DeletedColudVideo;
import com.cyvator.yiweike.dialog.DeleteItemDialog;
import com.cyvator.yiweike.fragment.LocalNewFragment;
import com.cyvator.yiweike.gloable.App;
import com.cyvator.yiweike.manager.LocalCloudManager;
import com.cyvator.yiweike.service.DownLoadTask;
import com.cyvator.yiweike.ui.activity.ShareVideoDialog;
import com.cyvator.yiweike.ui.activity.VideoPlayer;
import com.cyvator.yiweike.utils.NetworkUtil;
import com.cyvator.yiweike.utils.TimestampUtil;
import com.cyvator.yiweike.utils.ToastUtil;
import com.cyvator.yiweike.utils.UploadDialogUtil;
import com.cyvator.yiweike.video.Video;
import com.cyvator.yiweike.widght.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class CloudNewVideoAdapter extends RecyclerView.Adapter<CloudNewVideoAdapter.MyViewHolder> {

    /**
     * Rows in display order. deleteSelect replaces this list wholesale and a failed delete
     * restores the earlier one, so other code should not keep a long-lived reference to it.
     */
    private List<CloudBean> cloudList;
    private Context context;
    private boolean isChcekState;
    private boolean selectAll;//是否全选
    /**
     * Number of ticked rows, held between 0 and cloudList.size() by row taps. It is reset to zero
     * whenever the data, the check state or the selection is rebuilt.
     */
    private int selectCount;
    /**
     * Ticked state keyed by adapter position. It is filled with false for every index when check
     * state is entered, or when data arrives while in check state; deleteSelect reads one entry
     * per row.
     */
    Map<Integer, Boolean> selectedMap;
    private UploadDialogUtil dialogUtil;
    /**
     * Rebuilt by each deleteSelect call. deleteList holds the file ids of the chosen rows, and
     * deleteVideo pairs each of those ids with the row's position before pruning.
     */
    ArrayList<String> deleteList;
    ArrayList<DeletedColudVideo> deleteVideo;
    /**
     * Holds whichever confirm dialog is open. The mobile-network warning replaces the first dialog
     * in this field, so each dialog's buttons dismiss the one currently stored.
     */
    private DeleteItemDialog isDownloadDialog;
    public CloudNewVideoAdapter(Context context) {
        this.cloudList = new ArrayList<>();
        selectedMap = new HashMap<>();
        this.context = context;
        dialogUtil = new UploadDialogUtil(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cloud_video, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (isChcekState) {//是否是删除状态
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.shareCloudIv.setVisibility(View.INVISIBLE);
            if (selectedMap != null) {
                // Shows the stored tick for this position; this expects an entry to exist in
                // selectedMap.
                holder.checkBox.setChecked(selectedMap.get(position));
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.shareCloudIv.setVisibility(View.VISIBLE);
        }
        holder.title.setText(cloudList.get(position).getVideoName());
        holder.day_time.setText(TimestampUtil.getStrCTime(cloudList.get(position).getCreateTime()));
        if (cloudList.size() > 0) {
            Glide.with(context).load(cloudList.get(position).getVideoImage())
                    .placeholder(R.mipmap.default_pic).crossFade().into(holder.video_img);
        }
        //条目上的分享按钮点击事件
        holder.shareCloudIv.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       // Opens the share screen with this row's file id,
                                                       // image and name, passing false for both isShow and
                                                       // isPlayer.
                                                       Intent intent = new Intent(context, ShareVideoDialog.class);
                                                       intent.putExtra("fileId", cloudList.get(position).getFiledId());
                                                       intent.putExtra("image", cloudList.get(position).getVideoImage());
                                                       intent.putExtra("videoName", cloudList.get(position).getVideoName());
                                                       intent.putExtra("isShow", false);
                                                       intent.putExtra("isPlayer",false);
                                                       context.startActivity(intent);
                                                       //统计视频分享次数
                                                       StatService.onEvent(context,"shareCount","cloudList",1);
                                                       UmsAgent.onEvent(context,"shareCount");
                                                   }
                                               }

        );
        // The listeners keep the position given at bind time and use it for every later tap on
        // this row.
        holder.video_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In check state a tap toggles the row's tick; outside it, the tap tries to play
                // the video.
                if (getIsChcekState()) {
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                        selectedMap.put(position, false);
                        // Unticking lowers the count and clears selectAll, and the guard keeps the
                        // count from going below zero.
                        if (selectCount > 0) {
                            selectCount--;
                            selectAll = false;
                        }
                    } else {
                        holder.checkBox.setChecked(true);
                        selectedMap.put(position, true);
                        // selectCount is not raised past the list size, and selectAll is set once
                        // every row is counted.
                        if (selectCount < cloudList.size()) {
                            selectCount++;
                        }
                        selectAll = selectCount >= cloudList.size();
                    }
                } else {//跳转播放页面
                    Intent intent = new Intent(context, VideoPlayer.class);
                    intent.putExtra("title", cloudList.get(position).getVideoName());
                    // The titles of the local videos held by LocalNewFragment are collected so
                    // this cloud row can be matched to a local file by name.
                    List<Video> list = LocalNewFragment.listVideos;
                    List<String> strList = new ArrayList<>();
                    String fileName = cloudList.get(position).getVideoName();
                    for (int i = 0; i < list.size(); i++) {
                        strList.add(list.get(i).getTitle());
                    }
                    //如果存有该视频,允许播放
                    if (strList.contains(fileName)) {
                        //根据视频名称,确定路径Uri
                        for (int i = 0; i < strList.size(); i++) {
                            // The first local video whose title equals the cloud name supplies the
                            // path to play. The row's file id is passed with it, together with
                            // isCloud true.
                            if (strList.get(i).equals(fileName)) {
                                intent.putExtra("Uri", list.get(i).getPath());
                                //传进简介图片路径
                                intent.putExtra("imageUrl", cloudList.get(position).getVideoImage());
                                intent.putExtra("isCloud", true);
                                intent.putExtra("fileId", cloudList.get(position).getFiledId());
                                context.startActivity(intent);
                                break;
                            }
                        }
                    } else { //如果没有,是否下载?点否,则直接退出,点击是,则下载

                        //先Dialog
                        isDownloadDialog = new DeleteItemDialog.Builder(context)
                                .setText("本地无该视频文件，是否下载播放？")
                                .setCancelBtn("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isDownloadDialog.dismiss();
                                    }
                                }).setOkBtn("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isDownloadDialog.dismiss();
                                        //统计下载视频点击率
                                    StatService.onEvent(context,"downloadClicks","downloadClicks",1);
                                        UmsAgent.onEvent(context,"downloadClicks");
                                        //获取当前网络状态
                                        int netState = NetworkUtil.getNetworkClass(context);

                                        // Per the comments below, -101 means wifi and -1 means no
                                        // network. Any other value is treated as mobile data: the
                                        // download starts at once when App.allow_play is set, and
                                        // otherwise a second dialog asks first.
                                        switch (netState) {
                                            //为wifi
                                            case -101:
                                                download(position);
                                                break;
                                            //无网络
                                            case -1:
                                                ToastUtil.showToast(context,"当网络状态差，请检查网络",Toast.LENGTH_SHORT);
                                                return;
                                            default:
                                                if (App.allow_play) {
                                                    download(position);
                                                } else {
                                                    //移动网络流量提示
                                                    isDownloadDialog = new DeleteItemDialog.Builder(context)
                                                            .setText("正在使用2G/3G/4G网络，继续播放会产生超额流量费！")
                                                            .setCancelBtn("取消", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    isDownloadDialog.dismiss();
                                                                }
                                                            }).setOkBtn("继续下载", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    isDownloadDialog.dismiss();
                                                                    download(position);
                                                                }
                                                            }).show();

                                                }
                                                break;

                                        }

                                    }
                                }).show();
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return cloudList.size();
    }

    /**
     * 获取当前数据源
     *
     * @return
     */
    public List<CloudBean> getData() {
        return cloudList;
    }

    /**
     * 添加数据源
     *
     * @param listVideos
     * @param b 是否先清空
     */
    public void addDatas(List<CloudBean> listVideos, boolean b) {
        // b true replaces the rows and false appends to them. Example: with 5 rows, adding 3 with
        // b false gives 8 rows; in check state selectedMap then holds false at positions 0 to 7
        // and both counters are reset.
        if (b) {
            cloudList.clear();
        }

        // A null or empty list leaves selectedMap and the counters unchanged but still refreshes
        // the view.
        if (listVideos != null && listVideos.size() > 0) {
            cloudList.addAll(listVideos);
            selectedMap = new HashMap<>();
            if (isChcekState) {
                for (int i = 0; i < cloudList.size(); i++) {
                    selectedMap.put(i, false);
                }
            }
            selectAll = false;
            selectCount = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * 设置成删除状态
     *
     * @param isDelete
     */
    public void setIsDelete(boolean isDelete) {
        isChcekState = isDelete;
        // Entering check state clears every tick. Leaving it keeps the map but zeroes the
        // counters, and onBindViewHolder ignores the map outside check state.
        if (isDelete) {
            for (int i = 0; i < cloudList.size(); i++) {
                selectedMap.put(i, false);
            }
        } else {
            selectAll = false;
            selectCount = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * 全选
     */
    public void selectedAll() {
        // Works as a toggle. When not every row is selected, it ticks every row and sets the count
        // to the list size; otherwise it unticks every row and zeroes the count. Example: 4 rows
        // with selectAll false give 4 ticks, a count of 4 and selectAll true.
        for (int i = 0; i < cloudList.size(); i++) {
            selectedMap.put(i, !selectAll);
        }
        if (!selectAll) {
            selectCount = cloudList.size();
        } else {
            selectCount = 0;
        }
        selectAll = !selectAll;
        notifyDataSetChanged();
    }

    /**
     * 删除所选
     */
    public void deleteSelect() {
        deleteList =new ArrayList<>();
        deleteVideo =new ArrayList<>();
        // The waiting dialog stays up until deleteCloudVideo's response or failure callback
        // dismisses it.
        dialogUtil.showSizeDialog();
        dialogUtil.setMessage("删除云视频中，请稍等...");
        ArrayList<CloudBean> newList = new ArrayList<>();
        Map<Integer, Boolean> map = new HashMap<>();
        // Example: rows A, B, C, D with B and D ticked give newList [A, C] keyed 0 and 1,
        // deleteList with the ids of B and D, and deleteVideo pairs (B, 1) and (D, 3).
        for (int i = 0; i < cloudList.size(); i++) {
            // Expects selectedMap to hold an entry for every index, as set up by setIsDelete(true)
            // or by addDatas in check state; get returns null for a missing key, and unboxing that
            // null throws.
            if (!selectedMap.get(i)) {
                map.put(newList.size(), false);
                newList.add(cloudList.get(i));
            }else {//选中的视频
                deleteList.add(cloudList.get(i).getFiledId());
                DeletedColudVideo cloud =new DeletedColudVideo(cloudList.get(i).getFiledId(),i);
                deleteVideo.add(cloud);
            }
        }
        // The request is sent before the list is pruned, and rows are removed from view at once;
        // a request that fails puts them back.
        deleteCloudVideo(deleteList);
        // The new list keeps only unselected rows; map is keyed by their new positions.
        cloudList = newList;
        selectedMap = map;
        selectCount = 0;
        selectAll = false;
        notifyDataSetChanged();
    }

    public int getSelectCount() {
        return selectCount;
    }

    public boolean getIsChcekState() {
        return isChcekState;
    }

    /**
     * Looks up each row's views once per holder, so binding does not search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView video_time;
        public ImageView video_img;
        public TextView title;
        public TextView day_time;
        public CheckBox checkBox;
        public LinearLayout shareCloudIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            video_img = (ImageView) itemView.findViewById(R.id.video_img);
            title = (TextView) itemView.findViewById(R.id.video_title);
            day_time = (TextView) itemView.findViewById(R.id.day_time);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            shareCloudIv = (LinearLayout) itemView.findViewById(R.id.share_cloud_iv);
        }
    }

    /**
     * 下载dialog
     */
    protected ProgressDialog progressDialog = null;

    /**
     * 下载Handler
     */
    private Handler downHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 opens the progress dialog, 2 closes it and counts a success, and 3 shows a
            // failure toast, counts the failure and closes the dialog; any other code does
            // nothing.
            switch (msg.what) {
                case 1:
                    showProgressDialog();
                    // This runs after showProgressDialog, which makes the dialog non-cancelable,
                    // so this call takes effect and lets the user cancel while the address is
                    // being fetched.
                    progressDialog.setCancelable(true);
                    progressDialog.setContent("正在获取视频地址");
                    break;
                case 2:
                    closeProgressDialog();
                    //统计下载成功率
                    StatService.onEvent(context,"downloadSuccess","downloadSuccess",1);
                    UmsAgent.onEvent(context,"downloadSuccess");
                    break;
                case 3:
                    ToastUtil.showToast(context, "下载失败,请检查网络！", Toast.LENGTH_SHORT);
                    StatService.onEvent(context,"downloadFailed","downloadFailed",1);
                    UmsAgent.onEvent(context,"downloadFailed");
                    closeProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    protected void showProgressDialog() {
        // An existing dialog is dismissed and shown again rather than recreated, so one instance
        // serves every download.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
        }
        progressDialog.setCancelable(false);
    }

    protected void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void deleteBy(ArrayList<String> lists) {
        // Sends one delete request per file id, wrapping each id in a one-element JSON array, and
        // merges the responses with flatMap. Results, errors and completion are only logged.
        Observable.from(lists).flatMap(new Func1<String, Observable<ResponseBody>>() {
            @Override
            public Observable<ResponseBody> call(String s) {
                Gson gson = new Gson();
                ArrayList<String> item = new ArrayList<>();
                item.add(s);
                String file = gson.toJson(item);
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", App.user_id);
                map.put("fileId", file);
                return App.retrofitService.getApiWork().deleteCloudVideos(map);
            }
        }).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody o) {
                Log.i("fesfdsf", o.toString());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.i("fesfdsf", throwable.toString());
            }
        }, new Action0() {
            @Override
            public void call() {
                Log.i("fesfdsf", "complete");
            }
        });
    }

    /**
     * Calls deleteVideo for each entry in list order. Each call enqueues its own request, so the
     * responses can arrive in any order.
     */
    public void deleteBySquese( ArrayList<DeletedColudVideo> list) {


        Observable deleteObservable =Observable.from(list);
        deleteObservable.subscribe(new Action1<DeletedColudVideo>() {
            @Override
            public void call(DeletedColudVideo o) {
                deleteVideo(o);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.i("","");
            }
        }, new Action0() {
            @Override
            public void call() {

            }
        });


    }

    /**
     * 删除一个视频
     * @param cloudVideo
     */

    public void deleteVideo(final DeletedColudVideo cloudVideo){

        // The single id is sent as a one-element JSON array, the same format deleteCloudVideo uses
        // for many ids.
        final ArrayList<String> listdf = new ArrayList<>();
        listdf.add(cloudVideo.getFiled());
        Gson gson = new Gson();
        final String file = gson.toJson(listdf);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", App.user_id);
        map.put("fileId", file);

        Call<Object> call = App.retrofitService.getApiWork().deleteCloudVideo(map);
        call.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Object body = response.body();
                int code = response.code();
                if (code == 200) {//删除实现
                    Log.i("","删除Item成功");
                    // Removes the row at the position stored in cloudVideo, which is its index in
                    // the list when the entry was built.
                    notifyItemRemoved(cloudVideo.getPosition());
                    //删除数据库
                    for (String fileId : listdf) {
                        LocalCloudManager.getInstance(context).delete(fileId);
                    }
                    ToastUtil.showToast(context,"删除成功",Toast.LENGTH_SHORT);

                }else {
                    Log.i("","删除失败");
                }
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.i("","删除失败");
            }
        });

    }

    /**
     * 删除云视频
     *
     * @param list
     */
    public void deleteCloudVideo(final ArrayList<String> list) {

        //待删除的云视频保存
        final List<CloudBean> shown = cloudList;
        // deleteSelect calls this method before it reassigns cloudList, so shown still holds every
        // row, the chosen ones included.
        Gson gson = new Gson();
        // All the ids go in one request as a JSON array string under fileId, alongside the current
        // user id.
        final String file = gson.toJson(list);
        //Map集合封装传参
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", App.user_id);
        map.put("fileId", file);

        Call<Object> call = App.retrofitService.getApiWork().deleteCloudVideo(map);
        call.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dialogUtil.dismiss();
                Object body = response.body();
                int code = response.code();
                // Only status 200 removes the ids from the local cloud records. Any other status
                // shows a failure toast and leaves the displayed list as pruned.
                if (code == 200) {//删除实现
                    //删除数据库
                    for (String fileId : list) {
                        LocalCloudManager.getInstance(context).delete(fileId);
                    }
                    ToastUtil.showToast(context,"删除成功",Toast.LENGTH_SHORT);
                }else {
                    ToastUtil.showToast(context,"删除失败",Toast.LENGTH_SHORT);
                }
                //通知视频管理列表刷新
                Intent updateIntent = new Intent();
                updateIntent.setAction("com.cyvator.yiweike.action_update_video");
                context.sendBroadcast(updateIntent);
                //统计删除次数
                StatService.onEvent(context,"cloudDeletedVideos","CloudDelete",list.size());
                UmsAgent.onEvent(context,"cloudDeletedVideos");

            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                dialogUtil.dismiss();
                ToastUtil.showToast(context,"删除失败",Toast.LENGTH_SHORT);
                //恢复删除前的列表
                cloudList = shown;
                // Reapplying the current check state refreshes the view; in check state it also
                // marks every restored row as unticked.
                setIsDelete(isChcekState);
            }
        });
    }

    /**
     * 下载视频
     *
     * @param position
     */
    void download(int position) {
        // The task receives this row's bean and downHandler, the handler whose messages drive the
        // progress dialog.
        DownLoadTask downLoadTask = new DownLoadTask(context, cloudList.get(position), downHandler);
        downLoadTask.execute();

    }

}
