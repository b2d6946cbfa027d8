/*
 * Shows one file message as a row with an icon, name, size, status text and a transfer progress
 * bar. bind fills the fixed parts first. It then works out the status label from the message's
 * file status, chat status, sender and expiry, and finally shows or hides the progress bar. The
 * status step can rewrite the message's file status, and any later reader of the message then sees
 * the new value.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.modules.file.util.FileIconUtils;
import com.selnotro.atwork.utils.ChatFileUtils;

import java.io.File;

public class ChatFileItemView extends RelativeLayout {
    private Context mContext;
    public ImageView fileIconView;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView fileStatusView;
    private TextView progressNumView;
    private ProgressBar progressBar;

    public ChatFileItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChatFileItemView(Context context, AttributeSet set) {
        super(context, set);
        mContext = context;
        initView();
    }

    /**
     * 填充布局
     */
    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_message = layoutInflater.inflate(R.layout.component_file_transfer, this);
        fileIconView = view_message.findViewById(R.id.chat_file_img);
        fileNameView = view_message.findViewById(R.id.chat_file_filename);
        fileSizeView = view_message.findViewById(R.id.chat_file_size);
        fileStatusView = view_message.findViewById(R.id.chat_file_status);

        progressNumView = view_message.findViewById(R.id.chat_file_progress_num);

        progressBar = view_message.findViewById(R.id.chat_file_progress);
        // A max of 100 lets message.progress be used directly as a percent; the bar stays hidden
        // until updateProgress finds an active transfer.
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
    }

    /**
     * 数据绑定
     */
    public void bind(FileChatMessage message) {
        fileNameView.setText(message.name);
        fileSizeView.setText(ChatFileUtils.formatFileSize(message.size));
        // The status text is computed before updateProgress, so a file status rewritten there is
        // the one the progress check sees.
        updateIcon(message);
        fileStatusView.setText(getStatusText(message));
        updateProgress(message);
    }

    /**
     * 设置图标
     */
    private void updateIcon(FileChatMessage message) {
        fileIconView.setImageResource(FileIconUtils.getMessageIcon(message));
    }

    /**
     * 获取文件状态对应的文字
     */
    private String getStatusText(FileChatMessage message) {
        // Stays empty when the file status matches none of the branches below, for example a null
        // status.
        String statusText = "";

        long expiredTime = message.expiredTime;
        // Expiry is checked only when the message carries a positive expiry time and the app
        // config enables file expiry; otherwise the status branches decide.
        boolean isFileExpires = expiredTime > 0 && AppConfig.getInstance().isFileExpireEnabled();
        if (isFileExpires) {
            boolean isAcrossDay = DateUtils.isDifferentDay(DateUtils.getCurrentTimeWithOffset(), expiredTime);
            boolean isFileExists = !TextUtils.isEmpty(message.filePath) && new File(message.filePath).exists();
            // Overdue needs both conditions: the current time, with its offset, falls on a
            // different day from expiredTime, and no local copy exists. A file already on disk
            // keeps its normal status even after expiry.
            if (isAcrossDay && !isFileExists) {
                statusText = getResources().getString(R.string.overdued);
                return statusText;
            }
        }


        FileStatus fileStatus = message.fileStatus;


        // 消息未发送时，仍在发送中的文件改为发送失败
        if (MessageStatus.Not_Send.equals(message.chatStatus) && FileStatus.SENDING.equals(message.fileStatus)) {
            // The change is stored on the message itself, not just displayed, so updateProgress
            // and later reads see SEND_FAIL.
            message.fileStatus = FileStatus.SEND_FAIL;
            statusText = getResources().getString(R.string.file_transfer_status_send_fail);

        } else if (FileStatus.NOT_SENT.equals(fileStatus)) {//未发送
            // Not-sent files share the failure label.
            statusText = getResources().getString(R.string.file_transfer_status_send_fail);
        } else if (FileStatus.SENDING.equals(fileStatus)) {//发送中
            statusText = getResources().getString(R.string.file_transfer_status_sending);
        } else if (FileStatus.SENDED.equals(fileStatus)) {//已发送
            // A finished file upload still follows the chat message: Sended shows sent, Sending
            // shows sending, and any other chat status shows failed.
            if (MessageStatus.Sended.equals(message.chatStatus)) {
                statusText = getResources().getString(R.string.file_transfer_status_sended);
            } else if (MessageStatus.Sending.equals(message.chatStatus)) {
                statusText = getResources().getString(R.string.file_transfer_status_sending);
            } else {
                statusText = getResources().getString(R.string.file_transfer_status_send_fail);
            }
        } else if (FileStatus.SEND_FAIL.equals(fileStatus)) {//发送失败
            statusText = getResources().getString(R.string.file_transfer_status_send_fail);
        } else if (FileStatus.SEND_CANCEL.equals(fileStatus)) {//取消发送
            statusText = getResources().getString(R.string.file_transfer_status_send_cancel);
        } else if (FileStatus.NOT_DOWNLOAD.equals(fileStatus)) {//未下载
            statusText = getResources().getString(R.string.file_transfer_status_not_download);
        } else if (FileStatus.DOWNLOADING.equals(fileStatus)) {//下载中
            statusText = getResources().getString(R.string.file_transfer_status_downloading);
        } else if (FileStatus.DOWNLOAD_FAIL.equals(fileStatus)) {//下载失败
            // A failed download of the login user's own file still reads as sent. Sender ids are
            // compared ignoring case, and an empty sender counts as someone else.
            String from = message.from;
            if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase(AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext))) {
                statusText = getResources().getString(R.string.file_transfer_status_sended);
            } else {
                statusText = getResources().getString(R.string.file_transfer_status_not_download);
            }
        } else if (FileStatus.DOWNLOAD_CANCEL.equals(fileStatus)) {//取消下载
            statusText = getResources().getString(R.string.file_transfer_status_download_cancel);
        } else if (FileStatus.DOWNLOADED.equals(fileStatus)) {//已下载
            // Same sender rule as the failed-download case: own files show sent, and files from
            // others show downloaded.
            String from = message.from;
            if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase(AccountManager.getInstance().getLoginUserId(AtworkApplication.appContext))) {
                statusText = getResources().getString(R.string.file_transfer_status_sended);
            } else {
                statusText = getResources().getString(R.string.file_transfer_status_downloaded);
            }
        }
        return statusText;
    }

    /**
     * 根据状态更新进度
     */
    public void updateProgress(FileChatMessage message) {
        // Progress shows only for a live upload, with both the file and the chat sending, or for
        // any download in progress. For example, a file that is SENDING with chat Not_Send hides
        // the bar.
        if ((message.fileStatus.equals(FileStatus.SENDING) && message.chatStatus.equals(MessageStatus.Sending))
                || message.fileStatus.equals(FileStatus.DOWNLOADING)) {
            progressBar.setVisibility(VISIBLE);
            progressNumView.setVisibility(VISIBLE);

            progressBar.setProgress(message.progress);
            // A progress of 42 puts the bar at 42 of 100 and the label at 42%.
            progressNumView.setText(message.progress + "%");
        } else {
            // Both are hidden again so a reused row does not keep an old transfer's bar.
            progressBar.setVisibility(GONE);
            progressNumView.setVisibility(GONE);
        }
    }
}
