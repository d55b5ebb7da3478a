/*
 * Shows the user's debit history as a paged list, fetching one page per server request. getHistory
 * asks ConnectingWeb for page number pager, onResponse parses the reply into the static list, and
 * setAdapter hands that list to PageAsyncTask, which passes it to the list view through
 * onFinishLoading and then clears it. The list view's paging callback starts the next request
 * until pager reaches 100. The progress bar covers each network request, while the loading dialog
 * covers only the hand-off of a parsed page to the list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolix.R;
import com.belrolix.models.DataStorage;
import com.belrolix.models.Model_History_Debit;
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

public final class DebitFragment extends Fragment implements ResponseListener {

    private PagingListView lv;
    /**
     * Next page number to request. It starts at 1 and rises by one only after a page arrives with
     * rows, so a failed or empty reply leaves it unchanged.
     */
    int pager = 1;
    Adapter adapter;
    ProgressBar pd;
    private ProgressDialog loadingDialog;
    /**
     * Parsed page waiting to be shown. It is static, so every instance of this fragment shares it;
     * onResponse fills it and PageAsyncTask.onSuccess sets it back to null after the hand-off.
     */
    private static List<Model_History_Debit> list;

    public static DebitFragment newInstance() {
        DebitFragment fragment = new DebitFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.credit_debit_history, null);
        initViews(v);
        adapter = new Adapter();
        createProgressDialog();
        lv.setHasMoreItems(true);
        lv.setPagingableListener(new PagingListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                // Caps paging at page 99. pager starts at 1 and gains one per page received, so
                // after 99 pages it reads 100 and the list is told there is nothing more instead
                // of a request being sent.
                if (pager < 100)
                    getHistory();
                else
                    lv.onFinishLoading(false, null);
            }

        });

        // The first request uses pager 1; later pages come only through the paging callback above.
        getHistory();
        return v;
    }

    public void createProgressDialog() {
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage("Loading..");
    }

    private void initViews(View v) {
        lv = (PagingListView) v.findViewById(R.id.paging_list_view);
        pd = (ProgressBar) v.findViewById(R.id.pd);
        // The bar is visible from the start, so it is already showing while the first request
        // runs; hideProgressBar in onResponse turns it off.
        pd.setVisibility(ProgressBar.VISIBLE);
    }

    private void showProgressBar() {
        pd.setVisibility(ProgressBar.VISIBLE);
    }

    private void hideProgressBar() {
        pd.setVisibility(ProgressBar.INVISIBLE);
    }



    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Advances pager before the task runs, so the next paging callback asks for the page after the
     * one just received. For example, after page 1 arrives, pager becomes 2.
     */
    private void setAdapter() {
        lv.setVisibility(View.VISIBLE);
        if (Utils.hasData(list)) {
            pager++;
            new PageAsyncTask(true).execute();
        }

    }

    /**
     * Hands the stored page to the list through SafeAsyncTask. call does no work of its own and
     * only returns list, so its result is whatever onResponse stored just before.
     */
    private class PageAsyncTask extends SafeAsyncTask<List<Model_History_Debit>> {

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
        public List<Model_History_Debit> call() throws Exception {
            return list;
        }

        @Override
        protected void onSuccess(List<Model_History_Debit> newItems) throws Exception {
            super.onSuccess(newItems);
            // The adapter is attached on the first page that arrives, so the list has no adapter
            // until data exists.
            if (lv.getAdapter() == null) {
                lv.setAdapter(adapter);
            }

            lv.onFinishLoading(true, newItems);
            list = null;
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            // The isShowing check skips dismissing a dialog that is not showing.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onResponse(Response r, int rid) {
        // The bar is hidden for every reply, including a null response or one with another id.
        hideProgressBar();
        // REQUEST_DEBIT_HISTORY matches the id passed in getHistory; replies with other ids are
        // ignored.
        if (r != null && rid == REQUEST_DEBIT_HISTORY) {
            // A successful reply with no rows ends loading with false, as does a failed reply once
            // its message has been shown.
            if (Utils.isSuccess(r.getData())) {
                // Parser stores its result in DataStorage rather than returning it, so the list is
                // read back from there right after.
                Parser.mParserDebitHistory(r.getData());
                list = DataStorage.getDebitList();
                if (list != null && list.size() > 0) {
                    setAdapter();
                } else {
                    lv.onFinishLoading(false, null);
                }
            } else {
                Utils.getMessage(r.getData());
                lv.onFinishLoading(false, null);
            }
        }
    }

    /**
     * Offline, nothing is requested, the progress bar keeps whatever state it had and the list may
     * ask again.
     */
    private void getHistory() {
        if (Utils.checkInternet(getActivity())) {
            showProgressBar();
            ConnectingWeb.getDebitHistory(pager, this, REQUEST_DEBIT_HISTORY);
        } else {
            lv.onFinishLoading(true, null);
        }
    }


    /**
     * Row adapter over the items held by PagingBaseAdapter. Each row shows one debit entry with
     * its status and a repeat or retry button.
     */
    class Adapter extends PagingBaseAdapter<Model_History_Debit> {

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
            // Returns the index of the first item equal to the one at position. That is position
            // itself unless an earlier item compares equal.
            return items.indexOf(items.get(position));
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            // Rows are recycled. A new row has its views looked up, styled once and cached in a
            // Holder tag; a reused row takes its Holder back from the tag.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_history_debit, null);
                holder = new Holder();
                holder.tvRetry = (TextView) view.findViewById(R.id.tvRetry);
                holder.tvOperator = (TextView) view.findViewById(R.id.tvOperator);
                holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                holder.tvOrderId = (TextView) view.findViewById(R.id.tvOrderId);
                holder.tvSuccessFail = (TextView) view.findViewById(R.id.tvSuccessFail);
                holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
                holder.tvMobileNumber = (TextView) view.findViewById(R.id.tvMobileNumber);
                holder.layRetry = (RelativeLayout) view.findViewById(R.id.layRetry);
                holder.imgSuccessFail = (ImageView) view.findViewById(R.id.imgSuccessFail);
                setTextSize(holder);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            Model_History_Debit item = items.get(position);
            holder.tvOperator.setText("Mobile Number");
            holder.tvAmount.setText(Global.getAmountWithSymbol(item.getAmount()));
            holder.tvDate.setText(item.getDate());
            holder.tvMobileNumber.setText(item.getPhone());
            holder.tvOrderId.setText("Order ID:" + item.getOrder_id());
            String status = item.getStatus();
            setData(status, holder);
            // The button on every row opens Wallet, whatever the row's status or number.
            holder.layRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Wallet wallet = new Wallet();
                    Utils.replaceFragment(getActivity().getSupportFragmentManager(), wallet, wallet.getCustomTag());
                }
            });
            return view;
        }

        private void setData(String status, Holder holder) {
            // Status is compared as text: "1" shows success with REPEAT, "0" shows fail with
            // RETRY, and "2" shows pending with the icon and button hidden. Any other value sets
            // nothing, so a recycled row keeps the status look of the entry it showed before.
            if (status.equalsIgnoreCase("1")) {
                holder.imgSuccessFail.setImageResource(R.drawable.tick);
                holder.tvSuccessFail.setText("Success");
                holder.tvRetry.setText("REPEAT");
                holder.tvRetry.setVisibility(View.VISIBLE);
                holder.tvSuccessFail.setTextColor(getResources().getColor(R.color.green));
                holder.layRetry.setBackgroundResource(R.drawable.repeat);
                holder.imgSuccessFail.setVisibility(View.VISIBLE);
                holder.layRetry.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("0")) {
                holder.imgSuccessFail.setImageResource(R.drawable.fail);
                holder.tvSuccessFail.setText("Fail");
                holder.tvRetry.setText("RETRY");
                holder.tvRetry.setVisibility(View.VISIBLE);
                holder.tvSuccessFail.setTextColor(getResources().getColor(R.color.red));
                holder.layRetry.setBackgroundResource(R.drawable.retry);
                holder.imgSuccessFail.setVisibility(View.VISIBLE);
                holder.layRetry.setVisibility(View.VISIBLE);
            } else if (status.equalsIgnoreCase("2")) {
                // INVISIBLE keeps the space of the icon and button, so pending rows line up with
                // the others.
                holder.imgSuccessFail.setVisibility(View.INVISIBLE);
                holder.tvSuccessFail.setText("Pending");
                holder.tvRetry.setVisibility(View.INVISIBLE);
                holder.tvSuccessFail.setTextColor(getResources().getColor(R.color.red));
                holder.layRetry.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Runs once per inflated row, not on reuse, since sizes and typefaces do not depend on the
         * item.
         */
        private void setTextSize(Holder holder) {
            holder.tvMobileNumber.setTextSize(Global.getTextSizeSmall());
            holder.tvOrderId.setTextSize(Global.getTextSizeSmall());
            holder.tvDate.setTextSize(Global.getTextSizeSmall());
            holder.tvAmount.setTextSize(Global.getTextSizeMedium());
            holder.tvSuccessFail.setTextSize(Global.getTextSizeSmall());
            holder.tvOperator.setTextSize(Global.getTextSizeSmall());
            holder.tvRetry.setTextSize(Global.getTextSizeSmall());
            holder.tvMobileNumber.setTypeface(Global.getFontRegular());
            holder.tvOrderId.setTypeface(Global.getFontRegular());
            holder.tvDate.setTypeface(Global.getFontRegular());
            holder.tvAmount.setTypeface(Global.getFontBold());
            holder.tvSuccessFail.setTypeface(Global.getFontRegular());
            holder.tvOperator.setTypeface(Global.getFontBold());
            holder.tvRetry.setTypeface(Global.getFontBold());
        }
    }

    /**
     * Caches one row's views so getView does not repeat findViewById on recycled rows.
     */
    private static class Holder {
        TextView tvDate, tvMobileNumber, tvOrderId, tvAmount, tvSuccessFail, tvOperator, tvRetry;
        ImageView imgSuccessFail, imgRetry;
        RelativeLayout layRetry;
    }
}
