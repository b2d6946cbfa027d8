/*
 * Queues a URL with the system DownloadManager, which saves it in the public Downloads directory
 * under a guessed file name. The download may use metered and roaming networks, and it shows a
 * notification both while running and after finishing.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

public class DownloadUtils {

    public static void downloadFile(Context context, final String url,
                                    final String contentDisposition, String mimeType){

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        //表示下载进行中和下载完成的通知栏是否显示。默认只显示下载中通知。
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverMetered(true);
        // Hidden from the system Downloads app list, so the notification is the user's main view
        // of the file.
        request.setVisibleInDownloadsUi(false);
        request.setAllowedOverRoaming(true);
        // guessFileName prefers a name from the Content-Disposition header, falls back to the last
        // URL path segment, and uses mimeType for the extension.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        //获取DownloadManager
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //将下载请求加入下载队列（将请求放入下载管理器管理）
        downloadManager.enqueue(request);
    }


}
