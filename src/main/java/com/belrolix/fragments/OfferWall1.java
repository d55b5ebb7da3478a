/*
 * Shows a paged list of offers fetched from the server, plus an optional alert banner with a link
 * button. onStart resets paging and asks for page 1. Each offers response also triggers the alert
 * request. A non-empty page is parked in listToAdd, handed to the PagingListView through
 * PageAsyncTask, and moves pager on. Scrolling to the end asks for the next page until pager
 * reaches 10. pd covers the network call, while loadingDialog covers handing a page to the list.
 */
package com.belrolix.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolix.R;
import com.belrolix.adapters.Adapter_Offers;
import com.belrolix.models.Model_Offers;
import com.belrolix.paginglistview.PagingListView;
import com.belrolix.paginglistview.SafeAsyncTask;
import com.belrolix.parser.Parser;
import com.belrolix.rechargeapp.Global;
import com.belrolix.rechargeapp.Offer_Details;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Utils;

import java.util.HashMap;
import java.util.List;

public class OfferWall1 extends Fragment implements ResponseListener{
	public String getCustomTag(){
		return "OfferWall1";
	}
	private PagingListView listView;
	/**
	 * Next page number to request. It rises by one only after a non-empty page arrives, so a
	 * failed or empty response leaves it unchanged and the same page is asked for again.
	 */
	private int pager=1;
	ProgressDialog pd;
	private ProgressDialog loadingDialog;
	Context c;
	private Adapter_Offers adapter;
	/**
	 * Set when an offers request goes out and cleared first in the REQUEST_OFFERS branch.
	 * getOffers skips new requests while it is true, so overlapping scroll events don't fetch one
	 * page twice.
	 */
	boolean isRequestRunning=false;
	ImageView imgRefer;
	/**
	 * Page parsed from the last offers response, waiting for PageAsyncTask to deliver it to the
	 * list; set back to null once delivered.
	 */
	List<Model_Offers> listToAdd;
	String referalLink;
	RelativeLayout layTop;
	TextView tvAlertOffer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		c=getActivity();
		View v=inflater.inflate(R.layout.offer_wall1, null);
		initViews(v);
		adapter = new Adapter_Offers(c, getActivity()
				.getSupportFragmentManager());
		createProgressDialog();
		initProgressDialog();
		listView.setHasMoreItems(true);
		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// Page 1 comes from onStart and each non-empty page bumps pager, so requests stop
				// once page 9 has arrived and pager is 10; after that the list is told there is
				// nothing more to load.
				if (pager < 10)
					initData();
				else
					listView.onFinishLoading(false, null);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// The position indexes the adapter directly. The offer's campaign id is what the
				// detail screen receives under the campaign_id key.
				String id = ((Model_Offers) adapter.getItem(position)).getCompain_id();
				Utils.flurryLog("OfferWall1- offer id "+id+" clicked");
				goToDetailPage(id);
			}});
		imgRefer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Utils.flurryLog("OfferWall1 - view button clicked");
				Intent i = new Intent(Intent.ACTION_VIEW); 
				i.setData(Uri.parse(referalLink));
				startActivity(i);
			}
			
		});
				
		return v;
	}
	
	@Override
	public void onStart() {
		// Runs on every start, not only the first, so returning to this screen drops the shown
		// offers and reloads from page 1.
		pager = 1;
		listToAdd = null;
		clearData();
		initData(); 
		super.onStart();
	}
	
	public void initProgressDialog() {
		pd=new ProgressDialog(getActivity());
		pd.setMessage(getResources().getString(R.string.loading));
		pd.setCanceledOnTouchOutside(true);
	}
	public void closePd(){
		if(pd!=null&&pd.isShowing())
			pd.dismiss();
	}
	

	
	public void createProgressDialog() {
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage("Loading..");
	}
	/**
	 * call does no work of its own beyond returning the page that onResponse already parsed into
	 * listToAdd.
	 */
	private class PageAsyncTask extends SafeAsyncTask<List<Model_Offers>> {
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
		public List<Model_Offers> call() throws Exception {
			return listToAdd;
		}
	 
		@Override
		protected void onSuccess(List<Model_Offers> newItems) throws Exception {
			super.onSuccess(newItems);
			// The adapter is attached only when the first page arrives, not in onCreateView.
			if (listView.getAdapter() == null)
				listView.setAdapter(adapter);
			listView.onFinishLoading(true, newItems);
			listToAdd = null;
		}
	 
		@Override
		protected void onFinally() throws RuntimeException {
			super.onFinally();
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
	private void clearData() {
		if (adapter != null) {
			pager = 1;
			adapter.removeAllItems();
		}
	}
	private void initData() {
		if (Utils.checkInternet(getActivity())) {
			getOffers();
		} else {
			// Without a connection this passes true, unlike the failed-response paths that pass
			// false.
			listView.onFinishLoading(true, null);
		}
	}
	private void goToDetailPage(String id) {
		Bundle b = new Bundle();
		b.putString("campaign_id", id);
		Intent i = new Intent(c, Offer_Details.class);
		i.putExtras(b);
		startActivity(i);
	}

	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: 10 dp at 480 dpi gives 10 * 3 = 30 px, and the int cast drops any fraction.
		float px =  dp * (metrics.densityDpi / 160f);
		return (int) px;
	}
	private void setAdapter(){
		listView.setVisibility(View.VISIBLE);
		if(Utils.hasData(listToAdd)){
			pager++;
			new PageAsyncTask(true).execute();
		}
	}
	private void initViews(View v){
		listView=(PagingListView) v.findViewById(R.id.paging_list_view);
		imgRefer =(ImageView) v.findViewById(R.id.imgRefer);
		layTop=(RelativeLayout) v.findViewById(R.id.layTop);
		tvAlertOffer=(TextView) v.findViewById(R.id.tvAlertOffer);
		tvAlertOffer.setTextSize(Global.getTextSizeSmall());
		tvAlertOffer.setTypeface(Global.getFontBold());
	}
	private void getOffers(){
		if(Utils.checkInternet(getActivity())&&!isRequestRunning){
			pd.show();
			isRequestRunning=true;
			// pager still holds the number of the page not yet received, because it only moves on
			// in setAdapter.
			ConnectingWeb.getOffers(pager, OfferWall1.this, REQUEST_OFFERS);
		}
	}
	private void getAlerOffer(){
		// c, not getActivity(): an offers page can arrive after this screen was replaced.
		if(Utils.checkInternet(c)){
			ConnectingWeb.getAlertOffer(OfferWall1.this,REQUEST_ALERT_OFFER);
		}
	}
	
	@Override
	public void onResponse(Response r, int rid) {
		if(rid==REQUEST_ALERT_OFFER){
			if(r!=null&&r.getData()!=null&&Utils.isSuccess(r.getData())){
				HashMap<String, String> model=Parser.mParserAlertOffer(r.getData());
				String alertMsg=model.get("msg");
				 // referalLink is overwritten even when the message is empty and the banner stays
				 // hidden.
				 referalLink=model.get("link");
				if(alertMsg!=null&&alertMsg.length()>0){
					layTop.setVisibility(View.VISIBLE);
					tvAlertOffer.setText(alertMsg);
					// INVISIBLE, not GONE, so the button keeps its space in the banner.
					if(referalLink!=null&&referalLink.length()>0)
						imgRefer.setVisibility(View.VISIBLE);
					else
						imgRefer.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		else if(rid==REQUEST_OFFERS){
			// The alert banner is requested again after every offers response, whether it
			// succeeded or not.
			getAlerOffer();
			isRequestRunning=false;
			closePd();
			if(r!=null&&r.getData()!=null&&Utils.isSuccess(r.getData())){
				listToAdd=Parser.mParserOffers(r.getData());
				// A null or empty parsed page ends paging with false, just like a failed response.
				if(listToAdd!=null&&listToAdd.size()>0)
					setAdapter();
				else
					listView.onFinishLoading(false, null);
			}
			else
				listView.onFinishLoading(false, null);
		}
		
	}
}
