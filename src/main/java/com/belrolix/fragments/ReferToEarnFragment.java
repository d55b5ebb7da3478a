/*
 * Inflates the refer screen, whose share image opens a chooser for a plain-text message that ends
 * with the user id. It also holds a query flow. getQueryList and send start server requests, and
 * their results come back through onResponse, told apart by request id. query_list, filled from
 * the list response, feeds both the shown question and the picker in listQueryDialog. Those paths
 * write to the views bound in initView, so initView has to run first.
 */
package com.belrolix.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolix.R;
import com.belrolix.models.Model_Query_Item;
import com.belrolix.parser.Parser;
import com.belrolix.rechargeapp.Global;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Preference;
import com.belrolix.utility.Utils;

import java.util.List;

public class ReferToEarnFragment extends Fragment implements ResponseListener {

	ImageView IvWhatsappshare;
	RelativeLayout layQuestion;
	RelativeLayout layRechargeNow;
	EditText txtQuery;
	TextView tvQuestion, tvSubmit;
	TextView txtAskUrQery_FAQ, txtQuery_FAQ, txtWriteQuery_FAQ;
	List<Model_Query_Item> query_list;

	/**
	 * Text saved when the query had exactly five words; setMaxWords puts it back whenever the text
	 * has five or more words.
	 */
	CharSequence wordString = "";
	ProgressDialog pd;
	public String getCustomTag() {
		return "ReferToEarn";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.refer_to_earn, null);
		IvWhatsappshare = (ImageView) v.findViewById(R.id.imgWhatsApp);

		IvWhatsappshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The chooser lists the apps that accept plain-text sends, so the image is only a
				// shortcut into it.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, "" + getResources().getString(R.string.email_subject));
				share.putExtra(Intent.EXTRA_TEXT, ""+ getResources().getString(R.string.email_msg
						)+Preference.getUid());

				startActivity(Intent.createChooser(share,
						"Share via"));
			}

		});

		return v;
	}

	private void getQueryList() {
		if (Utils.checkInternet(getActivity())) {
			// A new dialog is built on each call and kept in pd, so onResponse can only dismiss
			// the latest one.
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			// Touching outside this dialog does not dismiss it while the list loads.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// REQUEST_QUERY_LIST identifies the query-list response in onResponse, and REQUEST_QUERY
			// a sent query.
			ConnectingWeb.getQueryList(this, REQUEST_QUERY_LIST);
		}
	}

	public void send(String q, String msg) {
		if (Utils.checkInternet(getActivity())) {
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.sending));
			pd.show();
			ConnectingWeb.askQuery(q, msg, this, REQUEST_QUERY);
		}
	}

	private void listQueryDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("Select Query");
		dialog.setItems(filterQueryList(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes the array from filterQueryList, which keeps query_list
						// order, so it maps straight back to the list.
						tvQuestion.setText(query_list.get(which).getQuery());
					}

				});
		dialog.show();
	}

	/**
	 * Copies each query's text into an array in list order. query_list must already be set by a
	 * query-list response.
	 */
	public String[] filterQueryList() {
		String query[] = new String[query_list.size()];
		for (int i = 0; i < query_list.size(); i++) {
			query[i] = query_list.get(i).getQuery();
		}

		return query;
	}

	// Holds the query text once it reaches five words
	private void setMaxWords() {
		txtQuery.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				// s is the text before the edit. At exactly five space-separated words the current
				// text is saved, and at five or more the saved text is set back. Because the split
				// is on single spaces, "a  b" counts as three parts, while trailing spaces add
				// nothing.
				String words[] = s.toString().split(" ");
				if (words.length == 5) {
					wordString = txtQuery.getText().toString();
				}
				if (words.length >= 5) {
					txtQuery.setText(wordString);
				}

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
	}

	/**
	 * Binds the query views and applies the sizes and fonts from Global.
	 */
	public void initView(View v) {
		tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
		tvSubmit = (TextView) v.findViewById(R.id.tvSubmit);
		txtQuery = (EditText) v.findViewById(R.id.edittxt_Discribstion_FAQ);
		layRechargeNow = (RelativeLayout) v.findViewById(R.id.layRechargeNow);
		layQuestion = (RelativeLayout) v
				.findViewById(R.id.rl_cuponCode_use_FAQ);
		txtAskUrQery_FAQ = (TextView) v.findViewById(R.id.txtAskUrQery_FAQ);
		txtQuery_FAQ = (TextView) v.findViewById(R.id.txtQuery_FAQ);
		txtWriteQuery_FAQ = (TextView) v.findViewById(R.id.txtWriteQuery_FAQ);
		tvSubmit.setTextSize(Global.getTextSizeMedium());
		tvQuestion.setTextSize(Global.getTextSizeSmall());
		txtAskUrQery_FAQ.setTextSize(Global.getTextSizeMedium());
		txtQuery_FAQ.setTextSize(Global.getTextSizeSmall());
		txtWriteQuery_FAQ.setTextSize(Global.getTextSizeSmall());
		txtQuery.setTypeface(Global.getFontRegular());
		tvQuestion.setTypeface(Global.getFontBold());
		tvSubmit.setTypeface(Global.getFontBold());
		txtAskUrQery_FAQ.setTypeface(Global.getFontBold());
		txtQuery_FAQ.setTypeface(Global.getFontBold());
		txtWriteQuery_FAQ.setTypeface(Global.getFontBold());
	}

	@Override
	public void onResponse(Response r, int rid) {
		// Dismisses whichever dialog was shown last, for either request id.
		if (pd != null && pd.isShowing())
			pd.dismiss();
		if (r != null) {
			// A failed response of either kind goes to Utils.getMessage with its data. A null
			// response only closes the dialog.
			if (Utils.isSuccess(r.getData())) {
				if (rid == REQUEST_QUERY_LIST) {
					query_list = Parser.mParserQueryList(r.getData());
					// The first parsed query becomes the shown question, so a successful list is
					// expected to hold at least one item.
					tvQuestion.setText(query_list.get(0).getQuery());
				} else if (rid == REQUEST_QUERY) {
					Utils.getMessage(r.getData());
				}
			} else
				Utils.getMessage(r.getData());
		}

	}
}
