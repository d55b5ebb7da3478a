/*
 * Shows one offer fetched from the server by the "campaign_id" extra, and lets the user act on it.
 * onCreate reads the extra and starts the request, and onResponse parses the reply into offer_item
 * and fills the views. Tapping the install area after loading shows a confirmation with the
 * offer's stitle. OK there calls nextToOfferPage, which branches on the offer type: "cpi" records
 * the package and opens the in-app browser, while "cpl" and "cpc" open the link outside the app
 * and ask the server to credit it. Leaving through the back arrow or the back key sends a refresh
 * broadcast.
 */
package com.belrolix.rechargeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;
import com.belrolix.R;
import com.belrolix.apptracker.AppTrackerService;
import com.belrolix.models.DataStorage;
import com.belrolix.models.Model_Offers;
import com.belrolix.parser.Parser;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Logs;
import com.belrolix.utility.Preference;
import com.belrolix.utility.Utils;

public class Offer_Details extends Activity implements ResponseListener{
	
	ImageView imgDetail,imgBack,imgLogo;	
	Spannable details_span;
	TextView tvBottom,tvCategory,tvPrice,tvInstall,tvInfo,tvAmount,tvSiteName;
	AQuery aq;
	Bundle b;
	RelativeLayout layInstalled;
	/**
	 * Stays null until a successful details response arrives, so every method that reads it runs
	 * only after loading.
	 */
	Model_Offers offer_item;
	ProgressDialog pd;
	String campaign_id=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detailed1);
		aq = new AQuery(this);
		b = this.getIntent().getExtras();
		initView();
		// With no extras at all, no request is made and the screen keeps its layout defaults.
		if(b!=null){
			campaign_id = b.getString("campaign_id");
			getOfferDetails();
		}
		
		imgBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.flurryLog("Offer_Details-back button clicked");
				refresh();
				Offer_Details.this.finish();
				
			}
		});
		
		layInstalled.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap before the details load, or after a failed load, does nothing.
				if(offer_item != null)
				alertDialogMessage();
				
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		refresh();
	}
	/**
	 * Sends a broadcast with the action "android.sample.refreshwall" and no extras; both ways of
	 * leaving this screen call it.
	 */
	private  void refresh(){
		Intent intent = new Intent();
		intent.setAction("android.sample.refreshwall");
		sendBroadcast(intent);
	}
	
	@Override
	protected void onStart() {
		// Opens the analytics session that onStop closes, so each visible period is one session.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_id));
		super.onStart();
	}
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// The loading dialog can't be cancelled; a screen closed while it shows dismisses it here.
		if(pd!= null && pd.isShowing()){
			pd.dismiss();
		}
		super.onDestroy();
	}

	
	/**
	 * The type is matched ignoring case, so "CPI" and "cpi" both give "Install"; any other type
	 * leaves the layout's default text.
	 */
	private void setInstallButtonText(){
		if(offer_item.getType().equalsIgnoreCase("cpi")){
			tvInstall.setText("Install");
		}else if(offer_item.getType().equalsIgnoreCase("cpl")){
			tvInstall.setText("Start Now");
		}else if(offer_item.getType().equalsIgnoreCase("cpc")){
			tvInstall.setText("Click & Earn Now");
		}
	
	}
	
	
	/**
	 * The packageName argument is only used for the "cpi" branch, where it is stored with the
	 * offer's campaign time.
	 */
	private void nextToOfferPage(String packageName) {
		if(offer_item.getType()!= null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			
			i.setData(Uri.parse(offer_item.getLink()));
			Logs.d(offer_item.getLink());
			Log.e("offer ITEM",offer_item.getLink());
			Log.e("Package name",offer_item.getPackageName());
			Log.e("Offer_type",offer_item.getType());
			// Only "cpi" offers check the device first, so an already installed app cannot be
			// offered again.
			if(offer_item.getType().equalsIgnoreCase("cpi")) {
				
				if(Utils.getAllAppPackages(this).contains(offer_item.getPackageName())) {
					
					alert();
				 } 
				else {
					// The package is stored before the tracker service is started, and only then
					// does the offer page open.
					Preference.addPackage(packageName,offer_item.getCompaign_time());
					AppTrackerService.start(getApplicationContext());
					openOfferPage();

				}
			}

			else if(offer_item.getType().equalsIgnoreCase("cpl")) {
				// For "cpl" the link opens first and the credit request follows at once with rid
				// 0; the anonymous listener ignores rid.
				startActivity(i);
				
				ConnectingWeb.creditCPL(this, offer_item.getCompain_id(), new ResponseListener() {
					
					@Override
					public void onResponse(final Response r, int rid) {
						if(r != null && r.getData() != null) {
							// The toast appears about 5 seconds after the credit response, posted so
							// that the screen is not held meanwhile.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Global.showToast(Utils.getMessage(r.getData()));
								}
							}, 5000);
						}
					}
				}, 0);
			
			}
			 else if(offer_item.getType().equalsIgnoreCase("cpc")) {
				 
				// Same as "cpl" except for the credit call, which is sent with rid 1.
				startActivity(i);
				
				ConnectingWeb.creditCPC(this, offer_item.getCompain_id(), new ResponseListener() {
					
					@Override
					public void onResponse(final Response r, int rid) {
						if(r != null && r.getData() != null) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Global.showToast(Utils.getMessage(r.getData()));
								}
							}, 5000);
						}
					}
				}, 1);
				
			}
		}
	}
	
	/**
	 * Unlike "cpl" and "cpc", "cpi" offers open in BrowserView, which gets the link as "url" and
	 * the package as "pkg".
	 */
	private void openOfferPage() {
        Intent intent = new Intent(getApplicationContext(), BrowserView.class);
        intent.putExtra("url", offer_item.getLink());
        intent.putExtra("pkg", offer_item.getPackageName());
        startActivity(intent);
    }
	
	/**
	 * OK only closes the dialog; nothing is recorded or opened.
	 */
	public void alert() {
        
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("Sorry, This app is already installed in your mobile");	
        d.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });     
        d.show();  
    }
	
	 /**
	  * The offer's stitle is the only text shown, and Cancel closes it with no action.
	  */
	 public void alertDialogMessage() {   
	        AlertDialog.Builder d = new AlertDialog.Builder(this);
	        d.setMessage(offer_item.getStitle());	
	        d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
	            public void onClick(DialogInterface dialog, int which) {
	            	
	            	nextToOfferPage(offer_item.getPackageName());
	            }
	        });     
	        d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
	        d.show();   
	    }

	/**
	 * Without internet no dialog or request is made and the screen stays unfilled. The dialog
	 * cannot be cancelled, so only onResponse or onDestroy closes it.
	 */
	private void getOfferDetails(){
		if(Utils.checkInternet(this)){
			pd = new ProgressDialog(this);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setIndeterminate(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.show();
		   ConnectingWeb.getOfferDetails(campaign_id, this, REQUEST_OFFER_DETAILS); 	
		}
	}
	
	/**
	 * The bottom text adds the offer price to the wallet: a wallet of 50 and a price of "10" give
	 * totalAmt 60.0, shown as "60.0" through Global.getAmountWithSymbol. The price must be a
	 * number string, since Float.parseFloat throws on anything else.
	 */
	private void setOfferDetails(Model_Offers item){
		if(item != null){
			// For a category "Games" this shows "(Games)".
			tvCategory.setText("("+item.getCategory()+")");
			tvAmount.setText(Global.getAmountWithSymbol(item.getPrice()));
			tvPrice.setText(Global.getAmountWithSymbol(DataStorage.getWalletAmount()+"  "));
			String s = item.getCompain_name();
			float totalAmt=DataStorage.getWalletAmount()+Float.parseFloat(item.getPrice());
			String message = "Your total money in the wallet will be "+Global.getAmountWithSymbol(totalAmt+"")+" after doing this action";
			tvBottom.setText(message);
			aq.id(imgLogo).image(item.getLogo_url());
			aq.id(imgDetail).image(item.getImage_url());
			String amount = "Rs. "+item.getPrice();
			String s1 = "Download and install this app. Run it for 30 seconds and get "+amount+" talktime now.";
			// The info line shows the campaign name.
			tvInfo.setText(s);
			tvSiteName.setText(item.getSite_name());
			setInstallButtonText();
		    }		
    }	
	
	/**
	 * Colours only the first occurrence of textChild blue; the span covers indexOf through indexOf
	 * plus its length.
	 */
	private Spannable changeColor(String textParent, String textChild) {
		Spannable wordtoSpan = new SpannableString(textParent);     
		int index = textParent.indexOf(textChild,0);
		wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLUE),index, index+textChild.length()
				, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return wordtoSpan;
	}
	
	@Override
	public void onResponse(Response r, int rid) {
		// The dialog is closed before anything else, whatever the outcome, so a null or failed
		// reply still frees the screen.
		if(pd!= null && pd.isShowing()){
			pd.dismiss();
		}
		if(r!= null && rid==REQUEST_OFFER_DETAILS && r.getData() != null){
			Logs.d(r.getData());
			if(Utils.isSuccess(r.getData())){
				// Only the first parsed offer is used.
				offer_item=Parser.mParserOfferDetail(r.getData()).get(0);
				setOfferDetails(offer_item);
			}else{
				Utils.getMessage(r.getData());
			}
			
		}
	}
	
	
	/**
	 * Must run before onCreate sets the click listeners, because every view field is null until it
	 * runs.
	 */
	private void initView(){
		
		imgLogo = (ImageView)findViewById(R.id.imgLogo_detailed);
		imgDetail = (ImageView)findViewById(R.id.imgCenter_detailed);
		imgBack = (ImageView)findViewById(R.id.imgArrow_dashboard);
		tvInstall=(TextView)findViewById(R.id.tvInstalled);
		tvInfo = (TextView)findViewById(R.id.tvInfo);
		tvCategory = (TextView)findViewById(R.id.txtStatus_detailed);
		tvBottom = (TextView)findViewById(R.id.txtBottomText_detailed);
		tvPrice = (TextView)findViewById(R.id.txtview_rupee_dashboard);
		tvAmount=(TextView)findViewById(R.id.tvAmount);
		tvSiteName=(TextView)findViewById(R.id.tvSiteName);
		layInstalled = (RelativeLayout)findViewById(R.id.rl_centerbelow_detailed);

		tvCategory.setTextSize(Global.getTextSizeSmall());
		tvBottom.setTextSize(Global.getTextSizeSmall());
		tvPrice.setTextSize(Global.getTextSizeSmall());
		tvInstall.setTextSize(Global.getTextSizeMedium());
		tvAmount.setTextSize(Global.getTextSizeMedium());
		tvSiteName.setTextSize(Global.getTextSizeSmall());
		tvInfo.setTextSize(Global.getTextSizeSmall());

		tvCategory.setTypeface(Global.getFontRegular());
		tvBottom.setTypeface(Global.getFontRegular());
		tvPrice.setTypeface(Global.getFontBold());
		tvInstall.setTypeface(Global.getFontRegular());
		tvAmount.setTypeface(Global.getFontBold());
		tvSiteName.setTypeface(Global.getFontBold());
		tvInfo.setTypeface(Global.getFontRegular());
		
	}

}
