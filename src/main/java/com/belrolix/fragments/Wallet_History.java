/*
 * Shows the current wallet balance above a two-tab pager of credit and debit history, with a
 * button that swaps back to the recharge screen. The tabs are child fragments served by an inner
 * pager adapter and labelled from a fixed title array. While the view exists, a broadcast receiver
 * registered in onStart rewrites the balance label whenever Wallet sends its amount-update action,
 * and onDestroyView removes it.
 */
package com.belrolix.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolix.R;
import com.belrolix.models.DataStorage;
import com.belrolix.models.Model_History_Credit;
import com.belrolix.models.Model_History_Debit;
import com.belrolix.rechargeapp.Global;
import com.belrolix.utility.Utils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Wallet_History extends Fragment {

	/**
	 * The order here must match getFragmentList, because position 0 is titled "Credit" and shows
	 * CreditFragment, and position 1 is "Debit".
	 */
	private static final String[] CONTENT = new String[] { "Credit", "Debit" };
	private static List<Model_History_Credit> creditList;
	private static List<Model_History_Debit> debitList;

	TextView tvCurrenBalanceLabel, tvAmount, tvRechargeText;
	ViewPager pager;
	TabPageIndicator indicator;
	FragmentPagerAdapter adapter;
	RelativeLayout layRecharge;
	ProgressDialog pd;

	AmountUpdateReceiver receiverAmount;

	public Wallet_History() {

	}

	public String getCustomTag() {
		return "Wallet_History";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating through this themed context applies the StyledIndicators style to the tab
		// indicator in the layout.
		Context context = new ContextThemeWrapper(getActivity(), R.style.StyledIndicators);
		View v = inflater.cloneInContext(context).inflate(R.layout.wallet_history, null);

		initViews(v);
		// ViewPager takes the margin between pages in pixels.
		pager.setPageMargin(15);
		setAdapter();
		layRecharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Utils.flurryLog("Wallet_History- Recharge button clicked");
				Wallet wallet = new Wallet();
				// This mirrors Wallet's history button: each screen replaces the other without
				// adding a back-stack entry.
				Utils.replaceWithoutStack(getFragmentManager(), wallet, wallet.getCustomTag());

			}
		});
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here once per view, and unregistered in onDestroyView.
		if (receiverAmount == null)
			registerAmountUpdateReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiverAmount != null) {
			getActivity().unregisterReceiver(receiverAmount);
			// Clearing the field lets the next onStart register a fresh receiver for a new view.
			receiverAmount = null;
		}
	}

	private void registerAmountUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.sample.amountupdate");
		receiverAmount = new AmountUpdateReceiver();
		getActivity().registerReceiver(receiverAmount, filter);
	}

	private void initViews(View v) {
		pager = (ViewPager) v.findViewById(R.id.pager);
		indicator = (TabPageIndicator) v.findViewById(R.id.indicator);

		tvCurrenBalanceLabel = (TextView) v.findViewById(R.id.tvCurrenBalance);
		tvAmount = (TextView) v.findViewById(R.id.tvAmount);
		tvRechargeText = (TextView) v.findViewById(R.id.tvRechargeText);
		layRecharge = (RelativeLayout) v.findViewById(R.id.layRecharge);

		// The balance is read once here, and later changes arrive only through
		// AmountUpdateReceiver.
		tvAmount.setText(Global.getAmountWithSymbol(DataStorage.getWalletAmount() + ""));

		tvAmount.setTextSize(Global.getTextSizeMedium());
		tvCurrenBalanceLabel.setTextSize(Global.getTextSizeSmall());
		tvRechargeText.setTextSize(Global.getTextSizeSmall());

		tvAmount.setTypeface(Global.getFontBold());
		tvCurrenBalanceLabel.setTypeface(Global.getFontRegular());
		tvRechargeText.setTypeface(Global.getFontBold());
	}

	private void setAdapter() {

		// The child fragment manager ties the tab fragments to this fragment's lifecycle rather
		// than to the activity's.
		adapter = new HistoryPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	class HistoryPagerAdapter extends FragmentPagerAdapter {
		public HistoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A fresh list of new fragments is built on every call and only the one at this
			// position is returned.
			return getFragmentList().get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are shown upper-cased, for example "CREDIT" and "DEBIT".
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private List<Fragment> getFragmentList() {
		Fragment creditFragment = new CreditFragment();
		Fragment debitFragment = new DebitFragment();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(creditFragment);
		fragments.add(debitFragment);
		return fragments;
	}

	class AmountUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The broadcast carries no data, so the balance is read again from DataStorage.
			tvAmount.setText(Global.getAmountWithSymbol(DataStorage.getWalletAmount() + ""));
		}
	}

}
