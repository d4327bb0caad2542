/*
 * Fills a grid with one subject icon per book, choosing the drawable from the book's subject code
 * and reusing cells through a ViewHolder kept as the view tag.
 */
package com.alvalor.meenginechallenge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.bean.Books;

import java.util.List;

public class BooksGridAdapter extends BaseAdapter {
    private Context context;

	/**
	 * Held by reference, not copied, so callers that change it must call notifyDataSetChanged for
	 * the grid to refresh.
	 */
	private List<Books.Book> list;
	private LayoutInflater myInflater = null;
	public BooksGridAdapter(Context context, List<Books.Book> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = myInflater.inflate(R.layout.griditem_subject, null);
			holder.subjectPic = (ImageView) convertView
					.findViewById(R.id.griditem_subject_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The icon is chosen on every bind, because a reused cell still holds the image of the
		// book it showed before.
		setSubjectImage(holder.subjectPic, position);
		return convertView;
	}

	/**
	 * Comparing on the literal means a null SUBJECTCODE matches no branch instead of throwing.
	 * Codes "1" to "5" pick a selector drawable; any other code sets no image, so a reused
	 * ImageView keeps its earlier icon.
	 */
	public void setSubjectImage(ImageView imageView, int pos) {
		Books.Book cur = list.get(pos);
		if ("1".equals(cur.SUBJECTCODE)) {
			imageView.setImageResource(R.drawable.selector_btn_chinese);
		} else if ("2".equals(cur.SUBJECTCODE)) {
			imageView.setImageResource(R.drawable.selector_btn_math);
		} else if ("3".equals(cur.SUBJECTCODE)) {
			imageView.setImageResource(R.drawable.selector_btn_english);
		} else if ("4".equals(cur.SUBJECTCODE)) {
			imageView.setImageResource(R.drawable.selector_btn_physics);
		} else if ("5".equals(cur.SUBJECTCODE)) {
			imageView.setImageResource(R.drawable.selector_btn_chemistry);
		}
	}

	static class ViewHolder {
		ImageView subjectPic;
	}
}
