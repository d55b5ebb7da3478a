/*
 * Builds request URLs for the app's backend from the stored user id and device identifiers, and
 * sends each one as an asynchronous HTTP call. Public methods assemble a query string and pass it
 * to one of three private senders. request and requestPost deliver the result only while the app
 * task is in the foreground, while requestInBG delivers it whenever a listener is present. Each
 * sender does the network work in AsyncTask.doInBackground, reads the body as UTF-8 text through
 * getString, and in onPostExecute wraps it in a Response and calls onResponse with the caller's
 * rid. Failures are not thrown to the caller; they arrive as a Response whose text is not valid
 * JSON. As AsyncTask requires, the public methods are meant to be called on the main thread.
 */
package com.belrolix.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belrolix.rechargeapp.Global;
import com.belrolix.rechargeapp.ReferrerReceiver;
import com.belrolix.utility.Logs;
import com.belrolix.utility.Preference;
import com.belrolix.utility.Utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class ConnectingWeb {

	/**
	 * Root of every endpoint; each SUFFIX_ constant is appended to it, and suffixes ending in "?"
	 * expect the query parameters right after.
	 */
	public static final String URL_BASE = "https://recharge-app.example/fkm_app/";

	private static final String SUFFIX_OFFER = "new_campaign.php?";
	private static final String SUFFIX_OFFER_DETAILS = "detail.php?";

	/**
	 * Folder of logo images; getLogoUrl shows how the full file name is built.
	 */
	private static final String SUFFIX_LOGO_IMAGE = "logo_images/";
	
	/**
	 * Complete page URLs built once from URL_BASE; these pages take no request parameters.
	 */
	public static final String URL_ABOUT_US=URL_BASE+"aboutus.php";
	public static final String URL_FAQ=URL_BASE+"faq.php";
	private static final String SUFFIX_ABOUT_US = "aboutus.php"; 
	private static final String SUFFIX_FAQ="faq.php"; 
	
	
	private static final String SUFFIX_ADS="offer.php?"; 
	
	private static final String SUFFIX_WALLET_DETAILS = "userpoint.php?";
	
	private static final String SUFFIX_REGISTRATION="new_user_register.php?";
	
	/*
	 * user debit history
	 * uid,page
	 */
	private static final String SUFFIX_DEBIT_HISTORY="new_display_user_debit_history.php?";
	
	/*
	 * user credit history
	 * uid,page
	 */
	private static final String SUFFIX_CREDIT_HISTORY="new_display_user_credit_history.php?";
	
	/*
	 * update user profile
	 * uid,name,gender,location,age
	 */
	private static final String SUFFIX_UPDATE_PROFILE="update_profile.php?";
	
	private static final String SUFFIX_ASK_QUERY="user_query.php?";
	
	/*
	 * display profile
	 * uid
	 */
	private static final String SUFFIX_DISPLAY_PROFILE="display_profile.php?";
	
	
	
	private static final String SUFFIX_OPERATOR_LIST="operator_list.php";
	
	
	private static final String SUFFIX_REGION_LIST="circle_code.php";
	
	private static final String SUFFIX_RECHARGE_MOBILE="new_debit_user.php?";
	private static final String SUFFIX_CREDIT_MY_ACCOUNT="credit_user.php?";
	
	/*
	 * all alert offers
	 */
	private static final String SUFFIX_ALART_OFFER="alert.php";
	/*
	 * all query list
	 */
	private static final String SUFFIX_QUERY_LIST="query_list.php";
	
	private static final String SUFFIX_CREDIT_CPC="cpc_credit.php?";
	private static final String SUFFIX_CREDIT_CPL="cpl_credit.php?";
	public static final String SUFFIX_CREDIT_REFERAL="credit_referal.php?";
       /**
        * Milliseconds, so 30 seconds, used as both the connect timeout and the socket read timeout
        * in all three senders.
        */
       private static final int TIMEOUT=30*1000;
	private static final String URL_BASE_SEND_SMS="http://api.clickatell.com/http/sendmsg?";
	private static final String userNameSms="SMS_USER";
	private static final String passwordSms="SMS_PASSWORD";
	private static final String api_id_sms="SMS_API_ID";
	private static final String userMobileNumber="";
	private static final String textSms="Free Buster OTP ";
	/**
	 * Sent as the version parameter during registration.
	 */
	public static final int APP_VERSION=1;
	
	/**
	 * If uid, package name or device id is empty, it returns without sending anything, so the
	 * listener is never called. It uses requestInBG, so the reply arrives even when the app is in
	 * the background.
	 */
	public static void  creditMyAccount(String packageName, final ResponseListener packageListener, final int rid) {
		String uid = Preference.getUid();
		String device_id = Preference.getDeviceId();
		if(Utils.isEmpty(uid) || Utils.isEmpty(packageName) || Utils.isEmpty(device_id)){
			return;
		}
		String s = "uid=" + uid + "&package_name=" + packageName + "&device_id="+device_id;
		String url = URL_BASE + SUFFIX_CREDIT_MY_ACCOUNT + s;
		requestInBG(url, packageListener,rid);
	}
	public static void rechargeMobile(String number,String optCode,String amount,final ResponseListener rechargeListener, final int rid) {
		
		String uid = Preference.getUid();
		String deviceid=Preference.getDeviceId();
		// Values are joined without URL encoding, so number, optCode and amount must already be
		// safe to use in a query string.
		String s = "uid=" + uid + "&phone=" + number + "&optcode="+optCode+"&debit_amoount="+amount+ "&device_id="+deviceid;
		String url = URL_BASE + SUFFIX_RECHARGE_MOBILE + s;
		request(url, rechargeListener, rid);
	}
	
	public static void getOffers(int pager,final ResponseListener offerListener, final int rid) {
		
		String uid = Preference.getUid();
		String device_id=Preference.getDeviceId();
		// pager is sent as page; for example, pager 2 gives
		// "new_campaign.php?uid=U&device_id=D&page=2" after URL_BASE.
		String url = URL_BASE + SUFFIX_OFFER + "uid="+uid+"&device_id="+device_id+"&page="+pager;
		Logs.d("getOffers url="+url);
		request(url, offerListener, rid);
	}
	
	public static void getOfferDetails(String campaign_id, final ResponseListener detailsListener,
			final int rid) {
		
		String uid = Preference.getUid();
		String url = URL_BASE + SUFFIX_OFFER_DETAILS + "campaign_id="
				+ campaign_id + "&devicesize="+Global.getScreenDensity()+"&uid="+uid;
		Logs.d("getOfferDetails url="+url);
		request(url, detailsListener, rid);
	}

	/**
	 * Example: siteName "abc" with a suffix "_x" from Global gives URL_BASE +
	 * "logo_images/abc_x.png". The ".png" extension is always added.
	 */
	public static String getLogoUrl(String siteName){
		return URL_BASE+SUFFIX_LOGO_IMAGE
				+siteName+Global.getLogoNameSuffix()+".png";
	}
	
	/**
	 * imageName is treated as a path relative to URL_BASE and is appended without encoding.
	 */
	public static String getImageUrl(String imageName) {
		
		return URL_BASE + imageName;
	}
	
	public static void getWalletDetails(final ResponseListener walletListener, final int rid) {
		
		String uid = Preference.getUid();
		String url = URL_BASE+SUFFIX_WALLET_DETAILS+"uid="+uid;
		request(url, walletListener, rid);
	}
	
	/**
	 * Identifies the device by the encrypted key (device_id), Utils.getDeviceId (key), the IMEI
	 * and the install referrer from ReferrerReceiver.
	 */
	public static void registration(Context c,final ResponseListener registrationListener, final int rid) {
		String device_id =Utils.getEncryptedKey( c);
		String email=Utils.getPrimaryEmail(c);
		Log.i("hello", ReferrerReceiver.getReferrer(c)+"request");
		String imei=Utils.getDeviceIMEI(c);
		// An empty primary email is replaced by a placeholder address, so the email parameter is
		// never empty; a null email would throw at length().
		if(email.length()==0)
			email="user@mail.example";
		// Only email goes through URLEncoder; device_id, key, device_imei and ref_id are appended
		// as they are.
		String url = URL_BASE+SUFFIX_REGISTRATION+"email="+URLEncoder.encode(email)
				+"&device_id="+device_id+"&key="+Utils.getDeviceId(c)+"&device_imei="+imei+"&version="+ConnectingWeb.APP_VERSION+"&ref_id="+ReferrerReceiver.getReferrer(c);
		request(url, registrationListener, rid);
	}
		
	public static void getDebitHistory(int page,final ResponseListener debitListener, final int rid){
		String uid = Preference.getUid();
		String url=URL_BASE+SUFFIX_DEBIT_HISTORY+"uid="+uid+"&page="+page;
		request(url, debitListener, rid);
	}
	public static void getCreditHistory(int page,final ResponseListener creditListener, final int rid){
		String uid = Preference.getUid();
		String url=URL_BASE+SUFFIX_CREDIT_HISTORY+"uid="+uid+"&page="+page;
		request(url, creditListener, rid);
	}
	//name and location must not be null
	public static void updateProfile(String name,String location,String age,
			String gender,final ResponseListener updateProfileListener, final int rid){
		
		String s1="uid="+Preference.getUid();
		// Only name and location are URL-encoded; gender and age are appended unencoded.
		String s2="&name="+URLEncoder.encode(name);
		String s3="&gender="+gender;
		String s4="&location="+URLEncoder.encode(location);
		String s5="&age="+age;
		String finalS=s1+s2+s3+s4+s5;
		String url=URL_BASE+SUFFIX_UPDATE_PROFILE+ finalS;
		request(url, updateProfileListener, rid);
	}
	//both(title,message) can not be null
	public static void askQuery(String title,String message,final ResponseListener queryListener, final int rid){
		String s1="uid="+Preference.getUid();
		// Encoding title and message keeps spaces or ampersands in them from splitting the query
		// string.
		String s2="&query_title="+URLEncoder.encode(title);
		String s3="&query_msg="+URLEncoder.encode(message);
		String finalS=s1+s2+s3;
		String url=URL_BASE+SUFFIX_ASK_QUERY+finalS;
		request(url, queryListener, rid);
	}
	public static void getProfileInfo(final ResponseListener profileInfoListener, final int rid){
		String uid = Preference.getUid();
		String url=URL_BASE+SUFFIX_DISPLAY_PROFILE+"uid="+uid;
		request(url, profileInfoListener, rid);
	}
	
	/**
	 * The operator, region, alert and query lists take no parameters, so these requests carry no
	 * user id.
	 */
	public static void getOperatorList(final ResponseListener operatorListListener, final int rid){
		String url=URL_BASE+SUFFIX_OPERATOR_LIST;
		request(url, operatorListListener, rid);
	}
	
		public static void getRegionList(final ResponseListener regionListListener, final int rid){
			String url=URL_BASE+SUFFIX_REGION_LIST;
			request(url, regionListListener, rid);
		}
		public static void getAlertOffer(final ResponseListener alertOfferListener, final int rid){
			String url=URL_BASE+SUFFIX_ALART_OFFER;
			request(url, alertOfferListener, rid);
		}
		public static void getQueryList(final ResponseListener queryListListener, final int rid){
			String url=URL_BASE+SUFFIX_QUERY_LIST;
			request(url, queryListListener, rid);
		}
		public static void getOfferAD(String type,final ResponseListener offerAdListener, final int rid){
			String url=URL_BASE+SUFFIX_ADS+"type="+type;
			request(url, offerAdListener, rid);
		}
		public static void creditCPC(Context c,String campaignId, final ResponseListener cpcResponseListener, final int rid) {
			String uid = Preference.getUid();
			// Like creditCPL, this sends the encrypted key as device_id rather than Preference's
			// device id, and it uses requestInBG like creditMyAccount.
			String device_id =Utils.getEncryptedKey( c);
			String url = URL_BASE + SUFFIX_CREDIT_CPC + "uid="+uid+"&device_id="+device_id+"&compaign_id="+campaignId;
			requestInBG(url, cpcResponseListener, rid);
		}
		public static void creditCPL(Context c,String campaignId, final ResponseListener cplListener, final int rid) {
			String uid = Preference.getUid();
			String device_id =Utils.getEncryptedKey( c);
			String url = URL_BASE + SUFFIX_CREDIT_CPL + "uid="+uid+"&device_id="+device_id+"&compaign_id="+campaignId;
			requestInBG(url, cplListener, rid);
		}

		/**
		 * Posts the installed package list as one form field, applist; uid and key stay in the
		 * query string.
		 */
		public static void sendAllPackageNames(Context c,ResponseListener r, int rid) {
			

			 StringBuilder applist=new StringBuilder();
			String uid = Preference.getUid();
			String key=Utils.getDeviceId(c);
			
			List<String> list=Utils.getAllAppPackages(c);
			// A comma goes only between items: ["a","b","c"] becomes "a,b,c", and an empty list
			// gives an empty applist.
			for(int i=0;i<list.size();i++){
				if(i==list.size()-1)
					applist.append(list.get(i));
				else
					applist.append(list.get(i)+",");
					
			}
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("applist", applist.toString()));
			 Logs.d("length of list :"+applist.length());
			String url = URL_BASE + "user_app.php?" + "uid="+uid+"&key="+key;
			requestPost(url, r, rid,nameValuePairs);
		}
		
		public static void creditReferal(Context c,final ResponseListener referalResponseListener, final int rid){
			
			String uid = Preference.getUid();
			String device_id = Utils.getEncryptedKey(c);
			String key=Utils.getDeviceId(c);
			String url = URL_BASE+SUFFIX_CREDIT_REFERAL+"device_id="+device_id
					+"&key="+key+"&ref_id="+ReferrerReceiver.getReferrer(c)
					+"&uid="+uid;
			// This uses plain request, so the referral reply is dropped if the app task is not in
			// the foreground when it completes.
			request(url, referalResponseListener, rid);
			
		}
		
		/**
		 * POST counterpart of request: it sends nameValuePairs in the body and applies the same
		 * foreground check before calling the listener.
		 */
		private static void requestPost(final String url, final ResponseListener r,
				final int rid,final List<NameValuePair> nameValuePairs){
			new AsyncTask<Void, Void, String>() {	

				@Override
				protected String doInBackground(Void... params) {
					Logs.d("doInBackground url ="+url);
			        String s;
			        try {
			        	HttpParams my_httpParams = new BasicHttpParams();
			        	HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
			        	HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
			        	HttpClient my_httpClient = new DefaultHttpClient(my_httpParams);
			        	HttpPost httppost = new HttpPost(url);
			        	// UrlEncodedFormEntity form-encodes the pairs, so the comma-joined package
			        	// names need no manual escaping.
			        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			        	HttpResponse response = my_httpClient.execute(httppost);
			        	// The status line is read but not checked; a body from a non-200 reply is
			        	// still passed on and judged only by its JSON.
			        	response.getStatusLine();
			        	HttpEntity entity = response.getEntity();
			        	InputStream in = entity.getContent();
			        	 s =getString(in);
			        	Log.d("Response", s);
			        	in.close();
			        	}catch(ConnectTimeoutException ex)
			        	{ex.printStackTrace();
			        	// Failures return null here, whereas request and requestInBG return an
			        	// empty string; in both cases Response's constructor cannot parse the text
			        	// and marks the result as an error.
			        	return s=null;
			        	}
			        	catch (Exception e) { e.printStackTrace();

			        	return s=null;
			        	}
			        return s;
				}
				@Override
				protected void onPostExecute(String result) {
					Logs.d("request end in onPostExeccute");
					// The Response is built even from null or empty text; a parse failure becomes
					// its error state, not an exception.
					Response response = new Response(result);
					// When the app task is in the background the listener is skipped, so the
					// caller gets no callback at all.
					if(r!=null && Global.isCurrentTaskInForground()){
						r.onResponse(response, rid);
					}else{
						Logs.d("some error in onPostExeccute");
					}
				}
			}.execute();			
		
			
		}
		private static void request(final String url,final ResponseListener r,
				final int rid) {
			
			
			new AsyncTask<Void, Void, String>() {	

				@Override
				protected String doInBackground(Void... params) {
					Logs.d("doInBackground url ="+url);
			        String s;
			        try {
	        	        // connection and read timeouts of 30 seconds
	        	        HttpParams my_httpParams = new BasicHttpParams();
	        	        HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
	        	        HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
	        	        
	        	        HttpClient my_httpClient = new DefaultHttpClient(my_httpParams);
	        	        HttpGet get = new HttpGet(url);
	        	        
	        	        HttpResponse response = my_httpClient.execute(get);
	        	        
	        	        response.getStatusLine();
	        	        HttpEntity entity = response.getEntity();
	        	        InputStream in = entity.getContent();
	        	         s =getString(in);
	        	        Log.d("Response", s);
	        	        in.close();
	        	        }catch(ConnectTimeoutException ex)
	        	        	{ex.printStackTrace();
	        	        	// Any failure, a timeout included, becomes text that Response cannot
	        	        	// parse, so the listener sees isError() as true.
	        	        	return s="";
	        	        	}
	        	        catch (Exception e) { e.printStackTrace();
	        	        	return s="";
	        	        }
	        		
					return s;
				}
				@Override
				protected void onPostExecute(String result) {
					Logs.d("request end in onPostExeccute");
					Response response = new Response(result);
					if(r!=null && Global.isCurrentTaskInForground()){
						r.onResponse(response, rid);
					}else{
						Logs.d("some error in onPostExeccute\neither r is null or taks is in background");
					}
				}
			}.execute();
		}
		
		
		// Like request, but delivers the response even when the app is in the background
private static void requestInBG(final String url,final ResponseListener r,
				final int rid) {
			
			
			new AsyncTask<Void, Void, String>() {	

				@Override
				protected String doInBackground(Void... params) {
					Logs.d("doInBackground url ="+url);
			        String s;
			        try {
	        	        // connection and read timeouts of 30 seconds
	        	        HttpParams my_httpParams = new BasicHttpParams();
	        	        HttpConnectionParams.setConnectionTimeout(my_httpParams, TIMEOUT);
	        	        HttpConnectionParams.setSoTimeout(my_httpParams, TIMEOUT);
	        	        
	        	        HttpClient my_httpClient = new DefaultHttpClient(my_httpParams);
	        	        HttpGet get = new HttpGet(url);
	        	        
	        	        HttpResponse response = my_httpClient.execute(get);
	        	        
	        	        response.getStatusLine();
	        	        HttpEntity entity = response.getEntity();
	        	        InputStream in = entity.getContent();
	        	         s =getString(in);
	        	        Log.d("Response", s);
	        	        in.close();
	        	        }catch(ConnectTimeoutException ex)
	        	        	{ex.printStackTrace();
	        	        	return s="";
	        	        	}
	        	        catch (Exception e) { e.printStackTrace();
	        	        	return s="";
	        	        }
	        		
					return s;
				}
				@Override
				protected void onPostExecute(String result) {
					Logs.d("request end in onPostExeccute");
					Response response = new Response(result);
					// Only a null listener stops delivery here, so the callback can run while no
					// screen of the app is showing.
					if(r!=null){
						r.onResponse(response, rid);
					}else{
						Logs.d("some error in onPostExeccute\neither r is null or taks is in background");
					}
				}
			}.execute();
		}
		
		/**
		 * Reads the stream one character at a time through a UTF-8 reader; a read error discards
		 * any partial text and returns null. The caller closes the stream.
		 */
		private static String getString(InputStream in){
			StringBuffer r = new StringBuffer();
			int c;
			try{Reader reader=new InputStreamReader(in, "UTF-8");
				while( (c = reader.read()) != -1)
				r.append((char) c);
				}catch(Exception e){return null;}
				return r.toString();

		}
		
		/**
		 * Returns false only when the text parses as JSON with a nonzero integer success:
		 * {"success":1} gives false, {"success":0} gives true, and unparseable text or a missing
		 * key keeps the default true.
		 */
		private static boolean isError(String resp) {
			
			boolean error=true;
			int success=0;
			try {
				success=new JSONObject(resp).getInt("success");
				if(success==0){
					error=true;
				}else{
					error=false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return error;
		}

		/**
		 * Falls back to the fixed service-down text when the body is not JSON, lacks error_msg, or
		 * has it empty.
		 */
		private static String getErrorMsg(String resp){
			
			String msg="Service is down, please check again later";
			try {
				msg=new JSONObject(resp).getString("error_msg");
				if(msg==null || msg.equals(""))
					msg="Service is down, please check again later";
			} catch (Exception e) {
				
			}
			return  msg;
		}
		
		
		/**
		 * rid is ignored, so every request type gets the same message.
		 */
		public static String getErrorResponse(final int rid){
			return " Service is down, please try again later";
		}
}
