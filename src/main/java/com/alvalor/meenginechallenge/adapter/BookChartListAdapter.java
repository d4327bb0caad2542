/*
 * Binds each total-score record to one leaderboard row showing rank, nickname, paper number, total
 * score and total time, reusing row views through a ViewHolder kept as the view tag.
 */
package com.alvalor.meenginechallenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.bean.CHGTotalScores;

import java.util.ArrayList;

public class BookChartListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so callers that change it must call notifyDataSetChanged for
     * the list to refresh.
     */
    private ArrayList<CHGTotalScores.CHGTotalScore> list;
	private LayoutInflater myInflater = null;
	private Context context;

	public BookChartListAdapter(Context context, ArrayList<CHGTotalScores.CHGTotalScore> list) {
		this.context = context;
		this.list = list;
		this.myInflater = LayoutInflater.from(context);
	}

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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.listitem_bookchart, null);
			holder.pos = (TextView) convertView.findViewById(R.id.item_pos);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.item_nickname);
			holder.pnum = (TextView) convertView.findViewById(R.id.item_pnum);
			holder.score = (TextView) convertView.findViewById(R.id.item_score);
			holder.useTime = (TextView) convertView
					.findViewById(R.id.item_usetime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The rank is the position plus one, taken from list order rather than from the record;
		// position 0 shows "1".
		holder.pos.setText(position + 1 + "");
		holder.nickname.setText(list.get(position).NICKNAME);
		holder.pnum.setText(list.get(position).PAPERNUM);
		holder.score.setText(list.get(position).TOTALSCORE);
		// Every field of a reused row is set here, so nothing from its previous row remains. The
		// time gets an "s" suffix, so 42 shows as "42s".
		holder.useTime.setText(list.get(position).TOTALTIME + "s");
		return convertView;
	}

	static class ViewHolder {
		TextView pos;
		TextView nickname;
		TextView pnum;
		TextView score;
		TextView useTime;
	}
}
