/*
 * Lets the user pick a predefined question and send it with a free-text message. onCreateView
 * wires the two tap targets and starts loading the question list. onResponse fills query_list and
 * preselects its first question, and the question tap opens a chooser over that list. The send tap
 * needs both a question and a message before send posts them, and onResponse then shows the
 * server's message. Both requests share pd and this listener, and they are told apart by request
 * id.
 */
package com.belrolix.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolix.R;
import com.belrolix.models.Model_Query_Item;
import com.belrolix.parser.Parser;
import com.belrolix.rechargeapp.Global;
import com.belrolix.server.ConnectingWeb;
import com.belrolix.server.Response;
import com.belrolix.server.ResponseListener;
import com.belrolix.utility.Utils;

import java.util.List;

public class Feedback extends Fragment implements ResponseListener {
    TextView tvQuestion, tvSubmit, txtQuery_FAQ, txtAskUrQery_FAQ, txtWriteQuery_FAQ;
    EditText txtQuery;
    RelativeLayout layRechargeNow, layQuestion;
    ProgressDialog pd;
    /**
     * Questions from the last successful list reply. It stays null until then, which keeps the
     * chooser from opening.
     */
    List<Model_Query_Item> query_list;
    CharSequence wordString = "";

    public String getCustomTag() {
        return "Feedback";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feedback, null);
        initView(v);
        layRechargeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Utils.flurryLog("Feedback-send button clicked");
                String q = tvQuestion.getText().toString();
                String msg = txtQuery.getText().toString();
                // Lengths are not trimmed, so a message made only of spaces passes this check.
                if (q.length() > 0 && msg.length() > 0) {
                    send(q, msg);
                } else {
                    Global.showToast("Please enter your query.");
                }
            }
        });

        layQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.flurryLog("Feedback-questions clicked");
                // Before the list arrives, or if it came back empty, the tap does nothing.
                if (query_list != null && query_list.size() > 0)
                    listQueryDialog();
            }
        });

        getQueryList();
        return v;
    }

    /**
     * Offline, nothing is requested and no dialog appears, so query_list stays null.
     */
    private void getQueryList() {
        if (Utils.checkInternet(getActivity())) {
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            ConnectingWeb.getQueryList(this, REQUEST_QUERY_LIST);
        }
    }

    /**
     * Like getQueryList, it sends nothing and shows nothing offline. Each call puts a new dialog
     * in pd, which onResponse dismisses.
     */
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
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which can index query_list directly because filterQueryList builds
                        // the items in the same order.
                        tvQuestion.setText(query_list.get(which).getQuery());
                    }
                });
        dialog.show();

    }

    /**
     * Copies each question text into an array in list order. For example, three items give three
     * strings, with index 0 holding the first question.
     */
    public String[] filterQueryList() {
        String[] query = new String[query_list.size()];
        for (int i = 0; i < query_list.size(); i++) {
            query[i] = query_list.get(i).getQuery();
        }
        return query;
    }

    private void setMaxWords() {
        txtQuery.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                String[] words = s.toString().split(" ");
                if (words.length == 5) {
                    wordString = txtQuery.getText().toString();

                }
                // cap the query at 5 words

                if (words.length >= 5) {
                    txtQuery.setText(wordString);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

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
        // One dismiss serves both request ids, since both share pd.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        if (r != null) {
            if (Utils.isSuccess(r.getData())) {
                // Only a successful list reply replaces query_list; a failed one shows its message
                // and keeps the previous list.
                if (rid == REQUEST_QUERY_LIST) {
                    query_list = Parser.mParserQueryList(r.getData());
                    // Preselects the first question, so a send can go out without opening the
                    // chooser.
                    if (query_list != null && query_list.size() > 0)
                        tvQuestion.setText(query_list.get(0).getQuery());
                } else if (rid == REQUEST_QUERY) {
                    Utils.getMessage(r.getData());
                }
            } else {
                Utils.getMessage(r.getData());
            }
        }

    }
}
