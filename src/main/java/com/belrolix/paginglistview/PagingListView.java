/*
 * Triggers page loads from scroll events. The scroll listener calls the Pagingable once the last
 * row is visible, then blocks further calls until onFinishLoading clears the loading flag.
 * onFinishLoading also appends the page when the adapter is a PagingBaseAdapter.
 */
package com.belrolix.paginglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView that asks its Pagingable for the next page when it is scrolled to its last row,
 * while it has more items and no page is loading.
 */
public class PagingListView extends ListView {

	public interface Pagingable {
		void onLoadMoreItems();
	}

	/**
	 * Set in onScroll before the listener runs, so the many scroll events of one load ask only
	 * once; only onFinishLoading resets it.
	 */
	private boolean isLoading;
	/**
	 * Starts false, so no page is asked for until setHasMoreItems(true) or onFinishLoading(true,
	 * ...) is called.
	 */
	private boolean hasMoreItems;
	private Pagingable pagingableListener;

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount > 0 keeps an empty list from asking. E.g. first visible 10 and 10
				// visible of 20 gives 10 + 10 >= 20, so the next page is requested.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMoreItems
						&& !isLoading && pagingableListener != null) {
					isLoading = true;
					pagingableListener.onLoadMoreItems();
				}
			}
		});
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
		setHasMoreItems(hasMoreItems);
		isLoading = false;
		// With null items or an adapter of another kind, the flags still update but nothing is
		// added.
		if (newItems != null && getAdapter() instanceof PagingBaseAdapter) {
			((PagingBaseAdapter) getAdapter()).addMoreItems(newItems);
		}
	}
}
