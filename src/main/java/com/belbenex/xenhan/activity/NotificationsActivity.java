/*
 * Lists notifications in a recycler view fed by NotificationObserver. Cached notifications are
 * shown first and the latest ones are then requested from the server. Pull-to-refresh reloads the
 * list from the start. Scrolling to the bottom triggers a delayed load of older items, taken from
 * the cache when it has them and otherwise from the server. The onLoading flag keeps load-more
 * requests from overlapping, and the observer callbacks clear it. A DataNoti posted on the
 * EventBus also reloads the list, and without a session the activity hands over to the splash
 * screen and closes.
 */
package com.belbenex.xenhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.baoyz.widget.PullRefreshLayout;
import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.NotificationAdapter;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.gcm.NotificationHandleActivity;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.Notification;
import com.belbenex.xenhan.model.daomodels.NotificationObserver;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.ProgressHUD;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotificationsActivity extends Activity implements NotificationAdapter.NotificationAdapterListener {
    private static String TAG = NotificationsActivity.class.getSimpleName();

    /**
     * Static handle on the live instance, set at the start of onCreate and cleared in onDestroy.
     */
    private static NotificationsActivity sharedNotificationsActivity = null;

    LinearLayoutManager linearLayoutManager;

    private PullRefreshLayout pullRefreshLayout;
    NotificationAdapter mAdapter;
    /**
     * True from the moment the bottom is reached until a load-more finishes, either through an
     * observer callback or through loadMore's local path; while true, further scrolling starts
     * nothing.
     */
    private boolean onLoading = false;

    ProgressHUD progressHUD = null;

     protected ProgressBar loadingProgressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        sharedNotificationsActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        progressHUD = new ProgressHUD(this, "");

        // Views and the adapter are only set up with a session; otherwise mAdapter stays null and
        // the activity is finishing.
        if (checkForLoginAndRole()) {
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);

            //init view
            RecyclerView notiRecyclerView = (RecyclerView) findViewById(R.id.notiRecyclerView);
            pullRefreshLayout = (PullRefreshLayout)findViewById(R.id.swipeRefreshLayout);
            mAdapter = new NotificationAdapter(this);
            notiRecyclerView.setAdapter(mAdapter);
            linearLayoutManager = new LinearLayoutManager(this);
            notiRecyclerView.setLayoutManager(linearLayoutManager);

            refreshData();

            pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }
            });
            pullRefreshLayout.setRefreshStyle(0);
            pullRefreshLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            findViewById(R.id.btnImgBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            notiRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) //check for scroll down
                    {
                        if (!onLoading) {

                            int visibleItemCount = linearLayoutManager.getChildCount();
                            int totalItemCount = linearLayoutManager.getItemCount();
                            int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                            // The bottom is reached when the first visible position plus the
                            // visible count covers every item. For example, 15 + 5 >= 20 triggers
                            // with 20 items.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                onLoading = true;
                                loadingProgressBar.setVisibility(View.VISIBLE);

                                // The flag is set before the one-second delay, so scrolling during
                                // the wait does not queue more loads.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMore();
                                    }
                                }, 1000);
                            }
                        }
                    }
                }
            });
            // Track screen view
            ProjectApplication.getInstance().trackScreenView(TAG);
        }

        // Registration happens on both paths, so the unregister in onDestroy always has a matching
        // register.
        EventBus.getDefault().register(this);
    }

    /**
     * A null or empty session id counts as logged out: the splash screen is started, this activity
     * finishes, and the result is false.
     */
    private boolean checkForLoginAndRole() {
        if (AppConfig.session_id == null || AppConfig.session_id.isEmpty()) {
            Intent i = new Intent(this, SplashScreen.class);
            startActivity(i);
            finish();
            return false;
        }
        return true;
    }


    /**
     * Every callback hides the footer progress, clears onLoading and stops the pull-to-refresh
     * spinner; only a successful load appends items.
     */
    NotificationObserver.NotificationEventListener observerListener = new NotificationObserver.NotificationEventListener() {
        @Override
        public void didGetNewNotifications(List<Notification> notifications) {
            mAdapter.addMoreNoti(notifications);
            loadingProgressBar.setVisibility(View.GONE);
            onLoading = false;
            refreshList();
        }

        @Override
        public void noMoreData() {
            refreshList();
            loadingProgressBar.setVisibility(View.GONE);
            onLoading = false;
        }

        @Override
        public void loadError(Throwable t) {
            loadingProgressBar.setVisibility(View.GONE);
            onLoading = false;
            refreshList();
        }
    };

    public void getNotificationFromServer() {
        NotificationObserver.getInstance().loadLastNotifications(observerListener);
    }

    private void refreshList() {
        pullRefreshLayout.setRefreshing(false);
    }


    /**
     * Older items are those below the adapter's smallest id. Cached ones are appended at once. If
     * none are cached, the server is asked and the method returns early, leaving the progress bar
     * and onLoading for the listener to reset. With a smallest id of 0 or less, nothing is loaded
     * and both are reset here.
     */
    private void loadMore() {
        loadingProgressBar.setVisibility(View.VISIBLE);
        long min_id = mAdapter.getMinId();
        if(min_id > 0){
            List<Notification> notifications = NotificationObserver.getInstance().getNotificationsToId(min_id);
            if(notifications != null  && notifications.size() > 0){
                mAdapter.addMoreNoti(notifications);
            }else{
                // Nothing cached locally: fetch older ones from the server
                NotificationObserver.getInstance().loadNotifications(min_id,0,observerListener);
                return;
            }
        }
        loadingProgressBar.setVisibility(View.GONE);
        onLoading = false;

    }

    /**
     * Empties the adapter, shows the cached latest notifications, then asks the server for the
     * latest ones, whose results the listener appends.
     */
    public void refreshData() {
        mAdapter.refreshNoti(null);
        List<Notification> notifications = NotificationObserver.getInstance().getLastNotifications();
        if(notifications != null  && notifications.size() > 0){
            mAdapter.addMoreNoti(notifications);
        }
        getNotificationFromServer();
    }

    @Override
    public void onItemClick(int position) {
        DataNoti dataNoti = mAdapter.getDataNoti(position);
        // A position without notification data is ignored.
        if (dataNoti != null) {
            NotificationHandleActivity.handleForNotification(dataNoti, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedNotificationsActivity = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(DataNoti event) {
        // EventBus calls a subscriber with the default thread mode on the poster's thread, so the
        // refresh is moved to the UI thread before touching views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No adapter when the screen was started without a session and is closing.
                if (mAdapter != null) {
                    refreshData();
                }
            }
        });
    }
}
