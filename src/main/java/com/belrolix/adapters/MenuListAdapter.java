/*
 * Builds navigation drawer rows from RowItemNavigation entries, each showing a title and an icon
 * resource from the drawer_list_item layout. Rows are recycled through a Holder stored in the view
 * tag, so the views are looked up and styled only when a row is first inflated.
 */
package com.belrolix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolix.R;
import com.belrolix.models.RowItemNavigation;
import com.belrolix.rechargeapp.Global;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Read on every call and never copied, so changes to this list show once the adapter is
	 * notified.
	 */
	List<RowItemNavigation> rowItem;

	public MenuListAdapter(Context context, List<RowItemNavigation> rowItem) {
		this.context = context;
		this.rowItem = rowItem;
	}

	/* private view holder class */
	private static class Holder {
		ImageView icon;
		TextView title;

	}

	@Override
	public int getCount() {
		return rowItem.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return rowItem.indexOf(getItem(position));
	}

	/**
	 * The inflater is fetched only on the first inflation. Passing the parent with attachToRoot
	 * false keeps the layout parameters from the layout file without adding the row, since the
	 * list attaches it itself.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder = null;

		if (view == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.drawer_list_item, parent, false);
			holder = new Holder();

			holder.title = (TextView) view.findViewById(R.id.title);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.title.setTypeface(Global.getFontBold());
			holder.title.setTextSize(Global.getTextSizeSmall());
			holder.title.setTypeface(Global.getFontRegular());
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		RowItemNavigation row_pos = rowItem.get(position);

		holder.title.setText(row_pos.getTitle());
		// Rebound on every call, because a recycled row still shows the previous item's title and
		// icon.
		holder.icon.setImageResource(row_pos.getIcon());

		return view;
	}

}
