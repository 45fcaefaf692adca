/*
 * Callback for chunked uploads: reports JSON errors and per-chunk lengths.
 */
package net.quavator.chamathnotice.chat;

import org.json.JSONException;

public interface UploadFileMoreDataReqListener {
    void err(JSONException e);
    void uploadChunk(int readLenBefore, int readLenUploaded);
}
