package com.alvalor.meenginechallenge.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvalor.meenginechallenge.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A drop-down menu under an anchor view. Tapping an item closes the menu and reports the item's
 * index, counted from 0 in the order the items were added. A tap outside closes it as well.
 */
public class PopMenu {
	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private PopupWindow popupWindow;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	public PopMenu(Context context) {
		ListView listView = (ListView) LayoutInflater.from(context).inflate(
				R.layout.popmenu, null);
		adapter = new ArrayAdapter<String>(context, R.layout.popmenu_item,
				itemList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});

		int width = (int) (150 * context.getResources().getDisplayMetrics().density);
		popupWindow = new PopupWindow(listView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Without a background an outside touch does not close the window on older systems.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void addItems(String[] items) {
		itemList.addAll(Arrays.asList(items));
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}
}
