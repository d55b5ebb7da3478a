/*
 * Turns JSON response strings into model objects, with one static method per response shape. Each
 * method builds its result inside a try block, and on a JSONException it prints the trace and
 * returns what it has: a partly filled or empty list, an empty string or map, or null from the
 * wallet and user-info parsers. Several methods also push results into DataStorage, appending
 * offers and replacing the wallet figures and the history, operator and region lists. Because
 * getString throws on a missing key, one absent field ends the whole parse.
 */
package com.belrolix.parser;

import com.belrolix.models.DataStorage;
import com.belrolix.models.Model_History_Credit;
import com.belrolix.models.Model_History_Debit;
import com.belrolix.models.Model_Offers;
import com.belrolix.models.Model_Operator;
import com.belrolix.models.Model_Query_Item;
import com.belrolix.models.Model_User;
import com.belrolix.server.ConnectingWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	/**
	 * The list goes into DataStorage only after every item parses; on the first call the returned
	 * list is the stored object, so later offer batches are appended into it.
	 */
	public static List<Model_Offers> mParserOffers(String result) {
		List<Model_Offers> list = new ArrayList<Model_Offers>();
		try {
			JSONObject jo = new JSONObject(result);
			// The key is spelled compaigns here but campaigns in the detail parser, and each must
			// match its server response exactly.
			JSONArray jArray = jo.getJSONArray("compaigns");
			for (int i = 0; i < jArray.length(); i++) {
				Model_Offers model = new Model_Offers();
				JSONObject item = jArray.getJSONObject(i);
				
				String compain_id = item.getString("campain_id");
				
				String compain_name = item.getString("campain_name");
				String packageName = item.getString("package");
				String link = item.getString("link");
				String site_name = item.getString("site_name");
				String price = item.getString("price");
				String category = item.getString("category");

				// The image URL is built from site_name through getLogoUrl, so these models carry
				// a logo rather than a campaign image.
				String image_url = ConnectingWeb.getLogoUrl(site_name);
				
				String type = item.getString("type");

				model.setCategory(category);
				model.setCompain_id(compain_id);
				model.setCompain_name(compain_name);
				model.setLink(link);
				model.setPrice(price);
				model.setSite_name(site_name);
				model.setImage_url(image_url);
				model.setPackageName(packageName);
				model.setType(type);

				list.add(model);
			}
			DataStorage.setOfferList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	
	
	// Offer detail
	public static List<Model_Offers> mParserOfferDetail(String result) {
		// Unlike the offer list parser, this one never touches DataStorage and only returns the
		// parsed details.
		List<Model_Offers> list = new ArrayList<Model_Offers>();
		try {
			JSONObject jo = new JSONObject(result);
			JSONArray jArray = jo.getJSONArray("campaigns");
			for (int i = 0; i < jArray.length(); i++) {
				Model_Offers model = new Model_Offers();
				JSONObject item = jArray.getJSONObject(i);
				
				String compain_id = item.getString("campain_id");
				
				// The campaign description is stored in the name field.
				String compain_name = item.getString("campain_desc");
				String link = item.getString("link");
				String site_name = item.getString("site_name");
				String price = item.getString("price");
				String category = item.getString("category");

				String image_url = item.getString("image_url");

				String packageName = item.getString("package");
				
				String stitle = item.getString("stitle");
				
				// Type is the only optional key: if it is absent the value is null instead of the
				// parse failing.
				String type = item.optString("type", null);
				
				String time = item.getString("compaign_time");

				// The image comes from the response's image_url, while the logo is derived from
				// site_name.
				String img_url = ConnectingWeb.getImageUrl(image_url);
				String logo_url = ConnectingWeb.getLogoUrl(site_name);

				model.setCategory(category);
				model.setCompain_id(compain_id);
				model.setCompain_name(compain_name);
				model.setLink(link);
				model.setPrice(price);
				model.setSite_name(site_name);
				model.setImage_url(img_url);
				model.setLogo_url(logo_url);
				model.setPackageName(packageName);
				model.setType(type);
				model.setStitle(stitle);
				model.setCompaign_time(time);

				list.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the first userpoints entry plus the top-level limit; DataStorage is updated only after
	 * both succeed, and an empty array or missing key returns null.
	 */
	public static Model_User mParserWalletAmount(String result) {
		Model_User model = null;
		try {
			JSONObject root = new JSONObject(result);
			JSONArray obj = root.getJSONArray("userpoints");
			JSONObject jo = (JSONObject) obj.get(0);
			model = new Model_User();
			model.setUid(jo.getString("uid"));
			model.setName(jo.getString("name"));
			String amount = jo.getString("user_points");

			int limit = root.getInt("limit");

			model.setUser_points(amount);
			model.setLimit(limit);

			// Clearing first makes the balance equal the server figure instead of adding to it, so
			// "25.50" leaves the wallet at exactly 25.5.
			DataStorage.clearWallet();
			DataStorage.addWalletAmount(amount);
			DataStorage.setMinRechargeLimit(limit);

		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * Expects a capitalized Name key, unlike the other lowercase keys, and returns null if any
	 * field fails.
	 */
	public static Model_User mParserUserInfo(String result) {
		Model_User model = new Model_User();
		try {
			JSONObject root = new JSONObject(result);
			JSONArray obj = root.getJSONArray("user_profile");
			JSONObject jo = (JSONObject) obj.get(0);
			model.setName(jo.getString("Name"));
			model.setLocation(jo.getString("location"));
			model.setAge(jo.getString("age"));
			model.setGender(jo.getString("gender"));

		} catch (JSONException e) {
			e.printStackTrace();
			model = null;
		}
		return model;
	}

	/**
	 * Returns nothing; callers read the result from DataStorage, which keeps its previous list
	 * when parsing fails.
	 */
	public static void mParserDebitHistory(String result) {
		List<Model_History_Debit> list = new ArrayList<Model_History_Debit>();
		try {
			JSONObject root = new JSONObject(result);
			JSONArray jArray = root.getJSONArray("user_debit_history");
			for (int i = 0; i < jArray.length(); i++) {
				Model_History_Debit model = new Model_History_Debit();
				JSONObject job = jArray.getJSONObject(i);

				model.setTransactionId(job.getString("debit_id"));
				model.setAmount(job.getString("debit_amount"));
				model.setOrder_id(job.getString("order_id"));
				model.setPhone(job.getString("phone"));
				model.setStatus(job.getString("status"));
				model.setDate(job.getString("debit_date"));

				list.add(model);
			}
			DataStorage.setDebitList(list);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as the debit parser: the stored credit list is replaced only after every entry
	 * parses.
	 */
	public static void mParserCreditHistory(String result) {
		List<Model_History_Credit> list = new ArrayList<Model_History_Credit>();
		try {
			JSONObject root = new JSONObject(result);
			JSONArray jArray = root.getJSONArray("user_credit_history");
			for (int i = 0; i < jArray.length(); i++) {
				Model_History_Credit model = new Model_History_Credit();
				JSONObject job = jArray.getJSONObject(i);

				model.setTransaction_id(job.getString("credit_id"));
				model.setSite_name(job.getString("site_name"));
				model.setCategory(job.getString("category"));
				model.setCampain_amount(job.getString("campain_amount"));
				model.setCredit_date(job.getString("credit_date"));

				list.add(model);
			}
			DataStorage.setCreditList(list);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the stored operator list on success and returns the same list object.
	 */
	public static List<Model_Operator> mParserOperatorList(String result) {

		List<Model_Operator> list = new ArrayList<Model_Operator>();
		try {

			JSONObject root = new JSONObject(result);
			JSONArray array = root.getJSONArray("operator");
			for (int i = 0; i < array.length(); i++) {
				Model_Operator op = new Model_Operator();
				JSONObject jo = array.getJSONObject(i);
				op.setName(jo.getString("name"));
				op.setCode(jo.getString("code"));

				list.add(op);
			}
			DataStorage.setOperatorList(list);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	public static List<Model_Operator> mParserRegionList(String result) {

		List<Model_Operator> list = new ArrayList<Model_Operator>();
		try {

			JSONObject root = new JSONObject(result);
			String msg = root.getString("msg");

			// A msg of "1" marks a region list as present; any other value returns an empty list
			// and leaves the stored region list unchanged.
			if (msg.equalsIgnoreCase("1")) {

				JSONArray array = root.getJSONArray("circle");
				for (int i = 0; i < array.length(); i++) {
					Model_Operator op = new Model_Operator();
					JSONObject jo = array.getJSONObject(i);
					op.setName(jo.getString("circle_name"));
					op.setCode(jo.getString("circle_code"));

					list.add(op);
				}
				DataStorage.setRegionList(list);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Both values come from the first element of the alert array; since the puts follow both
	 * reads, a failure leaves the map empty, never half filled.
	 */
	public static HashMap<String, String> mParserAlertOffer(String result) {

		HashMap<String, String> model = new HashMap<String, String>();
		try {

			JSONObject root = new JSONObject(result);
			String alert = root.getJSONArray("alert").getJSONObject(0).getString("alert");
			String link = root.getJSONArray("alert").getJSONObject(0).getString("link");

			model.put("msg", alert);
			model.put("link", link);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return model;
	}

	// Parser Query List
	public static List<Model_Query_Item> mParserQueryList(String result) {

		// Items are added as they parse, so a bad entry returns the queries read before it.
		List<Model_Query_Item> list = new ArrayList<Model_Query_Item>();
		try {
			JSONObject root = new JSONObject(result);
			JSONArray array = root.getJSONArray("query_list");

			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				String id = jo.getString("id");
				String query = jo.getString("query");
				Model_Query_Item item = new Model_Query_Item(id, query);
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	//parser for offer who add
	public static String mParserOfferAd(String result) {
		// Handles offer as a single object and returns an empty string when msg is not "1" or
		// parsing fails.
		String offer = "";
		try {
			JSONObject root = new JSONObject(result);
			if(root.getString("msg").equalsIgnoreCase("1")) {
				offer = root.getJSONObject("offer").getString("offer");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return offer;
	}
	
	//parser for offer who add
	public static String mParserOfferAdArray(String result) {
		// Handles offer as an array and reads only its first element, so
		// {"msg":"1","offer":[{"offer":"A"},{"offer":"B"}]} gives "A".
		String offer = "";
		try {
			JSONObject root = new JSONObject(result);
			if(root.getString("msg").equalsIgnoreCase("1")) {
				JSONArray array = root.getJSONArray("offer");
				JSONObject obj = array.getJSONObject(0);
				offer = obj.getString("offer");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return offer;
	}
}
