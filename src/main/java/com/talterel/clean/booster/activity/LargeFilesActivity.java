/*
 * Scans storage for large files while a scan line sweeps over an icon, then lists the files with
 * their count and total size and lets the user delete the checked ones. getFileInfosThread fills
 * fileInfos from the external storage directory and, when SdcardUtils returns a second path, from
 * that path too. It then posts what 1, or what 2 when storage is not mounted, to mHandler, which
 * stops the sweep and picks the visible panel. The delete button removes checked files at once and
 * keeps the rest in fileInfos_reserve. A "com.refresh.adpter" broadcast then shows that reserve,
 * and "com.refresh.deletesize" updates the delete button's size label.
 */
package com.talterel.clean.booster.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.adapter.FileInfoAdapter;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.dialog.DeleteDialog;
import com.talterel.clean.booster.model.FileInfo;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.FileUtils;
import com.talterel.clean.booster.utils.FormatUtils;
import com.talterel.clean.booster.utils.SdcardUtils;
import com.talterel.clean.booster.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

public class LargeFilesActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout ll_Scaning;
    ImageView scanning_Line;
    ImageView scanning_File;
    RelativeLayout rl_Large_Files;
    TextView files_Size;
    TextView size_Unit;
    TextView file_Count;
    ListView list_Large_Files;
    LinearLayout ll_File_Delete;
    TextView file_Delete_Size;
    LinearLayout ll_No_Large_Files;
    FileInfoAdapter fileInfoAdapter;
    ArrayList<FileInfo> fileInfos = new ArrayList<>();
    FileUtils fileUtils = null;
    /**
     * Holds the unchecked items from the latest delete click. It is cleared at the start of each
     * click and read by broadcastReceiver to rebuild the list.
     */
    ArrayList<FileInfo> fileInfos_reserve = new ArrayList<>();
    /** The endless scan-line sweep; cancelled when the scan ends or the screen closes. */
    ObjectAnimator objectAnimator;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both messages end the scan, and with it the sweep.
            if (objectAnimator != null) {
                objectAnimator.cancel();
            }
            // What 1 means the scan finished, with or without results; what 2 means external
            // storage was not mounted.
            switch (msg.what) {
                case 1:
                    if (fileInfos.size() > 0) {
                        ll_Scaning.setVisibility(View.GONE);
                        ll_No_Large_Files.setVisibility(View.GONE);
                        rl_Large_Files.setVisibility(View.VISIBLE);
                        fileInfoAdapter = new FileInfoAdapter(LargeFilesActivity.this, fileInfos);
                        list_Large_Files.setAdapter(fileInfoAdapter);
                        file_Count.setText(fileInfos.size() + " items");
                        setTotalFilesSize();
                    } else {
                        ll_Scaning.setVisibility(View.GONE);
                        ll_No_Large_Files.setVisibility(View.VISIBLE);
                        rl_Large_Files.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    ll_Scaning.setVisibility(View.GONE);
                    ll_No_Large_Files.setVisibility(View.VISIBLE);
                    rl_Large_Files.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces fileInfos with the items kept by the last delete click, resets the button label and
     * recomputes the total. If nothing was kept, the empty panel is shown instead.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fileInfos_reserve.size() == 0) {
                ll_Scaning.setVisibility(View.GONE);
                ll_No_Large_Files.setVisibility(View.VISIBLE);
                rl_Large_Files.setVisibility(View.GONE);
            } else {
                fileInfos.clear();
                fileInfos.addAll(fileInfos_reserve);
                file_Count.setText(fileInfos.size() + " items");
                file_Delete_Size.setText("DELETE");
                setTotalFilesSize();
                fileInfoAdapter = new FileInfoAdapter(LargeFilesActivity.this, fileInfos);
                list_Large_Files.setAdapter(fileInfoAdapter);
            }
        }
    };

    BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<FileInfo> list = new ArrayList<>();
            // Selection flags are read by index, so they must line up with fileInfos. With 3 items
            // where only item 1 is checked, list holds fileInfos.get(1) alone and the label shows
            // its formatted size.
            for (int i = 0; i < fileInfoAdapter.getIsSelected().size(); i++) {
                if (fileInfoAdapter.getIsSelected().get(i)) {
                    list.add(fileInfos.get(i));
                }
            }
            if (list.size() > 0) {
                String size = FormatUtils.formatBytesInByte(FileUtils.getFileSize(fileUtils.getAllFilesPath(list)));
                file_Delete_Size.setText("DELETE(" + size + ")");
            } else {
                file_Delete_Size.setText("DELETE");
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_files);
        // ll_Scaning and the other views are assigned only in initView, so initView must have run
        // by this point.
        ll_Scaning.setVisibility(View.VISIBLE);//实现加载loading的动画
        startAnimator();
        IntentFilter filter = new IntentFilter("com.refresh.adpter");
        registerReceiver(broadcastReceiver, filter);
        IntentFilter filter2 = new IntentFilter("com.refresh.deletesize");
        registerReceiver(broadcastReceiver2, filter2);
        fileUtils = new FileUtils(this);
        // Started only after fileUtils is set, since the scan thread uses it.
        new getFileInfosThread().start();
    }

    @Override
    public void initView() {
        BannerUtils.setTitle(LargeFilesActivity.this, R.string.menu_files);
        ll_Scaning = findViewById(R.id.ll_scaning);
        scanning_Line = findViewById(R.id.scanning_line);
        scanning_File = findViewById(R.id.scanning_file);
        rl_Large_Files = findViewById(R.id.rl_large_files);
        files_Size = findViewById(R.id.files_size);
        size_Unit = findViewById(R.id.size_unit);
        file_Count = findViewById(R.id.file_count);
        list_Large_Files = findViewById(R.id.list_large_files);
        ll_File_Delete = findViewById(R.id.ll_file_delete);
        ll_File_Delete.setOnClickListener(this);
        file_Delete_Size = findViewById(R.id.file_delete_size);
        ll_No_Large_Files = findViewById(R.id.ll_no_large_files);

    }

    /**
     * 显示扫描效果
     * */
    public void startAnimator() {
        // The file icon's height is 0 until layout, so the animator is built in the first
        // global-layout callback. That callback removes itself, so it runs only once.
        ViewTreeObserver viewTreeObserver = scanning_File.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener((new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scanning_File.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Moves the line from its current offset to a translationY equal to the icon's
                // height and back over 3000 ms, repeating until mHandler or onDestroy cancels it.
                objectAnimator = ObjectAnimator.ofFloat(scanning_Line, "translationY", scanning_Line.getTranslationY(),
                        scanning_File.getHeight(), scanning_Line.getTranslationY());
                objectAnimator.setDuration(3000L);
                objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);//无限重复
                objectAnimator.start();
            }
        }));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_file_delete) {
            fileInfos_reserve.clear();
            // Checked files are deleted right here, before the dialog appears. With 5 items and 2
            // checked, both files are removed from storage and the reserve holds 3; since 3 != 5,
            // the dialog is shown. With none checked the sizes match and only the toast appears.
            for (int i = 0; i < fileInfoAdapter.getIsSelected().size(); i++) {
                if (fileInfoAdapter.getIsSelected().get(i)) {//删除选中的条目
                    fileInfos.get(i).getPath().delete();
                } else {//把不需要删除的保存到集合里
                    fileInfos_reserve.add(fileInfos.get(i));
                }
            }
            if (fileInfos_reserve.size() == fileInfos.size()) {
                ToastUtils.show(this, "请选择要删除的文件");
            } else {
                new DeleteDialog(LargeFilesActivity.this, R.style.MyDialog).show();//显示删除弹窗
            }
        }
    }
    /**
     * 设置文件总大小
     * */
    public void setTotalFilesSize() {
        // The formatted size is cut at its unit. For a string like "1.5GB", split("GB")[0] gives
        // "1.5" for files_Size, and splitting on that number leaves "GB" for size_Unit. Sizes in
        // any other unit leave both views unchanged.
        String size = FormatUtils.formatBytesInByte(FileUtils.getFileSize(fileUtils.getAllFilesPath(fileInfos)));
        if (size.contains("MB")) {
            files_Size.setText(size.split("MB")[0]);
            size_Unit.setText(size.split(size.split("MB")[0])[1]);
        } else if (size.contains("GB")) {
            files_Size.setText(size.split("GB")[0]);
            size_Unit.setText(size.split(size.split("GB")[0])[1]);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (broadcastReceiver2 != null) {
            unregisterReceiver(broadcastReceiver2);
        }
        // Stops the endless sweep if the screen closes before the scan reports.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
    }
    class getFileInfosThread extends Thread {
        @Override
        public void run() {
            super.run();
            //获取sd卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file1 = Environment.getExternalStorageDirectory();
                //清空文件集合
                fileInfos.clear();
                //获取大文件的集合
                fileInfos = fileUtils.getLargeFiles(file1);
                //获取扩展卡
                String external = SdcardUtils.getSdcard2(mContext);
                if (!TextUtils.isEmpty(external)) {
                    ArrayList<FileInfo> largeFiles;
                    File file = null;
                    file = new File(external);
                    //扫描扩展卡文件
                    FileUtils fileUtils = new FileUtils(LargeFilesActivity.this);
                    largeFiles = fileUtils.getLargeFiles(file);
                    if (largeFiles.size() > 0) {
                        fileInfos.addAll(largeFiles);
                    }
                }
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        }
    }
}
