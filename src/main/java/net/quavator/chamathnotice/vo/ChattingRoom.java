/*
 * Persisted chat room record holding the room id, a comma-joined list of member ids, the room name
 * and the latest message. Rooms are built from server JSON or from setters.
 * ChattingData.setLastMessage finds a room by room_id and saves its last message and time.
 */
package net.quavator.chamathnotice.vo;

import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingRoom extends Base {

	String roomId;

	String userId;

	String roomName;

	String lastMessage;

	String outTime;

	boolean roomNameEdit;

	boolean isNew;

	public ChattingRoom(){

	}

	/**
	 * Keys are read in order. A missing key stops reading at that point, is logged, and leaves the
	 * later fields null.
	 */
	public ChattingRoom(JSONObject jsonObject) {

		try {

			roomId = jsonObject.getString("room_id");
			userId = jsonObject.getString("user_id");
			roomName = jsonObject.getString("room_name");
			outTime = jsonObject.getString("out_time");

		} catch (JSONException e1) {
			Log.e("m-Log", "ChattingRoom Exception : " + e1.getMessage());
			e1.printStackTrace();
		}
	}


	/**
	 * Copies only roomId and userId; the name, last message and flags keep their values.
	 */
	public void update(ChattingRoom chattingRoom) {
		this.roomId = chattingRoom.getRoomId();
		this.userId = chattingRoom.getUserId();
	}



	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	/**
	 * userId holds comma-joined ids. An empty list takes the new id as it is; otherwise the id is
	 * appended after a comma, so "a" plus "b" gives "a,b". Duplicates are not checked, and a null
	 * userId throws NullPointerException.
	 */
	public void addUser(String userId) {
        if( this.userId.contains(",") ) {
            this.userId = this.userId + "," + userId;
        } else {
            if( "".equals(this.userId) ){
                this.userId = userId;
            } else {
                this.userId = this.userId + "," + userId;
            }
        }
    }

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getOutTime() {
		return outTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public boolean isRoomNameEdit() {
		return roomNameEdit;
	}

	public void setRoomNameEdit(boolean roomNameEdit) {
		this.roomNameEdit = roomNameEdit;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean aNew) {
		isNew = aNew;
	}

	/**
	 * Takes the last element of the query result for room_id and compares its message with the
	 * given text. It returns false when the room has no stored messages.
	 */
	public boolean isChattingLastMessageEqual(String message, String room_id){

		boolean result = false;

		List<ChattingData> list = ChattingData.find(ChattingData.class, "room_id = ? ", room_id);

		if (list != null && list.size() > 0) {
			ChattingData currentChattingData = list.get(list.size() - 1);
			if (currentChattingData.getMessage().equals(message))
				result = true;
		}

		return result;

	}

	/**
	 * Returns the member count as text only for three or more comma-separated ids, so "a,b,c"
	 * gives "3". One or two members give an empty string.
	 */
	public String roomMemberCount(){
        String roomInfo = "";
	    if(getUserId().contains(",")) {
            String[] userIdArray = getUserId().split(",");
			// 3명 이상일 때만 인원 수를 표시한다
			if(3 <= userIdArray.length) {
				roomInfo += "" + userIdArray.length;
			}
        }

        return roomInfo;
    }
}
