/*
 * Queues the "url" download with the system DownloadManager into a public external directory. The
 * file is named by the "name" parameter or, without it, by the URL's last path segment. Subclasses
 * change only the directory, through getDirectory.
 */
package com.prirero.android.functions;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.CouchTyper;

import java.util.Map;

/**
 * Handles prirero://saveattach: saves or opens a document attachment.
 */
public class SaveAttachFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        Map<String, Object> params = getParameters();
        Uri uri = Uri.parse(CouchTyper.toString(params.get("url")));
        // For example, ".../files/report.pdf" with no "name" saves as "report.pdf".
        String name = CouchTyper.toString(params.get("name"), uri.getLastPathSegment());
        // VISIBLE_NOTIFY_COMPLETED keeps the notification shown during the download and after it
        // completes.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(getDirectory(), name);
        DownloadManager downloadManager = (DownloadManager) PrireRoApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    /**
     * Downloads by default; SavePhotoFunction returns Pictures instead.
     */
    protected String getDirectory() {
        return Environment.DIRECTORY_DOWNLOADS;
    }
}
