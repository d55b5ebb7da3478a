/*
 * Builds the drawer from the fixed MENU titles, all with the same icon, and maps a tapped position
 * to a screen. Positions 0 to 6 replace the content fragment; positions 7 and 8 open web pages.
 * The wallet balance is requested on create and again whenever one of two registered broadcasts
 * arrives. onResponse stores a successful answer in DataStorage's user details.
 */
package com.belrolix.rechargeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrolix.R;
import com.belrolix.adapters.MenuListAdapter;
import com.belrolix.fragments.Feedback;
import com.belrolix.fragments.MyProfile;
import com.belrolix.fragments.OfferWall1;
import com.belrolix.fragments.ReferToEarnFragment;
import com.belrolix.fragments.ShareToEarnFragment;
import com.belrolix.fragments.Wallet;
import com.belrolix.fragments.Wallet_History;
import com.belrolix.models.DataStorage;
import com.belrolix.models.RowItemNavigation;
import com.belrolix.parser.Parser;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts every screen behind a drawer menu and keeps the wallet balance in DataStorage up to date.
 */
public class MainActivity extends FragmentActivity implements ResponseListener {

	/**
	 * The order must match displayView's switch: index 0 shows OfferWall1, and indexes 7 and 8
	 * open the About Us and FAQ links.
	 */
	private static final String[] MENU = { "Offers", "Recharge", "Wallet History", "My Profile",
			"Refer & Earn", "Share & Earn", "Feedback", "About Us", "FAQ" };

	DrawerLayout drawerLayout;
	ListView drawerList;

	/**
	 * Either of the two actions registered in onCreate triggers a fresh wallet request.
	 */
	private final BroadcastReceiver walletReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadWallet();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.list_slidermenu);

		List<RowItemNavigation> rows = new ArrayList<RowItemNavigation>();
		for (String title : MENU) {
			rows.add(new RowItemNavigation(title, R.drawable.icon));
		}
		drawerList.setAdapter(new MenuListAdapter(this, rows));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});
		// onOptionsItemSelected uses this home button to toggle the drawer.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// On recreation the fragment manager restores the shown fragment, so the offers screen is
		// added only on a first start.
		if (savedInstanceState == null) {
			displayView(0);
		}

		IntentFilter filter = new IntentFilter("android.sample.refreshwall");
		filter.addAction("android.sample.amountupdate");
		// Paired with unregisterReceiver in onDestroy; without that pairing the receiver would
		// outlive the activity.
		registerReceiver(walletReceiver, filter);
		// Runs on every create, recreation included, so the balance is fetched again after a
		// rotation.
		loadWallet();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(walletReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each fragment's own getCustomTag becomes its transaction tag. Rows 7 and 8 leave fragment
	 * null, so only a browser opens and the current screen stays.
	 */
	private void displayView(int position) {
		Fragment fragment = null;
		String tag = null;
		switch (position) {
		case 0:
			OfferWall1 wall = new OfferWall1();
			fragment = wall;
			tag = wall.getCustomTag();
			break;
		case 1:
			Wallet wallet = new Wallet();
			fragment = wallet;
			tag = wallet.getCustomTag();
			break;
		case 2:
			Wallet_History history = new Wallet_History();
			fragment = history;
			tag = history.getCustomTag();
			break;
		case 3:
			MyProfile profile = new MyProfile();
			fragment = profile;
			tag = profile.getCustomTag();
			break;
		case 4:
			ReferToEarnFragment refer = new ReferToEarnFragment();
			fragment = refer;
			tag = refer.getCustomTag();
			break;
		case 5:
			ShareToEarnFragment share = new ShareToEarnFragment();
			fragment = share;
			tag = share.getCustomTag();
			break;
		case 6:
			Feedback feedback = new Feedback();
			fragment = feedback;
			tag = feedback.getCustomTag();
			break;
		case 7:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConnectingWeb.URL_ABOUT_US)));
			break;
		case 8:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConnectingWeb.URL_FAQ)));
			break;
		}
		if (fragment != null) {
			// No back-stack entry is added, so Back leaves the activity rather than returning to
			// the previous screen.
			Utils.replaceWithoutStack(getSupportFragmentManager(), fragment, tag);
		}
		// Closes the drawer for every row, including the two that open a browser.
		drawerLayout.closeDrawer(drawerList);
	}

	private void loadWallet() {
		// The answer arrives through onResponse with this request id.
		ConnectingWeb.getWalletDetails(this, ResponseListener.REQUEST_WALLET_AMOUNT);
	}

	@Override
	public void onResponse(Response r, int rid) {
		// A null response, another id or a non-success answer leaves the stored details as they
		// were.
		if (rid == REQUEST_WALLET_AMOUNT && r != null && Utils.isSuccess(r.getData())) {
			DataStorage.setUserDetails(Parser.mParserWalletAmount(r.getData()));
		}
	}
}
