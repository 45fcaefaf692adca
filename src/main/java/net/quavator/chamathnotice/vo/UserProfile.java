/*
 * Holds one user's profile record: id, name, type, profile and background image paths and status
 * message, with getters and setters. Every field starts as "" rather than null, so a fresh
 * instance reads as empty text. ProfileActivity looks rows up by user_id and treats a null or ""
 * image path as having no image.
 */
package net.quavator.chamathnotice.vo;

public class UserProfile extends Base {

	String userId = "";

	String userName = "";

	String userType = "";

	String imagePath = "";

	String backgroundImagePath = "";

	String profileMessage = "";

	public UserProfile(){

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

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getBackgroundImagePath() {
		return backgroundImagePath;
	}

	public void setBackgroundImagePath(String backgroundImagePath) {
		this.backgroundImagePath = backgroundImagePath;
	}

	public String getProfileMessage() {
		return profileMessage;
	}

	public void setProfileMessage(String profileMessage) {
		this.profileMessage = profileMessage;
	}
}
