/*
 * Body of POST account/profile, answered with a ResponseLogin that holds the updated user; it
 * extends UpdateLocationRequest, so session and position go along.
 */
package com.belbenex.xenhan.model.request;

/**
 * The edited profile; file is the new avatar, null when unchanged.
 */
public class UpdateProfileRequest extends UpdateLocationRequest {
	private String userName;
	private String userEmail;
	/**
	 * An int, so a gender never set goes out as 0.
	 */
	private int userGender;
	private String userPhone;
	/**
	 * getFile is the only getter here; a null file is left out of the JSON by Gson's defaults.
	 */
	private FileInfo file;
	/**
	 * A primitive long, so it is sent as 0 when not set.
	 */
	private long inviter;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setUserGender(int userGender) {
		this.userGender = userGender;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public FileInfo getFile() {
		return file;
	}

	public void setFile(FileInfo file) {
		this.file = file;
	}

	public void setInviter(long inviter) {
		this.inviter = inviter;
	}
}
