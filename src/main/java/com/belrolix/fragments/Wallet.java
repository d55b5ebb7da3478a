/*
 * Lets the user pay a mobile recharge out of their wallet balance and reach the wallet history
 * screen. On view creation it shows a low-balance banner when the balance is under the minimum,
 * then loads operator and circle lists from DataStorage or from the server, taking the first entry
 * of each as the default. Taps go through onClick to the radio toggle, the picker dialogs, history
 * navigation or rechargeMobile, which validates the form and sends the request. Every server
 * answer returns to onResponse keyed by request id. A successful recharge broadcasts an
 * amount-update action that Wallet_History listens for.
 */
package com.belrolix.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolix.R;
import com.belrolix.models.DataStorage;
import com.belrolix.models.Model_Operator;
import com.belrolix.parser.Parser;
import com.belrolix.rechargeapp.Global;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Preference;
import com.belrolix.utility.Utils;

import java.util.List;

public class Wallet extends Fragment implements View.OnClickListener, ResponseListener {

	TextView tvSelf, tvOther, tvTopDetails, tvWalletText, tvHistory, tvRechargeNow, tvEnterDetails;
	RelativeLayout layRechargeNow, layHistory, layCircle, layTopInfo,layRegion;
	EditText txtAmount, txtCircle, txtNumber,txtRegion;

	ImageView imgSelf, imgOther;
	/**
	 * Starts false, so the first tap on any radio view selects "self" and fills in the user's own
	 * number.
	 */
	boolean isSelf;
	/**
	 * Filled from the cache or from the parsed server answer; the picker dialog indexes this list
	 * directly.
	 */
	List<Model_Operator> opList;
	List<Model_Operator> regionList;
	/**
	 * Stay empty until a list arrives or the user picks an entry, and validate refuses to send a
	 * recharge while either code is empty.
	 */
	String currentOpName = "", currentOpCode = "";
	String currentRegionCode="",currentRegionName="";
	ProgressDialog pd;
	ImageView imgArrow,imgArrowRecharge,imgArrowRegion;

	public Wallet() {

	}

	public String getCustomTag() {
		return "Wallet";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mobile_recharge, null);
		initView(v);
		pd = new ProgressDialog(getActivity());
		pd.setTitle(getString(R.string.wait));

		// Only a notice: the form stays usable, and validate repeats the minimum and balance
		// checks at send time.
		if (DataStorage.getWalletAmount() < DataStorage.getMinRechargeLimit()) {

			layTopInfo.setVisibility(View.VISIBLE);
			tvTopDetails.setVisibility(View.VISIBLE);
			String msg = "Sorry, minimum recharge amount is Rs. "
					+ DataStorage.getMinRechargeLimit() + " please complete more offers and try again.";
			tvTopDetails.setText(msg);
		}

		// Both calls either take cached data at once or answer later through onResponse, so the
		// fields may fill after the view is returned.
		getOperatorList();
		getRegionList();

		return v;
	}

	private void initView(View v) {

		tvTopDetails = (TextView) v.findViewById(R.id.tvTopDetails);
		tvWalletText = (TextView) v.findViewById(R.id.tvWalletText);
		tvHistory = (TextView) v.findViewById(R.id.tvHistory);
		tvRechargeNow = (TextView) v.findViewById(R.id.tvRechargeNow);
		tvEnterDetails = (TextView) v.findViewById(R.id.tvEnterDetails);
		tvOther = (TextView) v.findViewById(R.id.tvOther);
		tvSelf = (TextView) v.findViewById(R.id.tvSelf);

		layRechargeNow = (RelativeLayout) v.findViewById(R.id.layRechargeNow);
		layHistory = (RelativeLayout) v.findViewById(R.id.layHistory);
		layCircle = (RelativeLayout) v.findViewById(R.id.layCircle);
		layTopInfo = (RelativeLayout) v.findViewById(R.id.layTopInfo);
		layRegion = (RelativeLayout) v.findViewById(R.id.layRegion);

		imgSelf = (ImageView) v.findViewById(R.id.imgSelf);
		imgOther = (ImageView) v.findViewById(R.id.imgOther);
		imgArrow = (ImageView) v.findViewById(R.id.imgarrow_recharge);
		imgArrowRecharge = (ImageView) v.findViewById(R.id.imgarrow_recharge);
		imgArrowRegion = (ImageView) v.findViewById(R.id.imgarrow_Region);
		
		txtAmount = (EditText) v.findViewById(R.id.txtAmount);
		txtCircle = (EditText) v.findViewById(R.id.txtCircle);
		txtNumber = (EditText) v.findViewById(R.id.txtNumber);
		txtRegion = (EditText) v.findViewById(R.id.txtRegion);

		imgSelf.setOnClickListener(this);
		imgOther.setOnClickListener(this);
		layCircle.setOnClickListener(this);
		imgArrowRecharge.setOnClickListener(this);
		txtCircle.setOnClickListener(this);
		layHistory.setOnClickListener(this);
		layRechargeNow.setOnClickListener(this);		
		tvOther.setOnClickListener(this);
		tvSelf.setOnClickListener(this);
		txtRegion.setOnClickListener(this);
		imgArrowRegion.setOnClickListener(this);
		layRegion.setOnClickListener(this);
		

		tvTopDetails.setTextSize(Global.getTextSizeSmall());
		tvWalletText.setTextSize(Global.getTextSizeMedium());
		tvHistory.setTextSize(Global.getTextSizeSmall());
		tvRechargeNow.setTextSize(Global.getTextSizeMedium());
		tvEnterDetails.setTextSize(Global.getTextSizeSmall());
		tvOther.setTextSize(Global.getTextSizeSmall());
		tvSelf.setTextSize(Global.getTextSizeSmall());

		tvTopDetails.setTypeface(Global.getFontRegular());
		tvWalletText.setTypeface(Global.getFontBold());
		tvHistory.setTypeface(Global.getFontRegular());
		tvRechargeNow.setTypeface(Global.getFontBold());
		tvEnterDetails.setTypeface(Global.getFontRegular());
		tvOther.setTypeface(Global.getFontRegular());
		tvSelf.setTypeface(Global.getFontRegular());

	}

	/**
	 * Flips the state whatever the current choice is, swaps the two radio images and then rewrites
	 * the number field to match the new state.
	 */
	private void switchRadioButton() {
		if (isSelf) {
			imgSelf.setImageResource(R.drawable.radio_press);
			imgOther.setImageResource(R.drawable.radio_pressed);
			isSelf = false;
		} else {
			imgSelf.setImageResource(R.drawable.radio_pressed);
			imgOther.setImageResource(R.drawable.radio_press);
			isSelf = true;
		}
		setSelfNumber();
	}

	private void setSelfNumber() {
		if (isSelf) {
			// Selecting "self" uses the stored user id as the mobile number, so switching to
			// "other" clears whatever was typed.
			txtNumber.setText(Preference.getUid());
		} else {
			txtNumber.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// All four views toggle rather than select, so tapping "self" while it is already chosen
		// moves the choice to "other".
		if (v == imgSelf || v == imgOther || v == tvSelf || v == tvOther) {
			switchRadioButton();
		} else if (txtCircle == v || imgArrowRecharge == v) {
			Utils.flurryLog("Wallet- operator button clicked");
			listOperatorDialog();
		} else if(txtRegion== v || imgArrowRegion == v){
			Utils.flurryLog("Wallet- Region  clicked");
			
			listRegionDialog();
		} 
		
		else if (layHistory == v) {
			Utils.flurryLog("Wallet- wallet history button clicked");
			gotoWalletHistory();
		} else if (layRechargeNow == v) {
			Utils.flurryLog("Wallet- recharge button clicked");

			rechargeMobile();
		}
	}

	private void rechargeMobile() {

		// Nothing is shown here when offline or invalid; validate shows its own toast for invalid
		// input.
		if (Utils.checkInternet(getActivity())) {
			if (validate()) {

				String amt = txtAmount.getText().toString().trim();
				String number = txtNumber.getText().toString().trim();

				// The dialog is shown only for the recharge request, and onResponse closes it when
				// the answer comes.
				pd.show();
				ConnectingWeb.rechargeMobile(number, currentOpCode, amt, Wallet.this, REQUEST_RECHARGE_MOBILE);
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown as a toast. The empty-amount
	 * check comes before the integer parse that relies on it. Example: with a minimum of 10 and a
	 * balance of 20, an amount of "5" gives the minimum-amount message, "30" gives "insufficient
	 * credits", and "15" with a 10-digit number passes.
	 */
	private boolean validate() {
		String msg = "";
		boolean result = true;
		String amt = txtAmount.getText().toString().trim();
		String number = txtNumber.getText().toString().trim();

		if (Utils.isEmpty(amt)) {
			result = false;
			msg = "please enter recharge amount";
		} else if (Utils.isEmpty(currentOpCode)) {
			result = false;
			msg = "please select operator";
		}
		else if (Utils.isEmpty(currentRegionCode)) {
			result = false;
			msg = "please select circle";
		}
		else if (Utils.isEmpty(number)) {
			result = false;
			msg = "please select mobile number";
		} else if (Integer.parseInt(amt) < DataStorage.getMinRechargeLimit()) {
			result = false;
			msg = "please enter amount " + Global.getAmountWithSymbol(DataStorage.getMinRechargeLimit() + "")
					+ " or  more";
		} else if (number.length() != 10) {
			result = false;
			msg = "please enter a valid mobile number";
		} else if (DataStorage.getWalletAmount() < Float.parseFloat(amt)) {
			result = false;
			msg = "insufficient credits";
		}

		if (msg.length() != 0) {
			Global.showToast(msg);
		}
		return result;
	}

	private void gotoWalletHistory() {
		Wallet_History history = new Wallet_History();
		Utils.replaceWithoutStack(getFragmentManager(), history, history.getCustomTag());
	}

	public void getOperatorList() {
		// use the cached list when there is one, otherwise fetch it
		opList = DataStorage.getOperatorList();
		// A cached list that is null or empty both lead to a server fetch, and the answer is
		// handled under REQUEST_OPERATOR_LIST.
		if (opList == null || (opList != null && opList.size() == 0)) {
			ConnectingWeb.getOperatorList(this, REQUEST_OPERATOR_LIST);
		} else {
			// With a cached list, the first operator becomes the default selection at once, just
			// as after a fetch.
			currentOpCode = opList.get(0).getCode();
			currentOpName = opList.get(0).getName();
			setOperatorName();
		}
	}
	
	public void getRegionList() {
		// use the cached list when there is one, otherwise fetch it
		regionList = DataStorage.getRegionList();
		// Same cache-or-fetch rule as the operator list, and the answer comes back under
		// REQUEST_REGION_LIST.
		if (regionList == null || (regionList != null && regionList.size() == 0)) {
			ConnectingWeb.getRegionList(this, REQUEST_REGION_LIST);
		} else {
			currentRegionCode = regionList.get(0).getCode();
			currentRegionName = regionList.get(0).getName();
			setRegionName();
		}
	}

	@Override
	public void onResponse(Response response, int requestId) {
		// Runs for every request id, including list fetches for which the dialog was never shown.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if (response != null) {
			// Success is judged from the raw response data, and any failure goes to the else
			// branch, which shows the server's message.
			if (Utils.isSuccess(response.getData())) {
				if (requestId == REQUEST_OPERATOR_LIST) {
					opList = Parser.mParserOperatorList(response.getData());
					// An empty parsed list leaves the previous selection and field text in place.
					if (opList.size() > 0) {
						currentOpCode = opList.get(0).getCode();
						currentOpName = opList.get(0).getName();
						setOperatorName();
					}
				}
				else if (requestId == REQUEST_REGION_LIST) {
					regionList = Parser.mParserRegionList(response.getData());
					if (regionList.size() > 0) {
						currentRegionCode = regionList.get(0).getCode();
						currentRegionName = regionList.get(0).getName();
						setRegionName();
					}
				} 
				else if (requestId == REQUEST_RECHARGE_MOBILE) {
					Intent intent = new Intent();
					// This action string has to match the filter registered by Wallet_History so
					// that its balance label refreshes.
					intent.setAction("android.sample.amountupdate");
					// The application context: the answer can arrive after this screen was left.
					Global.getContext().sendBroadcast(intent);
					// Only the amount is cleared, so operator, circle and number stay ready for
					// another recharge.
					txtAmount.setText("");
					Utils.getMessage(response.getData());
				}
			} else {
				Utils.getMessage(response.getData());
			}
		}
	}

	private void setOperatorName() {
		txtCircle.setText(currentOpName);
	}
	
	private void setRegionName() {
		txtRegion.setText(currentRegionName);
	}

	private void listOperatorDialog() {
		// While the list is still being fetched, a tap does nothing.
		if (opList != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle("Select Operator");
			// The names come out in list order, so the tapped row index `which` maps straight to
			// the same index in opList.
			dialog.setItems(filterOperatorList(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					currentOpCode = opList.get(which).getCode();
					currentOpName = opList.get(which).getName();
					txtCircle.setText(currentOpName);
				}
			});
			dialog.show();
		}
	}
	
	private void listRegionDialog() {
		if (regionList != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle("Select Circle");
			// Same index mapping as the operator dialog, here against regionList.
			dialog.setItems(filterRegionList(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					currentRegionCode = regionList.get(which).getCode();
					currentRegionName = regionList.get(which).getName();
					txtRegion.setText(currentRegionName);
				}
			});
			dialog.show();
		}
	}

	/**
	 * Returns the names in list order, with one array slot per operator, and is called only after
	 * listOperatorDialog has checked opList for null.
	 */
	public String[] filterOperatorList() {
		String[] operator = new String[opList.size()];
		for (int i = 0; i < opList.size(); i++) {
			operator[i] = opList.get(i).getName();
		}
		return operator;
	}
	
	public String[] filterRegionList() {
		String[] region = new String[regionList.size()];
		for (int i = 0; i < regionList.size(); i++) {
			region[i] = regionList.get(i).getName();
		}
		return region;
	}

}
