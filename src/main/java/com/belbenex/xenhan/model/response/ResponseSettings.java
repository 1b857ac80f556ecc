package com.belbenex.xenhan.model.response;

/**
 * The app settings the server hands out: for now the default ship amount of a new order.
 */
public class ResponseSettings extends ResponseServer {
	private Setting setting;

	public Setting getSetting() {
		return setting;
	}

	public static class Setting {
		private Order order;

		public Order getOrder() {
			return order;
		}
	}

	public static class Order {
		private int defaultShipAmount;

		public int getDefaultShipAmount() {
			return defaultShipAmount;
		}
	}
}
