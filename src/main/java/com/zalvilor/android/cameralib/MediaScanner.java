/*
 * Asks the system media scanner to index one file; the request is made in the constructor and
 * finishes asynchronously.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Scans one file into the media store, so the gallery shows it. */
public class MediaScanner {

    public MediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
