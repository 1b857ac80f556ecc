/*
 * Serializable notification payload carrying a type string, a single order and/or a list of
 * orders, a notification id, a user id and a user type. getOrders turns a lone order into a
 * one-element list on demand. containsOrderId checks both the single order and the list. The two
 * static factories build a payload from a type, and the second adds an order stub whose user id
 * comes from the logged-in user in AppConfig.
 */
package com.belbenex.xenhan.model;

import com.belbenex.xenhan.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataNoti implements Serializable {
	private String type;
	private NotiOrder order;
	private int notificationId;
	private List<NotiOrder> orders;
	private long userId;
    private static final long serialVersionUID = 2;
    
    public static final String NOTIFICATION_SHIPPER_CHANGE_ORDER_LIST = "ShipperChangeOrderList";
	public static String DID_BID_ORDER = "DID_BID_ORDER";
	private int userType;
	
	public List<NotiOrder> getOrders() {
		// When only the single order is set, builds and caches a one-element list; with neither
		// set it returns null. After caching, a later setOrder does not update the list.
		if (orders == null && order != null) {
			orders = new ArrayList<>();
			orders.add(order);
		}
		return orders;
	}
	public void setOrders(List<NotiOrder> orders) {
		this.orders = orders;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public NotiOrder getOrder() {
		return order;
	}
	public void setOrder(NotiOrder order) {
		this.order = order;
	}
	public int getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}
	
	public boolean containsOrderId(long orderId) {
		// Checks the single order first, then the list, so it works whether or not getOrders has
		// built the list yet.
		if (order != null && order.getOrderId() == orderId) {
			return true;
		}
		if (orders != null && orders.size() > 0) {
			for (NotiOrder no : orders) {
				if (no.getOrderId() == orderId) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	public static DataNoti dataNotiWithType(String type) {
		DataNoti dt = new DataNoti();
		dt.type = type;
		return dt;
	}
	

	public static DataNoti dataNotiWithType(String type, long orderId) {
		DataNoti dt = new DataNoti();
		dt.type = type;
		NotiOrder no = new NotiOrder();
		no.setOrderId(orderId);
		// With no logged-in user, the stub's user id is left unset.
		if (AppConfig.user != null) {
			no.setUserId(AppConfig.user.getUserId());
		}
		dt.setOrder(no);
		return dt;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
    
}
