/*
 * Persisted chat message record, filled from server JSON or from setters. A few setters normalize
 * values as they are written, and setLastMessage pushes a text into the matching ChattingRoom as
 * that room's latest message. Only room_id, message and user_id come from JSON; every other field
 * stays null until its setter runs.
 */
package net.quavator.chamathnotice.vo;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingData extends Base {

	String roomId;

	String message;

	String userId;

	String userName;

	String chatType;

	String chatTime;

	String readCount;

	String regDate;

	String sendSuccess;

	String sendCode;

	String file;

	public ChattingData(){

	}

	/**
	 * The keys are read in order. A missing key makes getString throw, so the fields after it stay
	 * null. The exception is logged, not rethrown, so a partly filled object is still built. For
	 * example, JSON without "message" leaves message and userId null but roomId set.
	 */
	public ChattingData(JSONObject jsonObject) {

		try {

			roomId = jsonObject.getString("room_id");
			message = jsonObject.getString("message");
			userId = jsonObject.getString("user_id");

		} catch (JSONException e1) {
			Log.e("m-Log", "LectureIndex Exception : " + e1.getMessage());
			e1.printStackTrace();
		}

	}


	/**
	 * Copies only the three JSON-backed fields from the other instance; every other field keeps
	 * its value.
	 */
	public void update(ChattingData chattingData) {
		this.roomId = chattingData.getRoomId();
		this.message = chattingData.getMessage();
		this.userId = chattingData.getUserId();

	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;

		// This reads message as it is at this moment. For chat type "4" with empty text to get the
		// placeholder, setMessage must run before setChatType.
		if("4".equals(chatType) && "".equals(message)) {
			message = "(사진)";
		}
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
		// Negative counts clamp to "0", so "-2" becomes "0". A null or non-numeric value throws
		// NumberFormatException after readCount has already been assigned.
		if (Integer.parseInt(readCount) < 0)
		    this.readCount = "0";
	}


    public void setLastMessage(String id, String message){



        // The room is found by the id parameter, not by this record's roomId. When no room
        // matches, nothing is saved.
        List<ChattingRoom> list = ChattingRoom.find(ChattingRoom.class, "room_id = ?", id);

        if (list != null && list.size() > 0 ) {

            list.get(0).setLastMessage(message);

			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
				// regDate must match yyyy-MM-dd HH:mm:ss, for example 2020-01-02 03:04:05. If
				// parsing fails or regDate is null, the room keeps its old createItem, but the new
				// last message is still saved below.
				Date date = format.parse(regDate);
				list.get(0).setCreateItem(date);
			} catch(Exception e) {
				Log.e("m-Log", "setLastMessage Exception : " + e.getMessage());
				e.printStackTrace();
			}

            list.get(0).save();
        }


    }

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getSendSuccess() {
		return sendSuccess;
	}

	public void setSendSuccess(String sendSuccess) {
		this.sendSuccess = sendSuccess;
	}

	public String getSendCode() {
		return sendCode;
	}

	public void setSendCode(String sendCode) {
		this.sendCode = sendCode;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
