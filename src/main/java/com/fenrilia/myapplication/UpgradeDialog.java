/*
 * Dialog that offers an app upgrade from a VersionCheckResult, showing the latest version and its
 * notes. A forced upgrade makes it impossible to dismiss and hides the later button. onCreate
 * registers a receiver for two download broadcasts. On either broadcast it clears downloading and
 * posts follow-up work to handler, and onDetachedFromWindow unregisters it. versionResult, context
 * and handler must be assigned after construction and before show, because onCreate and the
 * receiver read them.
 */
package com.fenrilia.myapplication;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class UpgradeDialog extends Dialog {
    public ProgressBar progressBar;
    public View progressContainer;
    public TextView versionText;
    public TextView notesText;
    public TextView messageText;
    public Button confirmButton;
    public Button laterButton;

    public OnUpgradeListener listener;
    /**
     * Must be set before the first show, since onCreate reads it.
     */
    public VersionManager.VersionCheckResult versionResult;

    /**
     * Cleared by the receiver on both the complete and the failed broadcast.
     */
    public boolean downloading = false;
    /**
     * The receiver posts to it, so it must be non-null before any download broadcast arrives.
     */
    public Handler handler;

 
    /**
     * Registers and later unregisters the receiver, so both calls use the same context.
     */
    public Context context;
    /**
     * 广播接收器，用于接收下载完成和失败的通知
     */
    public class DownloadBroadcastReceiver extends BroadcastReceiver {
        /**
         * Inner instance class, so it reaches this dialog's handler and downloading fields.
         */
        public final UpgradeDialog dialog = UpgradeDialog.this;

        @Override
        public final void onReceive(Context context, Intent intent) {
            final Handler handler = UpgradeDialog.this.handler;
            String action = intent.getAction();
            
            // The action strings must match those added to the filter in onCreate and those the
            // sender uses.
            if ("com.fenrilia.myapplication.ACTION_DOWNLOAD_COMPLETE".equals(action)) {
               
                // getStringExtra gives null when the sender leaves the extra out, and that null is
                // passed on as is.
                final String apkPath = intent.getStringExtra("apk_path");
                // Cleared before posting, so the queued task sees downloading as false when it
                // runs.
                UpgradeDialog.this.downloading = false;
                handler.post(new ApkTaskRunnable(1, apkPath, this, context));
            }  else if ("com.fenrilia.myapplication.ACTION_DOWNLOAD_FAILED".equals(action)) {
                
                final String errorReason = intent.getStringExtra("error_reason");
                UpgradeDialog.this.downloading = false;
                handler.post(new MultiTaskRunnable(this, 6, errorReason));
            }
        }
    }
    
    public DownloadBroadcastReceiver receiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);

        // When forced, neither Back nor a tap outside closes the dialog.
        boolean forced = versionResult.isForceUpgrade();
        setCancelable(!forced);
        setCanceledOnTouchOutside(!forced);

        confirmButton = findViewById(R.id.buttonConfirm);
        laterButton = findViewById(R.id.buttonLater);
        versionText = findViewById(R.id.textVersion);
        notesText = findViewById(R.id.textNotes);
        messageText = findViewById(R.id.textMessage);
        progressBar = findViewById(R.id.progressBar);
        progressContainer = findViewById(R.id.layoutProgress); // 获取进度条容器

        if (forced) {
            laterButton.setVisibility(View.GONE);
        } else {
            
            laterButton.setVisibility(View.VISIBLE);
        }

        // Prefixes the version returned by getLatestVersion.
        versionText.setText("version：" + versionResult.getLatestVersion());
        notesText.setText(versionResult.getVersionDescription());

        // 设置点击事件
        confirmButton.setOnClickListener(new UpgradeDialogClickListener(this, 1));
        // The confirm and later buttons share one listener class, told apart by its second
        // argument.
        laterButton.setOnClickListener(new UpgradeDialogClickListener(this, 0));

        // 注册广播接收器，接收下载完成和失败通知
        receiver = new DownloadBroadcastReceiver();
        // Listens only for the two download actions added below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenrilia.myapplication.ACTION_DOWNLOAD_COMPLETE");
        filter.addAction("com.fenrilia.myapplication.ACTION_DOWNLOAD_FAILED");
        // Broadcasts from other apps are not delivered to a receiver registered with
        // RECEIVER_NOT_EXPORTED.
        int receiverFlags = Context.RECEIVER_NOT_EXPORTED;
        context.registerReceiver(receiver, filter, receiverFlags);
    }
     
    /**
     * Leaves versionResult, context and handler null; the caller must set them.
     */
    public UpgradeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    
    public interface OnUpgradeListener {
        void onConfirm();
        void onCancel();
    }
    
    /**
     * Dialog.onCreate runs once per instance, so showing this dialog again after a detach does not
     * register a new receiver.
     */
    @Override
    public final void onDetachedFromWindow() {
        // 注销广播接收器
        if (receiver != null) {
            try {
                // Exceptions from unregistering are swallowed, and receiver is then set to null,
                // so a second detach skips this block.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            receiver = null;
        }
        super.onDetachedFromWindow();
    }
}
