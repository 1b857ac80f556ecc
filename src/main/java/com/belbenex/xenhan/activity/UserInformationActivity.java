/*
 * Shows a user's ratings as a paged list with pull-to-refresh. showUserInformationActivity passes
 * the user in the intent. initData reloads that user by id from UserObserver, binds it and builds
 * one GetUserRating request that is reused for every page. getData sends the request, and the
 * offset the server returns becomes the next page's offset. Pull-to-refresh resets it to 0, and
 * the adapter's load-more callback fetches the next page unless onLoading shows a request still
 * running.
 */
package com.belbenex.xenhan.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.adapter.UserRateInfoAdapter;
import com.belbenex.xenhan.app.ProjectApplication;
import com.belbenex.xenhan.databinding.ActivityUserInformationBinding;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.daomodels.UserObserver;
import com.belbenex.xenhan.model.request.GetUserRating;
import com.belbenex.xenhan.model.response.ResponseUserRatingInfo;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.AppConfig;
import com.belbenex.xenhan.util.Utils;

import java.io.Serializable;
import java.util.Locale;

public class UserInformationActivity extends AppCompatActivity implements View.OnClickListener {
    private static String TAG = UserInformationActivity.class.getSimpleName();
    public static String IS_PRIVATE_MODE = "IS_PRIVATE_MODE";
    private UserRateInfoAdapter adapter;
    ActivityUserInformationBinding binding;

    private boolean onLoading = false;
    private long offset = 0;
    private TextView dataInfoTextView;
    private SwipeRefreshLayout refreshLayout;
    private GetUserRating getUserRating;
    private BaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_information);
        // The binding's setContentView replaces the layout set just above, so every later
        // findViewById looks in the bound layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_information);
        initData();
        // initData leaves getUserRating null after showing an error alert, so setup stops here and
        // no request is sent.
        if (getUserRating == null) {
            return;
        }
        initView();
        getData();
        //-----
        ProjectApplication.getInstance().trackScreenView(TAG);
    }

    public void initView() {
        View toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) toolbar.findViewById(R.id.titleText)).setText(getString(R.string.user_info_title));

        dataInfoTextView = (TextView) findViewById(R.id.data_infor_textview);
        dataInfoTextView.setText(String.format(
                Locale.getDefault(), "%s %s",
                getResources().getString(R.string.rate_data_info), user.getDisplayName()));

        //=========================
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.green300);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offset 0 makes the next response replace the list instead of appending, and the
                // empty-data notice is hidden until that response decides.
                offset = 0;
                getUserRating.setOffset(offset);
                if (dataInfoTextView.getVisibility() == View.VISIBLE) {
                    dataInfoTextView.setVisibility(View.GONE);
                }
                getData();
            }
        });


        //=====================RecycleView=============

        RecyclerView listRateRecycleView = (RecyclerView) findViewById(R.id.userRecyclerView);
        listRateRecycleView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new UserRateInfoAdapter(new UserRateInfoAdapter.UserRateInfoAdapterListener() {
            @Override
            public void onLoadMore() {
                // onLoading is checked when the adapter asks for more; the fetch itself runs 100
                // ms later on the main thread.
                if (!onLoading) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }, 100);
                }
            }
        });

        listRateRecycleView.setAdapter(adapter);

        setPrestigeView();
    }

    private void setPrestigeView() {

    }

    private void refreshList() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void initData() {

        try {
            Serializable tmpUser = getIntent().getSerializableExtra("com.belbenex.xenhan.key.user");
            if (tmpUser instanceof BaseUser) {
                // The intent's user is used only for its id; the shown user is the one
                // UserObserver returns, and a missing match leaves user null for the check below.
                user = UserObserver.getInstance().getUserById(((BaseUser) tmpUser).getUserId());
                binding.setUser(user);
            }
        } catch (Exception ex) {
            Utils.showErrorAlert(this);
            return;
        }

        if (user == null || user.getUserId() <= 0) {
            Utils.showErrorAlert(this);
            return;
        }
        getUserRating = new GetUserRating();
        getUserRating.setOffset(offset);
        getUserRating.setSessionId(AppConfig.session_id);
        // Coordinates are set only when the tracker can get a location; otherwise the request is
        // sent without them.
        if (ProjectApplication.getGpsTracker().canGetLocation()) {
            getUserRating.setUserLat(ProjectApplication.getGpsTracker().getLatitude());
            getUserRating.setUserLong(ProjectApplication.getGpsTracker().getLongitude());
        }
        getUserRating.setRateUser(user.getUserId());
    }

    public void getData() {
        this.onLoading = true;

        ServiceUtils.getRatingData(getUserRating, new RequestCallback<ResponseUserRatingInfo>() {
            @Override
            public void onResponse(ResponseUserRatingInfo response) {
                if (response.getRates() != null && response.getRates().size() > 0) {
                    boolean canLoadMore = false;
                    // 20 acts as the page size: a full page of 20 allows another load, while 7
                    // results mark the end of the list.
                    if (response.getRates().size() >= 20) {
                        canLoadMore = true;
                    } else {
                        canLoadMore = false;
                    }
                    // Offset 0 means a first load or a refresh, so the list is replaced; any other
                    // offset appends.
                    if (offset == 0) {
                        //lần đầu, refresh hoặc load lần đầu tiên,sau đó resume,resume.
                        adapter.refreshRates(response.getRates(), canLoadMore);

                    } else {
                        adapter.addMoreRates(response.getRates(), canLoadMore);
                    }
                    // The next offset comes from the server response, not from counting rows here.
                    offset = response.getOffset();
                    getUserRating.setOffset(offset);
                } else {
                    // An empty first page shows the no-data notice. addMoreRates(null, false)
                    // tells the adapter there is nothing more to load, whatever the offset.
                    if (offset == 0) {
                        //hiển thị thông báo hỏi, trước hết set lại cho nó.
                        dataInfoTextView.setVisibility(View.VISIBLE);
                    }
                    adapter.addMoreRates(null, false);
                }
                // Both callbacks stop the refresh spinner and clear onLoading, so paging can go on
                // after a failure.
                refreshList();
                onLoading = false;
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                refreshList();
                onLoading = false;
                Utils.showAlertDialogWithMessage(UserInformationActivity.this, getString(R.string.error_title), errorMessage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backBtn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The private-mode extra is added only when isPrivateMode is true.
     */
    public static void showUserInformationActivity(Context context, BaseUser user, boolean isPrivateMode) {
        Intent intent = new Intent(context, UserInformationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.belbenex.xenhan.key.user", user);
        if (isPrivateMode) {
            bundle.putBoolean(IS_PRIVATE_MODE, true);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
