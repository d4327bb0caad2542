/*
 * Adapts a list of course sections into rows of a title and an action button, and each row's
 * button starts one of three screens depending on the section's state. getView styles a row by its
 * TYPECODE. Only rows whose TYPECODE is not "2" get a unit prefix, and only when the subject code
 * is "2". Tapping a title hands the trimmed title to the fragment passed to setFragment, so that
 * must be set before any title is tapped. changeTitle rewrites the titles in the backing list
 * itself, so the change lasts beyond a single display.
 */
package com.alvalor.meenginechallenge.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.EQContentActivity;
import com.alvalor.meenginechallenge.activity.EQContentReCHGActivity;
import com.alvalor.meenginechallenge.activity.PaperChartActivity;
import com.alvalor.meenginechallenge.bean.Sections;
import com.alvalor.meenginechallenge.fragment.Fragment_Course;
import com.alvalor.meenginechallenge.utils.L;

import java.util.ArrayList;
import com.alvalor.meenginechallenge.constant.Constant;

public class SectionsReCHGListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Sections.Section> list;
	private LayoutInflater myInflater = null;
	private Fragment_Course fragCourse;
	private String subjectCode;
	/**
	 * Chinese numerals for 1 through 20, indexed from zero; unit numbers above 20 get no prefix.
	 */
	private String[] unitStr = new String[] { "一", "二", "三", "四", "五", "六", "七",
			"八", "九", "十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九",
			"二十" };
	/**
	 * Running counter used only by changeTitle, reset at the start of each call.
	 */
	private int unitNum = 0;
	
	public SectionsReCHGListAdapter(Context context, ArrayList<Sections.Section> list) {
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
	 * Caches a row's two child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		Button attend;
		TextView title;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = myInflater.inflate(R.layout.listitem_course, null);
			holder.attend = (Button) view.findViewById(R.id.course_attend_btn);
			holder.title = (TextView) view.findViewById(R.id.course_title_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The trimmed title is set first, so any unit-prefixed text below replaces it.
		holder.title.setText(list.get(position).TITLE.trim());
		holder.title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragCourse.showAllTitle(list.get(position).TITLE.trim());
			}
		});
		

		
		String TYPECODE = list.get(position).TYPECODE;
		if (!"2".equals(TYPECODE)) {
			if ("2".equals(subjectCode)) {
				// UNITCODE is one-based: "3" gives index 2, the third numeral, and the row shows
				// that unit label followed by the untrimmed TITLE.
				int i = Integer.parseInt(list.get(position).UNITCODE) - 1;
				if (i < unitStr.length) {
					holder.title.setText("第" + unitStr[i] + "单元 "
							+ list.get(position).TITLE);
				}
			}
			// These rows span a fixed 1000-pixel width with no padding and hide the action button.
			holder.title.setPadding(0, 0, 0, 0);
			ViewGroup.LayoutParams lp = holder.title.getLayoutParams();
			lp.width = 1000;
			holder.title.setLayoutParams(lp);
			holder.attend.setVisibility(View.GONE);

		}else{
			ViewGroup.LayoutParams lp = holder.title.getLayoutParams();
			// Rows of type "2" use a narrower width, an indent and a visible button; recycled
			// views need both branches to reset every property they touch.
			lp.width = (int) context.getResources().getDimension(R.dimen.px600);
			holder.title.setPadding(25, 0, 0, 0);
			holder.attend.setVisibility(View.VISIBLE);
		}
		// 重考，已过关，进入挑战
		if (TextUtils.isEmpty(list.get(position).QERROR)) {
			// With no QERROR, an empty SEQID means the section has not been attempted (blue
			// "challenge now"), and a present SEQID means it was passed (green "passed").
			if (TextUtils.isEmpty(list.get(position).SEQID)) {
				holder.attend.setText("马上挑战");
				holder.attend.setTextColor(Color.parseColor("#00437a"));
				holder.attend.setBackgroundResource(R.drawable.selector_blue);
			} else {
				holder.attend.setText("已过关");
				holder.attend.setTextColor(Color.parseColor("#016d63"));
				holder.attend.setBackgroundResource(R.drawable.selector_green);
			}
		} else {
			// Any non-empty QERROR takes priority and shows the gray "retry wrong questions"
			// state.
			holder.attend.setText("错题再战");
			holder.attend.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.attend.setBackgroundResource(R.drawable.selector_gray);
		}
		
		

		holder.attend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.i("调用到~~~");				
				Intent mIntent = new Intent();
				// 重考，已过关，进入挑战
				if (!TextUtils.isEmpty(list.get(position).QERROR)) {
					mIntent.setClass(context, EQContentReCHGActivity.class);
					mIntent.putExtra(Constant.INTENT_KEY.SEQID, list.get(position).SEQID);
				} else {
					if (!TextUtils.isEmpty(list.get(position).SEQID)) {
						mIntent.setClass(context, PaperChartActivity.class);
					} else {
						mIntent.setClass(context, EQContentActivity.class);
					}
				}
				// Every target receives the same title and id extras; the SEQID put here is the
				// same value as the one in the retry branch.
				mIntent.putExtra(Constant.INTENT_KEY.PSTITLE, list.get(position)
						.TITLE);
				mIntent.putExtra(Constant.INTENT_KEY.BMID, list.get(position)
						.BMID);
				mIntent.putExtra(Constant.INTENT_KEY.PSID, list.get(position)
						.PSID);
				mIntent.putExtra(Constant.INTENT_KEY.PID, list.get(position)
						.PID);
				mIntent.putExtra(Constant.INTENT_KEY.SEQID, list.get(position)
						.SEQID);
				context.startActivity(mIntent);
			}

		});
		
		
		return view;
	}

	public void setFragment(Fragment_Course fragCourse) {
		this.fragCourse = fragCourse;
	}
	
	public void setCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}
	
	/**
	 * Prefixes, in list order, each non-type-2 title with the next numeral when the subject code
	 * is "2". The first such row gets unit one, whatever its UNITCODE. Counting stops after 20.
	 * Each call adds another prefix, because TITLE itself is overwritten.
	 */
	public void changeTitle(){
		unitNum = 0;
		for (int i = 0; i < list.size(); i++) {
			String TYPECODE = list.get(i).TYPECODE;
			if (!"2".equals(TYPECODE)) {
				if ("2".equals(subjectCode)) {
					if (unitNum < unitStr.length) {
						list.get(i).TITLE = "第" + unitStr[unitNum++] + "单元 "
								+ list.get(i).TITLE;
					}
				}
			}
		}
	}
}
