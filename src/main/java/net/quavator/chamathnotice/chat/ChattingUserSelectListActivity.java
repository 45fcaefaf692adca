/*
 * Lets the user pick chat participants either to start a new room or to invite people into an
 * existing one, chosen by whether the launching intent carries "room_id". onCreate reads the
 * current members ("users") and the room id, then setLayout seeds checkedIds (own member id for a
 * new room, the existing users otherwise), requests the user list over HTTP and on success fills
 * the list from the local UserProfile table. The adapter reads users and reads and writes the
 * public checkedIds while rows are bound and toggled. The create button normalises checkedIds and
 * either requests a new room id and opens ChattingDataListActivity, or invites only the newly
 * added ids, updates the stored ChattingRoom and returns those ids as the activity result.
 */
package net.quavator.chamathnotice.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.util.Application;
import net.quavator.chamathnotice.util.ToastUtils;
import net.quavator.chamathnotice.vo.ChattingRoom;
import net.quavator.chamathnotice.vo.UserProfile;

/**
 * 유저리스트에서 추가해서 만들거나 기존 방에서 추가하거나
 */
public class ChattingUserSelectListActivity extends Activity {

    private static String TAG = ChattingUserSelectListActivity.class.getSimpleName();
    private Activity activity;
    private Context context;
    private Application app;
    /**
     * Stays true unless the intent supplies a room id.
     */
    private boolean isNewRoomCreate = true;

    private httpService httpService;
    private ListView lvUserSelect;
    private Intent intent;
    private String room_id = "";

    // roomMember
    public String checkedIds = "";

    private List<UserProfile> userProfileList;
    private ChattingUserListAdapter chattingUserListAdapter;

    private TextView toolbar_title;
    private LinearLayout llBack;
    private LinearLayout llSearch;
    private LinearLayout llDelete;
    private EditText edtSearch;
    private LinearLayout llRoomCreate;

    // room member string
    public String users = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chatting_user_select_list_activity);
        activity = ChattingUserSelectListActivity.this;
        app = (Application) getApplication();
        context = getApplicationContext();
        httpService = new httpService(context);

        intent = getIntent();

        // users is the comma-separated id list of people already in the room; it stays empty when
        // the extra is absent.
        if (intent.getStringExtra("users") != null) {
            users = intent.getStringExtra("users");
            Log.e("m-Log", "사용자 선택 users : " + users);

        }

        // room id가 있다면 새로운 방이 아닌 기존에 있는 방
        if (intent.getStringExtra("room_id") != null) {
            // A room id means invite mode for an existing room.
            room_id = intent.getStringExtra("room_id");
            isNewRoomCreate = false;
            Log.e("m-Log", "사용자 선택 rid : "+ room_id + " isNewRoomCreate : " +isNewRoomCreate);
        }

        // Must run after users and isNewRoomCreate are set, because setLayout seeds checkedIds
        // from them.
        setLayout();
    }

    /**
     * One listener serves all four buttons and dispatches on the clicked view's id.
     */
    private LinearLayout.OnClickListener buttonClickListener = new LinearLayout.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llBack:
                    finish();
                    overridePendingTransition(0, 0);
                    break;

                case R.id.llRoomCreate:
                    Log.e("m-Log", "llRoomCreate check ids : "+ checkedIds);
                    // Splitting and rejoining drops the empty pieces left by unchecks in the
                    // adapter: ",3,9," splits to "", "3", "9", is rebuilt as "3,9," and trimmed to
                    // "3,9".
                    String checkIDs[] = checkedIds.split(",");
                    String refreshIds = "";

                    for( int i = 0 ; i < checkIDs.length; i++ ) {
                        if( !"".equals(checkIDs[i])) {
                            refreshIds+= checkIDs[i]+",";
                        }
                    }

                    if( refreshIds.length() > 0 && refreshIds.charAt( refreshIds.length() - 1) == ','){
                        refreshIds = refreshIds.substring( 0, refreshIds.length() - 1);
                    }

                    Log.e("m-Log", "llRoomCreate refreshIds : "+ refreshIds +" 원래 있던 사람 id : "+users);

                    if( isNewRoomCreate ) { // 새로운 방 생성
                        // A new room starts with only the own id checked, so equality here means
                        // nobody else was picked.
                        if( refreshIds.equals(app.pref.getValue("memberId", ""))) {
                            ToastUtils.Toast(context, "사용자를 선택하세요.");
                        }
                        else {
                            // Captured in a final local so the callback can pass it on.
                            final String createIds = refreshIds;
                            // 채팅방 id 받아오기
                            httpService.getChattingRoomId(app, refreshIds, new httpService.HttpCallback() {
                                @Override
                                public void httpDone(String data) {
                                    // "res fail" and "Exception" are the failure results; any
                                    // other reply is used as the new room id.
                                    if (!"res fail".equals(data) && !"Exception".equals(data)) {
                                        Intent intent = new Intent();
                                        intent.setClass(activity, ChattingDataListActivity.class);

                                        // 전달할 데이터를 첨부
                                        intent.putExtra("room_id", data);
                                        // The chat screen receives the new room id, the
                                        // "createRoom" type and the selected ids as extras.
                                        intent.putExtra("type", "createRoom");
                                        intent.putExtra("createIds", createIds); // 새로 만들어지는 방에 추가된 아이디들


                                        activity.startActivity(intent);

                                        finish();
                                        overridePendingTransition(0, 0);
                                    } else {
                                        ToastUtils.Toast(context, "채팅방 생성에 실패했습니다.\n다시 시도해주세요.");
                                        // On failure the picker closes after the message instead
                                        // of staying open for a retry.
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                }
                            });
                        }

                    }
                    else { // 초대 방
                        // Only ids not already in users are invited: with users "1,2" and
                        // refreshIds "1,2,5" the loop builds ",5", which the leading-comma trim
                        // turns into "5".
                        String inviteIds = "";
                        for (String id : refreshIds.split(",")) {
                            if (!("," + users + ",").contains("," + id + ",")) inviteIds += "," + id;
                        }

                        if( inviteIds.length() > 0 && inviteIds.charAt( 0) == ','){
                            inviteIds = inviteIds.substring( 1, inviteIds.length());
                        }

                        // If nobody new was selected, a message is shown and the picker stays
                        // open.
                        if ("".equals(inviteIds)) {
                            ToastUtils.Toast(context, "사용자를 선택하세요.");
                            break;
                        }

                        final String finalInviteIds = inviteIds;
                        httpService.setChattingInviteRoom(app, finalInviteIds, room_id, new httpService.HttpCallback() {
                            @Override
                            public void httpDone(String data) {
                                // Here "success fail" also counts as a failure, in addition to the
                                // two markers used for room creation.
                                if (!"res fail".equals(data) && !"Exception".equals(data) && !"success fail".equals(data)) {
                                    // Only the first locally stored room row with this id gets the
                                    // combined member list.
                                    List<ChattingRoom> roomList = ChattingRoom.find(ChattingRoom.class, "room_id = ? ", room_id);

                                    if (roomList != null && roomList.size() > 0) {
                                        ChattingRoom room = roomList.get(0);
                                        room.setUserId(users+ "," + finalInviteIds);
                                        room.save();
                                    }

                                    // The launching intent is reused as the result so the caller
                                    // receives the invited ids under "inviteIds".
                                    Intent intent = getIntent();
                                    intent.putExtra("inviteIds", finalInviteIds);

                                    setResult(RESULT_OK, intent);

                                    finish();
                                    overridePendingTransition(0, 0);
                                } else {
                                    ToastUtils.Toast(context, "채팅방 초대에 실패했습니다.\n다시 시도해주세요.");
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            }
                        });
                    }
                    break;
                case R.id.llSearch:
                    // The keyboard is hidden before the list is refreshed.
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

                    // Empty search text reloads the full list; anything else runs the filtered
                    // query.
                    if("".equals(edtSearch.getText().toString())){
                        // 전체 갱신
                        refreshUserListView(false);
                    }
                    else {
                        refreshUserListView(true);
                    }
                    break;
                case R.id.llDelete:
                    // Clearing the text fires the text watcher, which hides this delete button
                    // again.
                    edtSearch.setText("");
                    break;
            }
        }
    };

    /** ListView 클릭 리스너 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ChattingRoomListAdapter.ViewHolder viewholder = (ChattingRoomListAdapter.ViewHolder) view.getTag();
            Intent intent = new Intent();
            intent.setClass(activity, ChattingDataListActivity.class);

            // 전달할 데이터를 첨부
            intent.putExtra("room_id", viewholder.chattingRoom.getRoomId());

            activity.startActivity(intent);
        }
    };

    private void setLayout() {
        llBack = (LinearLayout) findViewById(R.id.llBack);
        llBack.setOnClickListener(buttonClickListener);

        llRoomCreate = (LinearLayout) findViewById(R.id.llRoomCreate);
        llRoomCreate.setOnClickListener(buttonClickListener);

        lvUserSelect = (ListView) findViewById(R.id.lvUserSelect);

        // New rooms start with the own id selected; invites start with the current members, whom
        // the adapter locks.
        if( isNewRoomCreate ) {
            checkedIds = app.pref.getValue("memberId", ""); // 본인
        }
        else {
            checkedIds = this.users;
        }

        // The reply text itself is not used; on success the list is read from the local
        // UserProfile table.
        httpService.getUserList(app, new httpService.HttpCallback() {
            @Override
            public void httpDone(String data) {
                if (!"Exception".equals(data) && !"res fail".equals(data)) {
                    refreshUserListView(false);
                }
            }
        });

        edtSearch = (EditText) findViewById(R.id.edtSearch);

        llDelete = (LinearLayout) findViewById(R.id.llDelete);
        llDelete.setOnClickListener(buttonClickListener);
        // The delete button stays hidden until the search box contains text.
        llDelete.setVisibility(View.GONE);

        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        llSearch.setOnClickListener(buttonClickListener);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Shows the delete button while the box has text and hides it when it becomes
                // empty.
                if(edtSearch.getText().toString().length() > 0) {
                    llDelete.setVisibility(View.VISIBLE);
                }
                else {
                    llDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * A search matches the typed text anywhere in either the user name or the user id, using LIKE
     * with % on both sides.
     */
    public void refreshUserListView(Boolean search){

        if( !search ) {
            userProfileList = UserProfile.find(UserProfile.class, "");
        }
        else {
            String strId = edtSearch.getText().toString();
            String strName = edtSearch.getText().toString();

            userProfileList = UserProfile.findWithQuery(UserProfile.class, "select * from USER_PROFILE where user_name LIKE ? or user_id LIKE ?", "%"+strId+"%", "%"+strName+"%" );
        }

        if( userProfileList != null && userProfileList.size() > 0 ) {
            // The adapter is created once and reused, and selections live in checkedIds on this
            // activity, so they survive switching between search results and the full list.
            if( chattingUserListAdapter == null ) {
                chattingUserListAdapter = new ChattingUserListAdapter(activity, getApplicationContext(), R.layout.chatting_user_select_list_item);
            }
            chattingUserListAdapter.setData(userProfileList);
            // Setting the adapter again makes the list rebind with the new data.
            lvUserSelect.setAdapter(chattingUserListAdapter);
            lvUserSelect.setVisibility(View.VISIBLE);
        }
        else {
            // An empty result leaves the previous list on screen; a message is shown only when
            // searching.
            if( search ) {
                ToastUtils.Toast(context, "검색 결과가 없습니다.");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
