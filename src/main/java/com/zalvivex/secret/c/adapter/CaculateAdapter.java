/*
 * Shows the calculator's saved sums in a list, one right-aligned text row each, built straight
 * from the CaculateData list it is given. The adapter reads that list on every call and keeps no
 * copy, so whoever changes the list must call notifyDataSetChanged.
 */
package com.zalvivex.secret.c.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvivex.secret.c.data.CaculateData;

import java.util.ArrayList;

/**
 * The calculator's history: one row a saved sum, "num1 sign num2 = result".
 */
public class CaculateAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CaculateData> list;

	public CaculateAdapter(Context context, ArrayList<CaculateData> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so only a newly made row gets its gravity, text size
		// and padding.
		TextView text = (TextView) convertView;
		if (text == null) {
			text = new TextView(context);
			text.setGravity(Gravity.RIGHT);
			text.setTextSize(20);
			text.setPadding(10, 10, 10, 10);
		}
		CaculateData c = list.get(position);
		text.setText(c.getNum1() + " " + c.getSign() + " " + c.getNum2() + " = " + c.getResult());
		return text;
	}
}
