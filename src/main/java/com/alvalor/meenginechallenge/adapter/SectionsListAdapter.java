/*
 * Lists course sections. Sections with type code "2" show a challenge button whose text, colour
 * and background depend on whether the section has been challenged. A click on it opens either the
 * paper leaderboard or the question content screen. It passes the section's title and ids as
 * intent extras under the Constant.INTENT_KEY names.
 */
package com.alvalor.meenginechallenge.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.EQContentActivity;
import com.alvalor.meenginechallenge.activity.PaperChartActivity;
import com.alvalor.meenginechallenge.bean.Sections;
import com.alvalor.meenginechallenge.utils.L;

import java.util.ArrayList;
import com.alvalor.meenginechallenge.constant.Constant;

public class SectionsListAdapter extends BaseAdapter {
    /**
     * Held by reference and read again on each click; each section's TITLE must be non-null, since
     * getView trims it.
     */
    private ArrayList<Sections.Section> list;
	private LayoutInflater myInflater = null;
	private Context context;

	public SectionsListAdapter(Context context, ArrayList<Sections.Section> list) {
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.listitem_course, null);
			holder.attend = (Button) convertView
					.findViewById(R.id.course_attend_btn);
			holder.title = (TextView) convertView
					.findViewById(R.id.course_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(list.get(position).TITLE.trim());
		String TYPECODE = list.get(position).TYPECODE;
		// Both branches set padding and visibility because a reused row may have shown the other
		// type. Type "2" indents the title 25 pixels and shows the button; every other type hides
		// it with no indent.
		if (!"2".equals(TYPECODE)) {
			holder.title.setPadding(0, 0, 0, 0);
			holder.attend.setVisibility(View.GONE);
		} else {
			holder.title.setPadding(25, 0, 0, 0);
			holder.attend.setVisibility(View.VISIBLE);
		}
		String isCHG = list.get(position).ISCHG;
		// Only "0" gets the not-yet-challenged style; any other value, null included, gets the
		// challenged style.
		if ("0".equals(isCHG)) {
			holder.attend.setText("马上挑战");
			holder.attend.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.attend
					.setBackgroundResource(R.drawable.selector_btn_challenge_bg);
		} else {
			holder.attend.setText("已挑战");
			holder.attend.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.attend
					.setBackgroundResource(R.drawable.selector_btn_challenge_bg2);
		}
		holder.attend.invalidate();
		// A new listener replaces the old one on each bind, so a reused button acts on the
		// position bound last.
		holder.attend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.i("调用到~~~");
				Intent mIntent = new Intent();
				// Read again at click time rather than captured at bind time, so a later change to
				// ISCHG chooses the screen. "1" opens the leaderboard, and every other value opens
				// the content screen.
				String isCHG = list.get(position).ISCHG;
				if ("1".equals(isCHG)) {
					mIntent.setClass(context, PaperChartActivity.class);
				} else
					mIntent.setClass(context, EQContentActivity.class);
				// The extras come from the list at click time, so they match the section the row
				// shows now.
				mIntent.putExtra(Constant.INTENT_KEY.PSTITLE, list.get(position).TITLE);
				mIntent.putExtra(Constant.INTENT_KEY.BMID, list.get(position).BMID);
				mIntent.putExtra(Constant.INTENT_KEY.PSID, list.get(position).PSID);
				mIntent.putExtra(Constant.INTENT_KEY.PID, list.get(position).PID);
				mIntent.putExtra(Constant.INTENT_KEY.SEQID, list.get(position).SEQID);
				context.startActivity(mIntent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		Button attend;
		TextView title;
	}
}
