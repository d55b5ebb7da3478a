/*
 * Feeds a list of operators to a spinner or list, showing each name as centered white text on
 * black at the small global size. Each getView call builds a new TextView in code rather than
 * reusing convertView, so no layout file is used.
 */
package com.belrolix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrolix.models.Model_Operator;
import com.belrolix.rechargeapp.Global;

import java.util.List;

public class Adapter_Operator extends BaseAdapter {

	Context c;
	LayoutInflater inflator;

	List<Model_Operator> listOp;

	public Adapter_Operator(Context c, List<Model_Operator> listOp) {
		this.c = c;
		inflator = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listOp = listOp;
	}

	@Override
	public int getCount() {
		return listOp.size();
	}

	@Override
	public Object getItem(int position) {
		return listOp.get(position);
	}

	/**
	 * indexOf finds the first equal element, so duplicate operators share the earlier position as
	 * their id.
	 */
	@Override
	public long getItemId(int position) {
		return listOp.indexOf(listOp.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(c);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(Global.getTextSizeSmall());
		tv.setBackgroundColor(Color.BLACK);
		tv.setTextColor(Color.WHITE);
		tv.setText(listOp.get(position).getName());
		return tv;
	}

}
