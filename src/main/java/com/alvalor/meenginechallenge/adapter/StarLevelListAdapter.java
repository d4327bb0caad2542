/*
 * Shows one ranking row per star-level entry: a one-based position, nickname, star rating, paper
 * count, total score and total time. Entry strings go straight into the views. The only conversion
 * is the level, which becomes the rating.
 */
package com.alvalor.meenginechallenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.bean.CHGStarLevels;
import com.alvalor.meenginechallenge.widget.ScrollForeverTextView;

import java.util.ArrayList;

public class StarLevelListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CHGStarLevels.CHGStarLevel> list;
	private LayoutInflater myInflater = null;

	public StarLevelListAdapter(Context context, ArrayList<CHGStarLevels.CHGStarLevel> list) {
		this.context = context;
		this.list = list;
		myInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's six child views so a recycled row can be refilled without new lookups.
	 */
	static class ViewHolder {
		TextView pos;
		ScrollForeverTextView nickname;
		RatingBar ratingBar;
		TextView allPaperCount;
		TextView allScore;
		TextView allUseTime;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = myInflater.inflate(R.layout.listitem_starlevel, null);
			holder.pos = (TextView) view.findViewById(R.id.item_pos);
			holder.nickname = (ScrollForeverTextView) view.findViewById(R.id.item_nickname);
			holder.ratingBar = (RatingBar) view.findViewById(R.id.item_star_ratingbar);
			holder.allPaperCount = (TextView) view.findViewById(R.id.item_papercount);
			holder.allScore = (TextView) view.findViewById(R.id.item_paperallcount);
			holder.allUseTime = (TextView) view.findViewById(R.id.item_paper_allusetime);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Position is shown one-based, so the first entry reads "1".
		holder.pos.setText(position + 1 + "");
		holder.nickname.setText(list.get(position).NICKNAME);
		int nlevel = 0;
		try {
			// A level that is not an integer is logged and leaves the rating at 0 instead of
			// failing the row.
			nlevel = Integer.valueOf(list.get(position).NLEVEL);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		holder.ratingBar.setRating(nlevel);
		holder.allPaperCount.setText(list.get(position).TOTALPNUM);
		holder.allScore.setText(list.get(position).TOTALSCORE);
		// Total time is shown with an "s" suffix, so "42" reads "42s".
		holder.allUseTime.setText(list.get(position).TOTALTIME + "s");
		return view;
	}

}
