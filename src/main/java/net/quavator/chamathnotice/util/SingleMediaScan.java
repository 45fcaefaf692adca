/*
 * Registers one file with the media scanner by following MediaScannerConnection's callbacks. The
 * constructor connects, the connected callback requests the scan and the completion callback
 * disconnects. Creating the object is enough to start the whole sequence.
 */
package net.quavator.chamathnotice.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

//저장한 파일 하나를 미디어 스캐너에 등록
public class SingleMediaScan implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;
    private File file;

    public SingleMediaScan(Context context, File file) {
        this.file = file;
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        scanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }
}
