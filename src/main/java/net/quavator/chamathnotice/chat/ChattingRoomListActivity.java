/*
 * Shows the chat rooms stored on the device and keeps the list current. onCreate builds the views
 * and an httpService. Every onResume first draws the list from the local ChattingRoom rows. It
 * then asks the server for the room list and draws again from the local rows, unless the reply is
 * one of the two failure strings. Tapping a row opens ChattingDataListActivity with that room's
 * id, and the add button opens ChattingUserSelectListActivity.
 */
package net.quavator.chamathnotice.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.vo.ChattingRoom;

/**
 * 채팅방 리스트
 */
public class ChattingRoomListActivity extends Activity {

    private Activity activity;
    private Context context;
    private Application app;

    /**
     * The field has the same name as its class, so expressions such as
     * httpService.getChattingRoomList(...) go through this instance.
     */
    private httpService httpService;
    private ListView lvChattingRoom;
    private LinearLayout llBack;
    private LinearLayout llRoomAdd;

    private List<ChattingRoom> chattingRoomList;
    /**
     * Created on the first refreshRoomListView call and reused after that.
     */
    private ChattingRoomListAdapter chattingRoomListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chatting_room_list_activity);
        activity = ChattingRoomListActivity.this;
        app = (Application) getApplication();
        context = getApplicationContext();
        httpService = new httpService(context);

        // Must run before onResume's refreshRoomListView, which needs lvChattingRoom to be set.
        setLayout();
    }

    private void setLayout() {
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(buttonClickListener);

        llRoomAdd = (LinearLayout) findViewById(R.id.llRoomAdd);
        llRoomAdd.setOnClickListener(buttonClickListener);

        lvChattingRoom = (ListView) findViewById(R.id.lvChattingRoom);
        lvChattingRoom.setOnItemClickListener(itemClickListener);
    }

    private LinearLayout.OnClickListener buttonClickListener = new LinearLayout.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();

            switch (v.getId()) {
                case R.id.llBack:
                    finish();
                    // Passing 0 for both animations closes the screen with no transition.
                    overridePendingTransition(0, 0);
                    break;
                case R.id.llRoomAdd:
                    intent.setClass(activity, ChattingUserSelectListActivity.class);
                    activity.startActivity(intent);
                    break;
            }
        }
    };

    /** ListView 클릭 리스너 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is the ViewHolder that ChattingRoomListAdapter.getView attached, and its
            // chattingRoom field holds the room bound to this row. The room therefore comes from
            // the row itself rather than from position.
            ChattingRoomListAdapter.ViewHolder viewholder = (ChattingRoomListAdapter.ViewHolder) view.getTag();
            Intent intent = new Intent();
            intent.setClass(activity, ChattingDataListActivity.class);

            // 전달할 데이터를 첨부
            intent.putExtra("room_id", viewholder.chattingRoom.getRoomId());

            activity.startActivity(intent);
        }
    };

    public void refreshRoomListView() {
        // Reads every row with no filter, sorted by create_item descending. Each call replaces the
        // list rather than merging into it.
        chattingRoomList = ChattingRoom.find(ChattingRoom.class, null, null, null, "create_item DESC", null);
        Log.e("m-Log", "refreshRoomListView size : " + chattingRoomList.size());

        // The first call creates and attaches the adapter. Later calls hand it the new list and
        // notify the ListView, so visible rows rebind.
        if (chattingRoomListAdapter == null) {
            chattingRoomListAdapter = new ChattingRoomListAdapter(activity, getApplicationContext(), R.layout.chatting_room_list_item);
            chattingRoomListAdapter.setData(chattingRoomList);
            lvChattingRoom.setAdapter(chattingRoomListAdapter);
        } else {
            chattingRoomListAdapter.setData(chattingRoomList);
            chattingRoomListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Draws local data at once, so the list is not blank while the server call is pending.
        refreshRoomListView();

        // 서버의 채팅방 목록으로 갱신
        httpService.getChattingRoomList(app, "", new httpService.HttpCallback() {
            @Override
            public void httpDone(String data) {
                // The reply is only checked against the two failure markers. On success the screen
                // re-reads the local table instead of parsing data.
                if (!"res fail".equals(data) && !"Exception".equals(data)) {
                    refreshRoomListView();
                }
            }
        });
    }
}
