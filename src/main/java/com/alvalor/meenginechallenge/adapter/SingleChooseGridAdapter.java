/*
 * Fills a grid with radio-button cells, one per text, with at most one cell checked. A tap stores
 * the tapped position, redraws the grid and then reports the position to the callback.
 */
package com.alvalor.meenginechallenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.alvalor.meenginechallenge.R;

import java.util.ArrayList;

/**
 * The chosen position lives in the adapter, not in the views, so recycled cells show it right
 * and only one cell is checked at a time.
 */
public class SingleChooseGridAdapter extends BaseAdapter {

	private OnSingleChooseCallback callback;
	private ArrayList<String> list;
	private LayoutInflater inflater;
	/**
	 * -1 means nothing is chosen yet, so no cell starts checked.
	 */
	private int selectedPosition = -1;

	public SingleChooseGridAdapter(Context c, ArrayList<String> list,
			OnSingleChooseCallback callback) {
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

		// Final copy for the click listener, because the listener outlives this call.
		final int index = position;
		final ViewHolder holder;
		// A new cell is inflated only when no recycled view is offered; a recycled one brings its
		// holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.griditem_singlechoose,
					null);
			holder = new ViewHolder();
			holder.radioButton = (RadioButton) convertView
					.findViewById(R.id.griditem_singlechoose_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.radioButton.setText(list.get(position));
		// Set on every call, because a recycled cell may still show the check of the position it
		// held before.
		holder.radioButton.setChecked(position == selectedPosition);
		// Replaced on every call, so a recycled cell reports its new position and not its old one.
		holder.radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redrawing unchecks the previously chosen cell.
				selectedPosition = index;
				notifyDataSetChanged();
				// The callback is called without a null check, so the constructor needs a non-null
				// one; it runs after the choice is stored.
				callback.onSingleChooseClick(index);
			}
		});

		return convertView;
	}

	public interface OnSingleChooseCallback {
		public void onSingleChooseClick(int pos);
	}

	static class ViewHolder {
		RadioButton radioButton;
	}
}
