package net.quavator.chamathnotice.chat;

import org.json.JSONException;

public interface UploadFileMoreDataReqListener {
    void err(JSONException e);
    void uploadChunck(int readLenBefore, int readLenUploaded);
}
