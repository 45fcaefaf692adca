/*
 * Runs one chat room screen. It shows the room's messages from the local ChattingData store, sends
 * text and pictures over a Socket.IO connection, and handles invite and leave. onCreate wipes the
 * room's local messages and asks the server for them over HTTP; only in that reply does it draw
 * the list and connect the socket, whose connect handler joins the room. Each outgoing message is
 * saved locally first with sendSuccess "false" and a unique send code, and the server's echo with
 * that code updates the same row. Pictures go up in chunks the server requests one at a time,
 * matched to their upload by send code in uploadListenerMap.
 */
package net.quavator.chamathnotice.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.model.ChaMathNoticeUrl;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.PopupDialog;
import net.quavator.chamathnotice.util.ToastUtils;
import net.quavator.chamathnotice.vo.ChattingData;
import net.quavator.chamathnotice.vo.ChattingRoom;
import net.quavator.chamathnotice.vo.UserProfile;
import net.quavator.chamathnotice.write.CustomGalleryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 채팅방 (대화 내용, 메시지/사진 전송, 초대, 나가기)
 */
public class ChattingDataListActivity extends Activity {

    /**
     * Request codes tell the two onActivityResult cases apart: the gallery picker and the invite
     * screen.
     */
    private static final int REQ_CODE_GALLERY_PICTURE = 1001;
    private static final int REQ_CODE_INVITE = 1002;
    /**
     * 65,536 bytes per chunk, and the last one is shorter: a 150,000-byte file goes up as 65,536 +
     * 65,536 + 18,928.
     */
    private static final int CHUNK_SIZE = 64 * 1024; // 사진 전송 단위

    private Activity activity;
    private Context context;
    private Application app;
    private httpService httpService;
    private Intent intent;

    /**
     * Key for every local query and every socket payload of this screen; type matters only when it
     * equals "createRoom", and createIds is then used as the member string.
     */
    private String room_id = "";
    private String type = "";
    private String createIds = "";

    // room member string
    private String users = "";

    /**
     * Stays null if the socket URL cannot be parsed in setSocket.
     */
    private Socket socket;
    /**
     * Counter appended to send codes, so codes made in the same millisecond still differ.
     */
    private int sendCount = 0;
    /**
     * One entry per picture upload in progress, keyed by send code; an entry is removed once its
     * last chunk is read or a read fails.
     */
    private Map<String, UploadFileMoreDataReqListener> uploadListenerMap = new HashMap<String, UploadFileMoreDataReqListener>();

    private TextView tvRoomName;
    private ListView lvChattingData;
    private EditText edtMessage;
    private LinearLayout llBack;
    private LinearLayout llInvite;
    private LinearLayout llExit;
    private LinearLayout llPicture;
    private LinearLayout llSend;

    private List<ChattingData> chattingDataList;
    private ChattingDataListAdapter chattingDataListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chatting_data_list_activity);
        activity = ChattingDataListActivity.this;
        app = (Application) getApplication();
        context = getApplicationContext();
        httpService = new httpService(context);

        intent = getIntent();
        // Each extra replaces its default only when present.
        if (intent.getStringExtra("room_id") != null) room_id = intent.getStringExtra("room_id");
        if (intent.getStringExtra("type") != null) type = intent.getStringExtra("type");
        if (intent.getStringExtra("createIds") != null) createIds = intent.getStringExtra("createIds");
        Log.e("m-Log", "채팅방 room_id : " + room_id + " type : " + type + " createIds : " + createIds);

        setLayout();
        // Fills the title and members from whatever room row is already stored, before the server
        // has answered.
        setRoomInfo();
        setSocket();

        // 채팅방 정보 갱신 (현재 방은 새 메시지로 표시하지 않음)
        httpService.getChattingRoomList(app, room_id, new httpService.HttpCallback() {
            @Override
            public void httpDone(String data) {
                // Reads the stored room row again once the reply is in, so the title and member
                // string match the store at that point.
                setRoomInfo();
            }
        });

        // 대화 내용은 서버에서 다시 받는다
        deleteChattingData();
        // The list is drawn and the socket connected only in this callback, so live messages are
        // not written before the history has been fetched. The isFinishing check keeps a screen
        // that is closing from connecting.
        httpService.getChattingDataRoomOut(app, room_id, new httpService.HttpCallback() {
            @Override
            public void httpDone(String data) {
                refreshChattingDataListView();
                if (!isFinishing()) socket.connect();
            }
        });
    }

    /**
     * All five buttons share buttonClickListener, which dispatches on the view id.
     */
    private void setLayout() {
        tvRoomName = (TextView) findViewById(R.id.tvRoomName);

        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(buttonClickListener);
        llInvite = (LinearLayout) findViewById(R.id.llInvite);
        llInvite.setOnClickListener(buttonClickListener);
        llExit = (LinearLayout) findViewById(R.id.llExit);
        llExit.setOnClickListener(buttonClickListener);
        llPicture = (LinearLayout) findViewById(R.id.llPicture);
        llPicture.setOnClickListener(buttonClickListener);
        llSend = (LinearLayout) findViewById(R.id.llSend);
        llSend.setOnClickListener(buttonClickListener);

        edtMessage = (EditText) findViewById(R.id.edtMessage);
        lvChattingData = (ListView) findViewById(R.id.lvChattingData);
    }

    /**
     * The first matching row sets both title and members. With no row and type "createRoom",
     * members come from createIds and the title is left as it is. In any other case users keeps
     * its value.
     */
    private void setRoomInfo() {
        List<ChattingRoom> roomList = ChattingRoom.find(ChattingRoom.class, "room_id = ? ", room_id);

        if (roomList != null && roomList.size() > 0) {
            ChattingRoom room = roomList.get(0);
            tvRoomName.setText(room.getRoomName());
            users = room.getUserId();
        } else if ("createRoom".equals(type)) {
            users = createIds;
        }
    }

    /**
     * forceNew makes the client build a new manager for this screen instead of reusing one. The
     * handlers are registered here, before onCreate's callback calls connect, so the connect event
     * is not missed.
     */
    private void setSocket() {
        try {
            IO.Options options = new IO.Options();
            options.forceNew = true;
            socket = IO.socket(ChaMathNoticeUrl.SOCKET_URL, options);
        } catch (URISyntaxException e) {
            Log.e("m-Log", "socket URISyntaxException : " + e.getMessage());
            return;
        }

        socket.on(Socket.EVENT_CONNECT, onConnect);
        socket.on("joinRoom", onJoinRoom);
        socket.on("message", onMessage);
        socket.on("uploadFileMoreDataReq", onUploadFileMoreDataReq);
    }

    /**
     * Each time the connect event fires, asks the server to join this room as the member stored
     * under memberId.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject data = new JSONObject();
                data.put("rid", room_id);
                data.put("dsId", app.pref.getValue("memberId", ""));
                socket.emit("joinRoom", data);
            } catch (JSONException e) {
                Log.e("m-Log", "joinRoom JSONException : " + e.getMessage());
            }
        }
    };

    private Emitter.Listener onJoinRoom = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e("m-Log", "joinRoom : " + args[0]);
        }
    };

    /**
     * Socket events arrive off the main thread, and receiveMessage touches the list view, so
     * handling is posted to the UI thread.
     */
    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiveMessage((JSONObject) args[0]);
                }
            });
        }
    };

    /**
     * Each request names the upload by sendCode; codes with no entry, such as uploads already
     * finished or failed, are ignored. place is passed as the byte offset where the next chunk
     * starts, and percent is only logged.
     */
    private Emitter.Listener onUploadFileMoreDataReq = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    UploadFileMoreDataReqListener listener = uploadListenerMap.get(data.optString("sendCode"));
                    if (listener == null) return;

                    try {
                        listener.uploadChunk(data.getInt("place"), data.getInt("percent"));
                    } catch (JSONException e) {
                        listener.err(e);
                    }
                }
            });
        }
    };

    /**
     * Two paths. Sending "hi" saves a row with code u1_123_0 and sendSuccess "false"; when the
     * echo carries u1_123_0, the row is found and updated, so the list shows one message, not two.
     * An echo with no code or no match becomes a new row. On both paths the server's mtype, file,
     * regdate and read_count overwrite local values and the row is marked sent.
     */
    private void receiveMessage(JSONObject data) {
        if (isFinishing()) return;
        Log.e("m-Log", "message : " + data);

        try {
            String sendCode = data.optString("sendCode", "");
            ChattingData chatData = null;

            // 내가 보낸 메시지는 sendCode로 찾아 전송 완료 처리
            if (!"".equals(sendCode)) {
                // The lookup is limited to this room, so the same code in another room is not
                // matched.
                List<ChattingData> list = ChattingData.find(ChattingData.class, "room_id = ? and send_code = ? ", room_id, sendCode);
                if (list != null && list.size() > 0) {
                    chatData = list.get(0);
                }
            }

            if (chatData == null) {
                // For a new row the sender's name comes from UserProfile; without a profile the id
                // itself is shown.
                String userId = data.getString("dsId").trim();
                String userName = userId;
                List<UserProfile> profiles = UserProfile.find(UserProfile.class, "user_id = ?", userId);
                if (profiles != null && profiles.size() > 0) {
                    userName = profiles.get(0).getUserName();
                }

                chatData = new ChattingData();
                chatData.setMessage(data.getString("message"));
                chatData.setRoomId(data.getString("rid"));
                chatData.setUserId(userId);
                chatData.setUserName(userName);
                chatData.setSendCode(sendCode);
            }

            chatData.setChatType(data.getString("mtype"));
            chatData.setFile(data.optString("file", ""));
            // On the matched path this replaces the local send time with the server's.
            chatData.setRegDate(data.getString("regdate"));
            chatData.setReadCount(data.optString("read_count", "0"));
            chatData.setSendSuccess("true");
            chatData.save();

            chatData.setLastMessage(room_id, data.getString("message"));

            refreshChattingDataListView();
        } catch (JSONException e) {
            Log.e("m-Log", "message JSONException : " + e.getMessage());
        }
    }

    /**
     * Code format is memberId_millis_counter; picking three pictures at once can give u1_1000_4,
     * u1_1000_5 and u1_1000_6, which differ only by the counter.
     */
    private String getSendCode() {
        return app.pref.getValue("memberId", "") + "_" + System.currentTimeMillis() + "_" + (sendCount++);
    }

    /**
     * Saves the outgoing row before anything is sent, with the local time, read count "0" and
     * sendSuccess "false"; receiveMessage later finds it by sendCode.
     */
    private ChattingData newChattingData(String message, String chatType, String file, String sendCode) {
        ChattingData chatData = new ChattingData();
        chatData.setRoomId(room_id);
        chatData.setUserId(app.pref.getValue("memberId", ""));
        chatData.setUserName(app.pref.getValue("memberName", ""));
        chatData.setMessage(message);
        chatData.setChatType(chatType);
        chatData.setFile(file);
        chatData.setRegDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date()));
        chatData.setReadCount("0");
        chatData.setSendSuccess("false");
        chatData.setSendCode(sendCode);
        chatData.save();
        return chatData;
    }

    private void sendMessage() {
        String message = edtMessage.getText().toString();
        // Blank or whitespace-only input is ignored; otherwise the text is sent untrimmed.
        if ("".equals(message.trim())) return;
        edtMessage.setText("");

        String sendCode = getSendCode();
        newChattingData(message, "1", "", sendCode);
        // The row is shown before the emit, so the message appears at once and stays unsent until
        // the server echoes its code.
        refreshChattingDataListView();

        try {
            JSONObject data = new JSONObject();
            data.put("rid", room_id);
            data.put("dsId", app.pref.getValue("memberId", ""));
            data.put("message", message);
            data.put("mtype", "1");
            data.put("sendCode", sendCode);
            socket.emit("sendMessage", data);
        } catch (JSONException e) {
            Log.e("m-Log", "sendMessage JSONException : " + e.getMessage());
        }
    }

    /**
     * The listener is registered before uploadFileStart is emitted, so a request that comes back
     * quickly still finds it.
     */
    private void sendPicture(String path) {
        final File file = new File(path);
        final String sendCode = getSendCode();

        // 전송 중에는 로컬 파일로 표시
        newChattingData("사진", "4_" + sendCode, "chaTalk_" + path, sendCode);
        refreshChattingDataListView();

        uploadListenerMap.put(sendCode, new UploadFileMoreDataReqListener() {
            @Override
            public void err(JSONException e) {
                Log.e("m-Log", "uploadFile JSONException : " + e.getMessage());
            }

            @Override
            public void uploadChunk(int readLenBefore, int readLenUploaded) {
                Log.e("m-Log", "uploadChunk : " + sendCode + " place : " + readLenBefore + " percent : " + readLenUploaded);
                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    // Reads the smaller of CHUNK_SIZE and what remains: with a 150,000-byte file
                    // and place 131,072, the buffer is 18,928 bytes.
                    byte[] buffer = new byte[(int) Math.min(CHUNK_SIZE, file.length() - readLenBefore)];
                    raf.seek(readLenBefore);
                    raf.readFully(buffer);

                    // Once this chunk reaches the end of the file, the entry is dropped before the
                    // emit, so later requests for this code are ignored.
                    if (readLenBefore + buffer.length >= file.length()) {
                        uploadListenerMap.remove(sendCode);
                    }

                    JSONObject data = new JSONObject();
                    data.put("rid", room_id);
                    data.put("sendCode", sendCode);
                    // NO_WRAP keeps the Base64 text on one line with no line breaks.
                    data.put("data", Base64.encodeToString(buffer, Base64.NO_WRAP));
                    socket.emit("uploadFileChunk", data);
                } catch (IOException e) {
                    Log.e("m-Log", "uploadChunk IOException : " + e.getMessage());
                    uploadListenerMap.remove(sendCode);
                    ToastUtils.Toast(context, "사진 전송에 실패했습니다.");
                } catch (JSONException e) {
                    err(e);
                }
            }
        });

        try {
            JSONObject data = new JSONObject();
            data.put("rid", room_id);
            data.put("dsId", app.pref.getValue("memberId", ""));
            data.put("fileName", file.getName());
            data.put("size", file.length());
            data.put("sendCode", sendCode);
            socket.emit("uploadFileStart", data);
        } catch (JSONException e) {
            Log.e("m-Log", "uploadFileStart JSONException : " + e.getMessage());
        }
    }

    /**
     * Deletes rows one by one, only those of this room.
     */
    private void deleteChattingData() {
        List<ChattingData> list = ChattingData.find(ChattingData.class, "room_id = ? ", room_id);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).delete();
        }
    }

    /**
     * Reloads every row of the room. The adapter is built once, later calls only swap its data,
     * and the selection moves to the last row so the newest message is in view.
     */
    public void refreshChattingDataListView() {
        chattingDataList = ChattingData.find(ChattingData.class, "room_id = ? ", room_id);

        if (chattingDataListAdapter == null) {
            chattingDataListAdapter = new ChattingDataListAdapter(activity, getApplicationContext(), R.layout.chatting_data_list_item);
            chattingDataListAdapter.setData(chattingDataList);
            lvChattingData.setAdapter(chattingDataListAdapter);
        } else {
            chattingDataListAdapter.setData(chattingDataList);
            chattingDataListAdapter.notifyDataSetChanged();
        }
        lvChattingData.setSelection(chattingDataList.size() - 1);
    }

    /**
     * Only a "success" reply deletes the room's messages and room rows locally and closes the
     * screen; any other reply keeps them and shows a toast.
     */
    private void exitRoom() {
        httpService.setChattingRoomExit(app, room_id, new httpService.HttpCallback() {
            @Override
            public void httpDone(String data) {
                if ("success".equals(data)) {
                    deleteChattingData();

                    List<ChattingRoom> roomList = ChattingRoom.find(ChattingRoom.class, "room_id = ? ", room_id);
                    for (int i = 0; i < roomList.size(); i++) {
                        roomList.get(i).delete();
                    }

                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    ToastUtils.Toast(context, "채팅방 나가기에 실패했습니다.\n다시 시도해주세요.");
                }
            }
        });
    }

    private LinearLayout.OnClickListener buttonClickListener = new LinearLayout.OnClickListener() {
        public void onClick(View v) {
            // One Intent serves whichever button was pressed.
            Intent intent = new Intent();

            switch (v.getId()) {
                case R.id.llBack:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                case R.id.llSend:
                    sendMessage();
                    break;
                case R.id.llPicture:
                    // Opens the gallery with count 0 and flag "chat"; the chosen paths come back
                    // in onActivityResult.
                    intent.setClass(getApplicationContext(), CustomGalleryActivity.class);
                    intent.putExtra("count", 0);
                    intent.putExtra("flag", "chat");
                    startActivityForResult(intent, REQ_CODE_GALLERY_PICTURE);
                    break;
                case R.id.llInvite:
                    intent.setClass(activity, ChattingUserSelectListActivity.class);
                    intent.putExtra("users", users);
                    intent.putExtra("room_id", room_id);
                    startActivityForResult(intent, REQ_CODE_INVITE);
                    break;
                case R.id.llExit:
                    // Leaving needs confirmation; only the YES choice calls exitRoom, and close
                    // and NO do nothing.
                    PopupDialog popupDialog = new PopupDialog(activity, "채팅방 나가기", "chatroom_exit");
                    popupDialog.setTouchEventListener(new PopupDialog.TouchEventListener() {
                        @Override
                        public void touchClose() {
                        }

                        @Override
                        public void touchYES() {
                            exitRoom();
                        }

                        @Override
                        public void touchNO() {
                        }
                    });
                    popupDialog.show();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_GALLERY_PICTURE:
                    ArrayList<String> list = data.getStringArrayListExtra("all_path");
                    // Each chosen path gets its own sendPicture call, so each gets its own send
                    // code and upload entry.
                    for (String path : list) {
                        sendPicture(path);
                    }
                    break;
                case REQ_CODE_INVITE:
                    // 초대된 사용자는 ChattingUserSelectListActivity에서 서버와 로컬 채팅방에 추가됨
                    Log.e("m-Log", "inviteIds : " + data.getStringExtra("inviteIds"));
                    // Re-reads the room row so users includes the newly invited members.
                    setRoomInfo();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // leaveRoom is emitted only over a live connection. Then the socket is closed and every
        // listener removed, so late events do not reach the destroyed screen.
        if (socket != null) {
            if (socket.connected()) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("rid", room_id);
                    socket.emit("leaveRoom", data);
                } catch (JSONException e) {
                    Log.e("m-Log", "leaveRoom JSONException : " + e.getMessage());
                }
            }
            socket.disconnect();
            socket.off();
        }
        super.onDestroy();
    }
}
