/*
 * Backs a paging list of offers, turning each Model_Offers item into a row that shows the site
 * name, campaign name, price with a currency symbol, talktime text and a remote icon. Rows come
 * from the offer_item1 layout and are recycled through a ViewHolder kept in the view's tag, so
 * lookups, text sizes and fonts are applied only when a row is first inflated. Sizes and typefaces
 * come from Global, and icons load through AQuery.
 */
package com.belrolix.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.belrolix.R;
import com.belrolix.models.Model_Offers;
import com.belrolix.paginglistview.PagingBaseAdapter;
import com.belrolix.rechargeapp.Global;

public class Adapter_Offers extends PagingBaseAdapter<Model_Offers> {

	private Context c;
	private LayoutInflater inflator;
	AQuery aq;
	FragmentManager fragmentManager;

	public Adapter_Offers(Context c, FragmentManager fragmentManager) {
		this.c = c;
		inflator = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragmentManager = fragmentManager;
		aq = new AQuery(c);
	}

	/**
	 * Reads the inherited items list, so the count follows whatever the paging base class has
	 * loaded so far.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * indexOf returns the first equal element, so with duplicate offers every copy gets the id of
	 * the earliest one.
	 */
	@Override
	public long getItemId(int position) {
		return items.indexOf(items.get(position));
	}

	private class ViewHolder {
		private ImageView imgIconOffer, imgGetIt;
		private TextView tvSiteName;
		private TextView tvDescription;
		private TextView tvAmount;
		private TextView tvInfo;
	}

	/**
	 * A null convertView means a fresh row: it is inflated, its children are found once and cached
	 * in the holder tag. A recycled row reuses that holder and gets only its text and image
	 * rebound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		Model_Offers item = items.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = inflator.inflate(R.layout.offer_item1, null);
			holder.imgIconOffer = (ImageView) view.findViewById(R.id.icon);
			holder.imgGetIt = (ImageView) view.findViewById(R.id.imgGetIt);
			holder.tvSiteName = (TextView) view.findViewById(R.id.tvSiteName);
			holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
			holder.tvDescription = (TextView) view
					.findViewById(R.id.tvDescription);
			holder.tvInfo = (TextView) view.findViewById(R.id.tvInfo);
			// Styling is done only at inflation because recycled rows keep their sizes and fonts,
			// so only the per-item content must be reset.
			setTextSize(holder);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tvSiteName.setText(item.getSite_name());
		holder.tvDescription.setText(item.getCompain_name());
		holder.tvAmount.setText(Global.getAmountWithSymbol(item.getPrice()));
		holder.tvInfo.setText(Global.getTalktimeText(item.getPrice()));
		// AQuery fetches the image from the URL and sets it on the recycled icon view, replacing
		// whatever image the row showed before.
		aq.id(holder.imgIconOffer).image(item.getImage_url());
		return view;
	}

	/**
	 * Names, talktime text and descriptions use the small size, and the amount uses the medium
	 * size. The site name and amount are bold, and the rest regular.
	 */
	private void setTextSize(ViewHolder holder) {
		holder.tvSiteName.setTextSize(Global.getTextSizeSmall());
		holder.tvDescription.setTextSize(Global.getTextSizeSmall());
		holder.tvAmount.setTextSize(Global.getTextSizeMedium());
		holder.tvInfo.setTextSize(Global.getTextSizeSmall());

		holder.tvSiteName.setTypeface(Global.getFontBold());
		holder.tvDescription.setTypeface(Global.getFontRegular());
		holder.tvAmount.setTypeface(Global.getFontBold());
		holder.tvInfo.setTypeface(Global.getFontRegular());

	}

	/**
	 * Shows a dialog built on the adapter's context; its OK handler is empty, so clicking it only
	 * dismisses the dialog.
	 */
	public void alert() {
		AlertDialog.Builder d = new AlertDialog.Builder(c);
		d.setTitle("Sorry, This app is already installed in your mobile");
		d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		d.show();
	}
}
