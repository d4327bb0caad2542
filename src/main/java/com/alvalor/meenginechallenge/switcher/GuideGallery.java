package com.alvalor.meenginechallenge.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.alvalor.meenginechallenge.fragment.Fragment_Section;

/**
 * The home page's picture carousel. Whenever the shown picture changes, by a swipe or by
 * setSelection, the fragment's dots move to the picture's place among the images.
 */
public class GuideGallery extends Gallery {
	private Fragment_Section imageFragment;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(Fragment_Section f) {
		this.imageFragment = f;
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter repeats the images endlessly; the dots count the images.
				int count = ((ImageAdapter) getAdapter()).getImageCount();
				imageFragment.changePoint(position % count);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
