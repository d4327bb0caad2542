/*
 * Shows a grid of check boxes, one per ChooseM option, each labelled by StringFormatters.getAnswer
 * from the option's pos field. An option's hasChoose flag is its checked state. A change writes
 * the flag, redraws the grid and hands the whole list to the callback, so the caller can read
 * every choice at once.
 */
package com.alvalor.meenginechallenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.bean.ChooseM;
import com.alvalor.meenginechallenge.utils.StringFormatters;

import java.util.ArrayList;

public class MultipleChooseGridAdapter extends BaseAdapter {

	/**
	 * Called on every check change; it is used without a null check, so it must be non-null.
	 */
	private OnMultipleChooseCallback callback;
	private Context mContext;
	private ArrayList<ChooseM> list;
	private LayoutInflater inflater;

	public MultipleChooseGridAdapter(Context c, ArrayList<ChooseM> list,
			OnMultipleChooseCallback callback) {
		mContext = c;
		this.list = list;
		this.callback = callback;
		this.inflater = LayoutInflater.from(c);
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

		// Copied into a final local so the listener made for this binding updates this row's
		// option and no other.
		final int index = position;
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_multiplechoose,
					null);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.griditem_multiplechoose_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label is set again on each bind, since a reused box still shows its previous row's
		// text.
		holder.checkBox.setText(StringFormatters.getAnswer(list.get(position).pos));
		// The saved state is put back with no listener, so restoring it is not taken as a choice and a
		// recycled box never writes into the previous row; this row's listener is set after.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(list.get(position).hasChoose);
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The flag is written before notifyDataSetChanged, so the redraw restores
						// the new state. The callback receives the same list object the adapter
						// holds.
						list.get(index).hasChoose = isChecked;
						notifyDataSetChanged();
						callback.onMultipleChooseClick(list);
					}
				});

		return convertView;
	}

	public interface OnMultipleChooseCallback {
		public void onMultipleChooseClick(ArrayList<ChooseM> list);
	}

	static class ViewHolder {
		CheckBox checkBox;
	}
}
