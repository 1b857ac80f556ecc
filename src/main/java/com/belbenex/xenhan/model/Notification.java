package com.belbenex.xenhan.model;

import com.google.gson.Gson;

/**
 * A notification row, from the server and cached in the Notification table. data holds the
 * notification's DataNoti as JSON text; userType is the role (1 merchant, 2 shipper) it was sent to.
 */
public class Notification {
	private Long notificationId;
	private long createTime;
	private long receiver;
	private String type;
	private long finishTime;
	private String message;
	private int status;
	private String data;
	private int userType;

	public Long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(Long notificationId) {
		this.notificationId = notificationId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getReceiver() {
		return receiver;
	}

	public void setReceiver(long receiver) {
		this.receiver = receiver;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * Parses data; null when it is empty or not valid JSON. Data without a type takes the
	 * notification's type.
	 */
	public DataNoti getDataNoti() {
		DataNoti dataNoti = null;
		try {
			dataNoti = new Gson().fromJson(data, DataNoti.class);
		} catch (Exception e) {
			return null;
		}
		if (dataNoti != null && dataNoti.getType() == null) {
			dataNoti.setType(type);
		}
		return dataNoti;
	}
}
