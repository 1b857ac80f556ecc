/*
 * Answer of POST notifications: the ResponseServer status plus the notification rows that Gson
 * fills in.
 */
package com.belbenex.xenhan.model.response;

import com.belbenex.xenhan.model.Notification;

import java.util.List;

public class ResponseGetNotification extends ResponseServer {
	private List<Notification> notifications;

	public List<Notification> getNotifications() {
		return notifications;
	}
}
