/*
 * Shows a paged list of credit history entries fetched from the server. getHistory requests page
 * number pager, and onResponse parses the reply and keeps the page in the static list. When that
 * page is non-empty, setAdapter advances pager and starts PageAsyncTask. Its onSuccess attaches
 * the adapter on first use, appends the page through onFinishLoading and clears the list. Later
 * pages follow each time PagingListView calls onLoadMoreItems.
 */
package com.belrolix.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.belrolix.R;
import com.belrolix.models.DataStorage;
import com.belrolix.models.Model_History_Credit;
import com.belrolix.paginglistview.PagingBaseAdapter;
import com.belrolix.paginglistview.PagingListView;
import com.belrolix.paginglistview.SafeAsyncTask;
import com.belrolix.parser.Parser;
import com.belrolix.rechargeapp.Global;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Utils;

import java.util.List;

public final class CreditFragment extends Fragment implements
		ResponseListener {

	/**
	 * Next page to request. It rises only after a non-empty page arrives, so an empty or failed
	 * response leaves the same number for the next request.
	 */
	int pager = 1;

	ProgressBar pd;

	/**
	 * Holds the most recently parsed page until PageAsyncTask hands it to the list. It is then
	 * cleared.
	 */
	private static List<Model_History_Credit> list;
	/**
	 * Created in onCreateView but attached to the list only when the first page is delivered.
	 */
	Adapter adapter;
	/**
	 * Shown for each page handed to the list and dismissed in PageAsyncTask.onFinally.
	 */
	private ProgressDialog loadingDialog;
	
	private PagingListView lv;

	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @return A new instance of fragment CreditFragment.
	 */
	public static CreditFragment newInstance() {
		CreditFragment fragment = new CreditFragment();
		return fragment;
	}

	public CreditFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.credit_debit_history, null);

		// Must run before the listener is set, since it assigns lv and pd.
		initViews(v);
		adapter = new Adapter();
		createProgressDialog();
		
		lv.setHasMoreItems(true);
		lv.setPagingableListener(new PagingListView.Pagingable() {
			
			@Override
			public void onLoadMoreItems() {
				// Caps paging: pages 1 through 99 can be requested; once pager reaches 100,
				// loading ends with no items.
				if(pager < 100){
					getHistory();
				} else {
					lv.onFinishLoading(false, null);
				}
			}
		});
        

		// The first page is requested directly; later ones come from onLoadMoreItems.
		getHistory();
		return v;
	}
	
	private void initViews(View v){
		lv = (PagingListView) v.findViewById(R.id.paging_list_view);
		pd = (ProgressBar) v.findViewById(R.id.pd);
		showProgressBar();
	}

	private void showProgressBar() {
		pd.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		pd.setVisibility(View.INVISIBLE);
	}
	
	
	public void createProgressDialog() {
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage("Loading..");
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onResponse(Response response, int requestId) {

		if (pd != null) {
			hideProgressBar();
		}

		// Responses with another request id or without data are ignored apart from hiding the
		// progress bar.
		if (response != null && response.getData() != null
				&& requestId == REQUEST_CREDIT_HISTORY) {
			String data = response.getData();
			if (Utils.isSuccess(data)) {
				Parser.mParserCreditHistory(data);
				list = DataStorage.getCreditList();
				// An empty page leaves pager unchanged, adds nothing to the list and ends paging.
				if (list != null && list.size() > 0) {
					setAdapter();

					
					
				} else {
					lv.onFinishLoading(false, null);
				}
			} else {
				Utils.getMessage(data);
				lv.onFinishLoading(false, null);
			}
		}
	}

	private void getHistory() {
		// Without a connection no request is sent and the progress bar keeps its current state;
		// the list may ask again.
		if (Utils.checkInternet(getActivity())) {
			showProgressBar();
			ConnectingWeb.getCreditHistory(pager, this, REQUEST_CREDIT_HISTORY);
		} else {
			lv.onFinishLoading(true, null);
		}
	}

	private void setAdapter() {
		lv.setVisibility(View.VISIBLE);
		
		if(Utils.hasData(list)){
		// Incremented before the task runs, so the next onLoadMoreItems asks for the following
		// page.
		pager++;
		new PageAsyncTask(true).execute();
		}
	}

	class Adapter extends PagingBaseAdapter<Model_History_Credit>{
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// indexOf returns the first equal item, so a repeated entry gets the id of its earlier
			// copy.
			return items.indexOf(items.get(position));
		}

			
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder holder;
			if (view == null) {
				view = LayoutInflater.from(CreditFragment.this.getActivity()).inflate(
						R.layout.item_history_credit, null);
				holder = new Holder();
				holder.imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
				holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
				holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
				holder.tvCategory = (TextView) view
						.findViewById(R.id.tvCategory);
				holder.tvDescription = (TextView) view
						.findViewById(R.id.tvDescription);

				// Sizes and fonts are applied once, when a row view is first inflated, not on each
				// reuse.
				setTextSize(holder);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			Model_History_Credit item = items.get(position);
			holder.tvAmount.setText(Global.getAmountWithSymbol(item
					.getCampain_amount()));
			holder.tvCategory.setText(item.getSite_name());
			holder.tvDate.setText(item.getCredit_date());
			holder.tvDescription.setText(item.getCategory());
			// The logo URL is built from the site name and loaded again on every bind.
			new AQuery(CreditFragment.this.getActivity()).id(holder.imgLogo).image(
					ConnectingWeb.getLogoUrl(item.getSite_name())); 
			return view;
		}

		private void setTextSize(Holder holder) {
			holder.tvAmount.setTextSize(Global.getTextSizeMedium());
			holder.tvCategory.setTextSize(Global.getTextSizeSmall());
			holder.tvDate.setTextSize(Global.getTextSizeSmall());
			holder.tvDescription.setTextSize(Global.getTextSizeSmall());

			holder.tvAmount.setTypeface(Global.getFontBold());
			holder.tvCategory.setTypeface(Global.getFontBold());
			holder.tvDate.setTypeface(Global.getFontRegular());
			holder.tvDescription.setTypeface(Global.getFontRegular());
		}

		
	}
	
	/**
	 * Caches a row's child views in its tag so reused rows skip findViewById.
	 */
	private static class Holder {
		ImageView imgLogo;
		TextView tvAmount;
		TextView tvDate;
		TextView tvCategory;
		TextView tvDescription;
	}
	
	private class PageAsyncTask extends
	SafeAsyncTask<List<Model_History_Credit>> {

private boolean showLoading;


public PageAsyncTask(boolean showLoading) {
this.showLoading = showLoading;
}

@Override
protected void onPreExecute() throws Exception {
super.onPreExecute();
if (showLoading) {
loadingDialog.show();
}
}

@Override
public List<Model_History_Credit> call() throws Exception {
// hand over the page parsed from the last server response
return CreditFragment.list;
}

@Override
protected void onSuccess(List<Model_History_Credit> newItems) throws Exception {
super.onSuccess(newItems);

if(lv.getAdapter() == null){
// The first delivered page attaches the adapter, which also ends the empty state of a new list.
lv.setAdapter(adapter);
}

// Passing true keeps paging enabled, so the list can call onLoadMoreItems again.
lv.onFinishLoading(true, newItems);

//make the list null when all data get bind into listview
CreditFragment.list = null;

}

@Override
protected void onFinally() throws RuntimeException {
super.onFinally();
// Dismisses the dialog whether the task succeeded or failed.
if (loadingDialog.isShowing()) {
	loadingDialog.dismiss();
}
}

}
	
	
}
