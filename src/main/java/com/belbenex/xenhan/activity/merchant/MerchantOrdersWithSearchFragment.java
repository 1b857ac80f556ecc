/*
 * Adds a search mode to the inherited merchant order list. While searchOptions reports a filter,
 * paging goes through merchantSearchOrders with its own searchOffset, pull-to-refresh is disabled,
 * and order-observer events are ignored so their pages do not mix into the results. Otherwise the
 * inherited loading and refresh run. The search overlay is built in onCreateView, so
 * showSearchOverlay must be called only after the view exists.
 */
package com.belbenex.xenhan.activity.merchant;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.fragment.MerchantOrdersFragment;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.daomodels.MerchantOrderObserver;
import com.belbenex.xenhan.model.response.ResponseMerchantGetOrders;
import com.belbenex.xenhan.model.search.MerchantSearchOptions;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.retrofit.RequestCallback;
import com.belbenex.xenhan.util.Utils;

import java.util.List;

public class MerchantOrdersWithSearchFragment extends MerchantOrdersFragment {
	MerchantOrdersSearchView searchOverlayView;
	/**
	 * The fragment's own copy of the overlay's options. Its isFilterAvailable result selects
	 * search or normal mode in loadMore and in every observer callback.
	 */
	MerchantSearchOptions searchOptions = new MerchantSearchOptions();
	/**
	 * Offset for the next search page; 0 means a new search that clears the list first.
	 */
	private long searchOffset = 0;

	@Override
	protected int getFragmentLayoutResource() {
		return R.layout.fragment_merchant_orders_with_search;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		this.searchOverlayView = new MerchantOrdersSearchView(this.getActivity(), rootView.findViewById(R.id.searchOverlayView), merchantOrdersSearchViewListener);
		return rootView;
	}

	public void showSearchOverlay() {
		this.searchOverlayView.showOverlay();
	}



	MerchantOrdersSearchView.MerchantOrdersSearchViewListener merchantOrdersSearchViewListener = new MerchantOrdersSearchView.MerchantOrdersSearchViewListener() {
		@Override
		public void onUpdatedSearchOption(MerchantSearchOptions searchOptions) {
			// The options are copied into the fragment's own object rather than keeping the
			// overlay's reference.
			MerchantOrdersWithSearchFragment.this.searchOptions.copyFrom(searchOptions);

			if (searchOptions.isFilterAvailable())
			{
				searchOffset = 0;
				// Pull-to-refresh is turned off while a filter is active. It is turned back on in
				// the unfiltered branch and in onCancel.
				pullRefreshLayout.setEnabled(false);
				searchOrders();
			}
			else {
				pullRefreshLayout.setRefreshing(true);
				pullRefreshLayout.setEnabled(true);
				refreshData();
			}
		}

		@Override
		public void onCancel() {
			MerchantOrdersWithSearchFragment.this.searchOptions.reset();

			pullRefreshLayout.setRefreshing(true);
			pullRefreshLayout.setEnabled(true);
			refreshData();
		}

		@Override
		public void hideOverlay() {
			Utils.hideKeySoft(MerchantOrdersWithSearchFragment.this.getActivity());
		}
	};

	private void searchOrders () {
		// Only the first page clears the adapter and shows the refresh spinner. Later pages append
		// under the progress bar that loadMore shows.
		if (searchOffset == 0) {
			mAdapter.refreshOrders(null);
			statusInfoTextView.setVisibility(View.GONE);
			pullRefreshLayout.setRefreshing(true);
		}

		ServiceUtils.merchantSearchOrders(searchOptions, searchOffset, new RequestCallback<ResponseMerchantGetOrders>() {
			@Override
			public void onResponse(ResponseMerchantGetOrders response) {
				pullRefreshLayout.setRefreshing(false);
				loadingProgressBar.setVisibility(View.GONE);
				onLoading = false;

				// Only a response with a positive offset is appended and moves searchOffset
				// forward. A null response, or one with offset 0, leaves both the list and the
				// offset as they are.
				if (response != null && response.getOffset() > 0)
				{
					searchOffset = response.getOffset();
					mAdapter.addMoreOrders(response.getOrders());
				}

				updateStatusInfoView();
			}

			@Override
			public void onFailure(String errorMessage, int errorCode) {
				pullRefreshLayout.setRefreshing(false);
				loadingProgressBar.setVisibility(View.GONE);
				onLoading = false;
				updateStatusInfoView();
			}
		});
	}

	@Override
	protected void loadMore() {
		if (searchOptions.isFilterAvailable()) {
			loadingProgressBar.setVisibility(View.VISIBLE);
			searchOrders();
		}
		else {
			super.loadMore();
		}
	}

	@Override
	protected MerchantOrderObserver.OrderEventListener buildObserverListener() {
		return new MerchantOrderObserver.OrderEventListener() {
			@Override
			public void didGetNewOrders(List<MerchantOrder> orders) {
				// Observer pages belong to the unfiltered list. While a filter is active they are
				// dropped so they do not append to the search results.
				if (searchOptions.isFilterAvailable()) return;

				MerchantOrdersWithSearchFragment.this.pullRefreshLayout.setRefreshing(false);
				loadingProgressBar.setVisibility(View.GONE);
				onLoading = false;
				mAdapter.addMoreOrders(orders);

				updateStatusInfoView();
				// needToScrollToTop is acted on here and reset after every new-orders event.
				if (needToScrollToTop) {
					((LinearLayoutManager)ordersRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
				}
				needToScrollToTop = false;
			}

			@Override
			public void didLoadMoreOrders(List<MerchantOrder> orders) {
				if (searchOptions.isFilterAvailable()) return;

				mAdapter.addMoreOrders(orders);
				loadingProgressBar.setVisibility(View.GONE);
				onLoading = false;
				updateStatusInfoView();
			}

			@Override
			public void noMoreData() {
				if (searchOptions.isFilterAvailable()) return;
				pullRefreshLayout.setRefreshing(false);
				loadingProgressBar.setVisibility(View.GONE);

				onLoading = false;

				updateStatusInfoView();
			}

			@Override
			public void loadError(Throwable t) {
				if (searchOptions.isFilterAvailable()) return;
				pullRefreshLayout.setRefreshing(false);
				loadingProgressBar.setVisibility(View.GONE);

				onLoading = false;
				updateStatusInfoView();
			}
		};
	}
}
