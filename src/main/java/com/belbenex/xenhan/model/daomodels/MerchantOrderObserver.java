/*
 * Caches merchant orders in the local greenDAO database and keeps it in step with the server
 * through two paged sync loops. merchantLoadOrders walks backward through lastUpdate values for a
 * full load, while merchantGetOrders fetches changes above a lower lastUpdate bound. Both store or
 * delete each received order, save its embedded users through UserObserver, and report every page
 * to an OrderEventListener. Two preference keys persist the progress of each loop, so
 * loadLastOrders can resume an interrupted sync on the next call. The query methods read pages of
 * 20 back out, highest order id first.
 */
package com.belbenex.xenhan.model.daomodels;

import android.util.Log;

import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.dao.MerchantOrderDao;
import com.belbenex.xenhan.model.response.ResponseMerchantGetOrders;
import com.belbenex.xenhan.model.response.ResponseMerchantLoadOrders;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MerchantOrderObserver {
	private static String TAG = MerchantOrderObserver.class.getSimpleName();
	/**
	 * Shared instance, created lazily by getInstance and dropped by clear, so the next call
	 * rebuilds it with a DAO taken from the application session.
	 */
	static MerchantOrderObserver _sharedMerchantOrderObserver = null;
	public static final int NOF_PER_PAGE = 20;
	private MerchantOrderDao merchantOrderDao;

	/**
	 * Holds the lastUpdate cursor of an unfinished full load; it is set to the invalid marker once
	 * the load ends.
	 */
	private static String kMaxMerchantOrderLoaded = "kMaxMerchantOrderLoaded";
	/**
	 * Holds the lower lastUpdate bound of an unfinished change sweep; it is reset to the invalid
	 * marker when the sweep ends.
	 */
	private static String kMinMerchantOrderLastUpdate = "kMinMerchantOrderLastUpdate";


	public static MerchantOrderObserver getInstance() {
		if (_sharedMerchantOrderObserver == null) {
			_sharedMerchantOrderObserver = new MerchantOrderObserver();
		}
		return _sharedMerchantOrderObserver;
	}

	public static void clear() {
		_sharedMerchantOrderObserver = null;
	}

	public MerchantOrderObserver() {
		merchantOrderDao = ProjectApplication.getInstance().getDaoSession()
				.getMerchantOrderDao();
	}

	/**
	 * Returns the 20 highest order ids, marks each order shown, and attaches the shipper, creator
	 * and merchant user objects looked up by their ids.
	 */
	public List<MerchantOrder> getLastOrders() {
		List<MerchantOrder> orders = merchantOrderDao.queryBuilder()
				.orderDesc(MerchantOrderDao.Properties.orderId)
				.limit(NOF_PER_PAGE).list();
		if (orders != null && orders.size() > 0) {
			for (MerchantOrder order : orders) {
				order.setMerchantShow(1L);
				order.setShipper(UserObserver.getInstance().getUserById(order.getShipperId()));
				order.setCreator(UserObserver.getInstance().getUserById(order.getCreatorId()));
				order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchantId()));
			}
		}
		return orders;
	}

	/**
	 * Same as getLastOrders but limited to ids strictly below max_id, for paging backward.
	 */
	public List<MerchantOrder> getOrdersToMaxId(long max_id) {
		List<MerchantOrder> orders = merchantOrderDao.queryBuilder()
				.where(MerchantOrderDao.Properties.orderId.lt(max_id))
				.orderDesc(MerchantOrderDao.Properties.orderId)
				.limit(NOF_PER_PAGE).list();
		if (orders != null && orders.size() > 0) {
			for (MerchantOrder order : orders) {
				order.setMerchantShow(1L);
				order.setShipper(UserObserver.getInstance().getUserById(order.getShipperId()));
				order.setCreator(UserObserver.getInstance().getUserById(order.getCreatorId()));
				order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchantId()));
			}
		}
		return orders;
	}

	/**
	 * A bound is skipped when it is zero or negative. Example: maxId 100 and minId 50 select ids
	 * 51 to 99, newest 20 of them.
	 */
	public List<MerchantOrder> getOrders(long maxId, long minId) {
        QueryBuilder builder = merchantOrderDao.queryBuilder()
                .orderDesc(MerchantOrderDao.Properties.orderId)
                .limit(NOF_PER_PAGE);
        if (maxId > 0) {
            builder = builder.where(MerchantOrderDao.Properties.orderId.lt(maxId));
        }
        if (minId > 0) {
            builder = builder.where(MerchantOrderDao.Properties.orderId.gt(minId));
        }
		List<MerchantOrder> orders = builder.list();
		if (orders != null && orders.size() > 0) {
			for (MerchantOrder order : orders) {
				order.setMerchantShow(1L);
				order.setShipper(UserObserver.getInstance().getUserById(order.getShipperId()));
				order.setCreator(UserObserver.getInstance().getUserById(order.getCreatorId()));
				order.setMerchant(UserObserver.getInstance().getUserById(order.getMerchantId()));
			}
		}
		return orders;
	}

	public interface OrderEventListener {
		void didGetNewOrders(List<MerchantOrder> orders);

		void didLoadMoreOrders(List<MerchantOrder> orders);

		void loadError(Throwable error);

		void noMoreData();

	}

	public void loadLastOrders(final OrderEventListener listener) {
		// Sorting by lastUpdate descending with limit 1 yields the newest change in the cache,
		// despite the variable's name.
		List<MerchantOrder> orders = merchantOrderDao.queryBuilder()
				.orderDesc(MerchantOrderDao.Properties.lastUpdate)
				.limit(1).list();
		long minLastUpdate = 0;
		if (orders != null && orders.size() > 0) {
			minLastUpdate = orders.get(0).getLastUpdate();
		}
		// Nothing cached yet: full load. Otherwise resume the pending load and fetch recent changes.
		if (minLastUpdate == 0) {
			ProjectApplication.getInstance().getAppPreferences().putLong(kMaxMerchantOrderLoaded, minLastUpdate);
            // A full load begins with 0 as its upper lastUpdate value; each later page uses the
            // oldest lastUpdate of the page before.
            merchantLoadOrders(minLastUpdate, listener);
        } else {
			long maxMerchantOrderLoaded = ProjectApplication.getInstance().getAppPreferences().getLong(kMaxMerchantOrderLoaded, AppConfig.kInvalidLastUpdate);
			// A positive cursor means an earlier full load stopped after a full page, so it is
			// resumed alongside the change sweep.
			if (maxMerchantOrderLoaded > 0) {
				merchantLoadOrders(maxMerchantOrderLoaded, listener);
			}
			// Backing off by the buffer fetches again changes close to the newest cached one; the
			// result is floored at 0.
			minLastUpdate = Math.max(minLastUpdate-AppConfig.kLastupdateBuffer, 0);
			long lastMinLastUpdate = ProjectApplication.getInstance().getAppPreferences().getLong(kMinMerchantOrderLastUpdate, AppConfig.kInvalidLastUpdate);
            if (lastMinLastUpdate >= 0) {
				// Taking the smaller bound keeps an unfinished earlier sweep covered. Example: if
				// the buffer were 60, a newest value of 1000 gives 940, and a stored bound of 900
				// lowers it to 900.
				minLastUpdate = Math.min(minLastUpdate, lastMinLastUpdate);
			}
			// Stored before the request, so an interrupted sweep leaves this bound for the next
			// call to merge.
			ProjectApplication.getInstance().getAppPreferences().putLong(kMinMerchantOrderLastUpdate, minLastUpdate);
			merchantGetOrders(0, minLastUpdate, listener);
		}
	}

	/**
	 * Sorts newest lastUpdate first; getLastUpdate must be non-null for every order compared.
	 */
	public class SortByLastUpdate implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			MerchantOrder order1 = (MerchantOrder) o1;
			MerchantOrder order2 = (MerchantOrder) o2;
			return -order1.getLastUpdate().compareTo(order2.getLastUpdate());
		}
	}

	public void merchantLoadOrders(final long maxLastUpdate, final OrderEventListener listener) {
		Log.e(TAG, "merchantLoadOrders Max: " + String.valueOf(maxLastUpdate));
		ServiceUtils.merchantloadOrders(maxLastUpdate, new RequestCallback<ResponseMerchantLoadOrders>() {
			@Override
			public void onResponse(ResponseMerchantLoadOrders response) {
				if (response.getOrders() != null && response.getOrders().size() > 0) {
					for (MerchantOrder obj : response.getOrders()) {
						// Orders hidden from the merchant or with a negative status are removed
						// from the cache rather than stored.
						if (obj.getMerchantShow() == 0 || obj.getStatus() < 0) {
							merchantOrderDao.delete(obj);
						} else {
							merchantOrderDao.insertOrReplace(obj);
							if (obj.getShipper() != null) {
								UserObserver.getInstance().insertOrUpdate(obj.getShipper());
								// Reads the user back after saving it, so the order holds the
								// instance kept by UserObserver. An exception here propagates,
								// unlike the creator and merchant blocks below, which swallow
								// theirs.
								obj.setShipper(UserObserver.getInstance().getUserById(obj.getShipper().getUserId()));
							}
							if (obj.getCreator() != null) {
								try {
									UserObserver.getInstance().insertOrUpdate(obj.getCreator());
									obj.setCreator(UserObserver.getInstance().getUserById(obj.getCreator().getUserId()));
								} catch (Exception ex) {

								}
							}
							if (obj.getMerchant() != null) {
								try {
									UserObserver.getInstance().insertOrUpdate(obj.getMerchant());
									obj.setMerchant(UserObserver.getInstance().getUserById(obj.getMerchant().getUserId()));
								} catch (Exception ex) {

								}
							}
						}
					}
					// A page of 20 or more may have more behind it. The copy is sorted so its last
					// element has the oldest lastUpdate, which becomes the next cursor. Example: a
					// page spanning 500 down to 420 triggers a request with 420 as maxLastUpdate.
					if (response.getOrders().size() >= NOF_PER_PAGE) {
						List<MerchantOrder> orders = new ArrayList<>();
						orders.addAll(response.getOrders());
						Collections.sort(orders, new SortByLastUpdate());
						long _minLastUpdate = orders.get(orders.size()-1).getLastUpdate();
						if (_minLastUpdate > 0) {
							// Saved before the next request, so loadLastOrders can resume from
							// here if the chain stops.
							ProjectApplication.getInstance().getAppPreferences().putLong(kMaxMerchantOrderLoaded, _minLastUpdate);
							merchantLoadOrders(_minLastUpdate, listener);
						} else {
							ProjectApplication.getInstance().getAppPreferences().putLong(kMaxMerchantOrderLoaded, AppConfig.kInvalidLastUpdate);
							if (listener != null) {
								listener.noMoreData();
							}
						}
					} else {
						// A short page ends the load, so the cursor is cleared.
						ProjectApplication.getInstance().getAppPreferences().putLong(kMaxMerchantOrderLoaded, AppConfig.kInvalidLastUpdate);
					}
					// Runs for every non-empty page, including pages that start another request,
					// so the listener may receive several batches per load.
					if (listener != null) {
						listener.didGetNewOrders(response.getOrders());
					}
				} else {
					ProjectApplication.getInstance().getAppPreferences().putLong(kMaxMerchantOrderLoaded, AppConfig.kInvalidLastUpdate);
					if (listener != null) {
						listener.noMoreData();
					}
				}
			}

			@Override
			public void onFailure(String errorMessage, int errorCode) {
				if (listener != null) {
					listener.loadError(new Throwable(errorMessage));
				}
			}
		});
	}

	/**
	 * Handles each order the same way as merchantLoadOrders, but paging stops once the oldest
	 * lastUpdate on a page is no longer above minLastUpdate.
	 */
	public void merchantGetOrders(final long maxLastUpdate, final long minLastUpdate, final OrderEventListener listener) {
		Log.e(TAG, "merchantGetOrders Max: " + String.valueOf(maxLastUpdate) +
				" - Min: " + String.valueOf(minLastUpdate));
		ServiceUtils.merchantGetOrdersV5(maxLastUpdate, minLastUpdate,
				new RequestCallback<ResponseMerchantGetOrders>() {
					@Override
					public void onResponse(ResponseMerchantGetOrders response) {
						if (response.getOrders() != null && response.getOrders().size() > 0) {
							for (MerchantOrder obj : response.getOrders()) {
								if (obj.getMerchantShow() == 0 || obj.getStatus() < 0) {
									merchantOrderDao.delete(obj);
								} else {
									merchantOrderDao.insertOrReplace(obj);
									if (obj.getShipper() != null) {
										UserObserver.getInstance().insertOrUpdate(obj.getShipper());
										obj.setShipper(UserObserver.getInstance().getUserById(obj.getShipper().getUserId()));
									}
									if (obj.getCreator() != null) {
										try {
											UserObserver.getInstance().insertOrUpdate(obj.getCreator());
											obj.setCreator(UserObserver.getInstance().getUserById(obj.getCreator().getUserId()));
										} catch (Exception ex) {

										}
									}
									if (obj.getMerchant() != null) {
										try {
											UserObserver.getInstance().insertOrUpdate(obj.getMerchant());
											obj.setMerchant(UserObserver.getInstance().getUserById(obj.getMerchant().getUserId()));
										} catch (Exception ex) {

										}
									}
								}
							}
							if (response.getOrders().size() >= NOF_PER_PAGE) {
								List<MerchantOrder> orders = new ArrayList<>();
								orders.addAll(response.getOrders());
								Collections.sort(orders, new SortByLastUpdate());
								long _minLastUpdate = orders.get(orders.size()-1).getLastUpdate();
								// Example: with minLastUpdate 900 and a full page whose oldest
								// lastUpdate is 950, the next request passes 950 as maxLastUpdate
								// with the same 900 bound. At 900 or below, the sweep ends.
								if (_minLastUpdate > minLastUpdate) {
									merchantGetOrders(_minLastUpdate, minLastUpdate, listener);
								} else {
									ProjectApplication.getInstance().getAppPreferences().putLong(kMinMerchantOrderLastUpdate, AppConfig.kInvalidLastUpdate);
									if (listener != null) {
										listener.noMoreData();
									}
								}
							} else {
								// The stored bound is cleared on every normal finish, so only an
								// interrupted sweep leaves a value for loadLastOrders to merge.
								ProjectApplication.getInstance().getAppPreferences().putLong(kMinMerchantOrderLastUpdate, AppConfig.kInvalidLastUpdate);
							}
							if (listener != null) {
								listener.didGetNewOrders(response.getOrders());
							}
						} else {
							ProjectApplication.getInstance().getAppPreferences().putLong(kMinMerchantOrderLastUpdate, AppConfig.kInvalidLastUpdate);
							if (listener != null) {
								listener.noMoreData();
							}
						}
					}

					@Override
					public void onFailure(String errorMessage, int errorCode) {
						if (listener != null) {
							listener.loadError(new Throwable(errorMessage));
						}
					}
				});
	}

	/**
	 * Sends no request: it logs and reports noMoreData at once.
	 */
	public void loadMore(long minOrderId, final OrderEventListener listener) {
		Log.e(TAG, "Load more: " + String.valueOf(minOrderId));
		if (listener != null) {
			listener.noMoreData();
		}
	}

	public void deleteAll() {
		merchantOrderDao.deleteAll();
	}

	public void deleteOrderFromDB(long orderId) {
		// The order id is passed as the DAO key.
		merchantOrderDao.deleteByKey(orderId);
	}

	public void insertOrReplace(MerchantOrder order) {
		merchantOrderDao.insertOrReplace(order);
	}

}
