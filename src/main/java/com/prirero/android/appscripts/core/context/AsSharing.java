/*
 * Builds an Android share intent from a script's request, shows the system app chooser and reports
 * the outcome to a script callback. The whole job runs as a Supplier on an app-scripts worker.
 * Text and url go into the intent as plain text. A binary_url is downloaded into a cache
 * subdirectory and attached as a stream, and metadata can override the shared file name and the
 * MIME type. The supplier returns a two-slot array, an error map or null first and the result map
 * second, which is handed with the callback to the executor.
 */
package com.prirero.android.appscripts.core.context;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.appscripts.core.AsFunction;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import java8.util.function.Supplier;

public class AsSharing extends JsAwareObject {

    protected static final String TAG = AsSharing.class.getSimpleName();
    /**
     * Cache subdirectory that downloaded files are written to before being shared.
     */
    private static final String EXPORTED_FILES_DIR = "exported_files";

    private static final long serialVersionUID = 2947403194577852962L;

    @SuppressWarnings("unchecked")
    public void systemExport(Map params, @NonNull AsFunction callBackFunction) {
        Supplier<Object[]> systemExporter = () -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            Object[] functionParams = new Object[2];

            Map<?, ?> dataToShare = CouchTyper.toMap(params.get("data"));

            // When only one of text and url is present, CouchTyper's string form of the missing
            // one is still joined after the newline.
            if (dataToShare.containsKey("text") || dataToShare.containsKey("url")) {
                String textToShare = CouchTyper.toString(dataToShare.get("text")) + "\n" +
                        CouchTyper.toString(dataToShare.get("url"));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
                shareIntent.setType("text/plain");
            }

            try {
                Map<?, ?> metadata = CouchTyper.toMap(params.get("metadata"));
                String filename = CouchTyper.toString(metadata.get("filename"));

                if (dataToShare.get("binary_url") != null) {
                    String binaryUri = CouchTyper.toString(dataToShare.get("binary_url"));

                    InputStream streamToCache = new UrlLoader(binaryUri).getInputStream();
                    String fileNameFromUri = Uri.parse(binaryUri).getLastPathSegment();
                    // An empty or missing filename falls back to the URI's last path segment: for
                    // ".../img/photo.jpg" with filename "", the cached file is named "photo.jpg".
                    String sharedFileName = MoreObjects.firstNonNull(Strings.emptyToNull(filename), fileNameFromUri);

                    Uri cachedFileUri = FileHelper.getUriFromFile(FileHelper.createCacheSubDirFile(
                            streamToCache, EXPORTED_FILES_DIR, sharedFileName));

                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, cachedFileUri);
                    // setFlags replaces any earlier flags with the read grant, so the receiving
                    // app can open the cached file.
                    shareIntent.setFlags(FileHelper.getReadPermissionFlags());
                    shareIntent.setType("image/*");
                }

                String mimeType = CouchTyper.toString(metadata.get("intent_mime_type"));
                if (!mimeType.isEmpty()) {
                    shareIntent.setType(mimeType);
                }

                String appChooserTitle = CouchTyper.toString(params.get("export_dialog_title"));
                Intent intentWithChooser = Intent.createChooser(shareIntent, appChooserTitle);
                // Needed because the chooser is started from the application context, not from an
                // activity.
                intentWithChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApp.startActivity(intentWithChooser);

                functionParams[0] = null;
                functionParams[1] = Collections.singletonMap("exported", "true");
            }
            catch (IOException e) {
                PrireRoLog.e(TAG, "Unable to share "+ dataToShare.get("binary_url"), e);

                // When the download or the cache write throws, no chooser is started and the
                // result slot stays null.
                functionParams[0] = Collections.singletonMap("message", e.getMessage());
            }
            return toArray(functionParams);
        };
        executeAppScriptsWorkers(systemExporter, callBackFunction);
    }
}
