/*
 * Caches notifications in the local database and pulls new ones from the server in pages of 20,
 * keyed by the current user's type. loadLastNotifications uses the newest cached id as the lower
 * bound. loadNotifications keeps requesting pages below the last id received until a page comes
 * back short, storing every notification and passing only the current user type's ones to the
 * listener. The getters read cached pages back, newest id first, filtered by user type.
 * AppConfig.user must be set before any of these methods is called.
 */
package com.belbenex.xenhan.model.daomodels;

import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.location.GPSTracker;
import com.belbenex.xenhan.model.Notification;
import com.belbenex.xenhan.model.dao.NotificationDao;
import com.belbenex.xenhan.model.request.GetNotificationRequestV3;
import com.belbenex.xenhan.model.response.ResponseGetNotification;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class NotificationObserver {
	/**
	 * Lazily created shared instance; clear drops it so the next getInstance builds a new one.
	 */
	static NotificationObserver _sharedNotificationObserver = null;
	public static final int NOF_PER_PAGE = 20;
	private NotificationDao nofDao;

	public static NotificationObserver getInstance() {
		if (_sharedNotificationObserver == null) {
			_sharedNotificationObserver = new NotificationObserver();
		}
		return _sharedNotificationObserver;
	}

	public static void clear() {
		_sharedNotificationObserver = null;
	}

	public NotificationObserver() {
		nofDao = ProjectApplication.getInstance().getDaoSession()
				.getNotificationDao();
	}

	/**
	 * Returns up to 20 of the newest cached notifications for the current user type.
	 */
	public List<Notification> getLastNotifications() {
		int currentUserType = AppConfig.user.getUserType();
		return nofDao
				.queryBuilder()
				.where(NotificationDao.Properties.userType.eq(currentUserType))
				.orderDesc(NotificationDao.Properties.notificationId)
				.limit(NOF_PER_PAGE).list();
	}

	/**
	 * Returns up to 20 notifications for the current user type with ids strictly below max_id, for
	 * paging backward.
	 */
	public List<Notification> getNotificationsToId(long max_id) {
		int currentUserType = AppConfig.user.getUserType();
		return nofDao
				.queryBuilder()
				.where(NotificationDao.Properties.notificationId.lt(max_id),
						NotificationDao.Properties.userType.eq(currentUserType))
				.orderDesc(NotificationDao.Properties.notificationId)
				.limit(NOF_PER_PAGE).list();

	}

	public interface NotificationEventListener {
		void didGetNewNotifications(List<Notification> notifications);

		void loadError(Throwable error);

		void noMoreData();
	}

	/**
	 * The newest cached id for this user type becomes min_id, so only newer notifications are
	 * requested. With an empty cache it stays 0 and no lower bound is sent.
	 */
	public void loadLastNotifications(NotificationEventListener listener) {
		int currentUserType = AppConfig.user.getUserType();
		List<Notification> nofs = nofDao
				.queryBuilder()
				.where(NotificationDao.Properties.userType.eq(currentUserType))
				.orderDesc(NotificationDao.Properties.notificationId).limit(1)
				.list();
		long max_id = 0;
		if (nofs != null && nofs.size() > 0) {
			max_id = nofs.get(0).getNotificationId();
		}
		loadNotifications(0, max_id, listener);

	}

	public void loadNotifications(final long max_id, final long min_id,
			final NotificationEventListener listener) {
		GetNotificationRequestV3 getNotificationRequest = new GetNotificationRequestV3();
		getNotificationRequest.setSessionId(AppConfig.session_id);
		// Without a location fix the request carries 0 for both latitude and longitude.
		double userLat = 0, userLng = 0;
		GPSTracker gps = ProjectApplication.getGpsTracker();
		if (gps.canGetLocation()) {
			gps.getLocationData();
			userLat = gps.getLatitude();
			userLng = gps.getLongitude();
		}
		getNotificationRequest.setUserLat(userLat);
		getNotificationRequest.setUserLong(userLng);
		// Ids of zero or less are left unset on the request.
		if (max_id > 0) {
			getNotificationRequest.setMaxId(max_id);
		}
		if (min_id > 0) {
			getNotificationRequest.setMinId(min_id);
		}
		ServiceUtils.getNotification(getNotificationRequest,
				new RequestCallback<ResponseGetNotification>() {
					@Override
					public void onResponse(ResponseGetNotification response) {
						if (response.getNotifications() != null
								&& response.getNotifications().size() > 0) {
							// The server sends both roles' notifications; the list shows this role's.
							List<Notification> ofRole = new ArrayList<>();
							for (Notification nof : response.getNotifications()) {
								nofDao.insertOrReplace(nof);
								if (nof.getUserType() == AppConfig.user.getUserType()) {
									ofRole.add(nof);
								}
							}
							// A full page may have more behind it: the id of its last element
							// becomes the next max_id, while min_id stays fixed.
							if (response.getNotifications().size() >= NOF_PER_PAGE) {
								long max_id = response.getNotifications()
										.get(response.getNotifications().size() - 1)
										.getNotificationId();
								loadNotifications(max_id, min_id, listener);
							}
							// Called once per non-empty page, possibly with an empty list when
							// every item belongs to a different user type.
							if (listener != null) {
								listener.didGetNewNotifications(ofRole);
							}
						} else {
							// Only an empty response reports noMoreData; a short final page ends
							// the loop without it.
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

	public void deleteAll() {
		nofDao.deleteAll();
	}

}
