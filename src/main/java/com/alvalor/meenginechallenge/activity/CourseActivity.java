/*
 * Reads the book id and subject code from the starting intent and hosts Fragment_Course for them.
 */
package com.alvalor.meenginechallenge.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.constant.Constant;
import com.alvalor.meenginechallenge.fragment.Fragment_Course;

/**
 * 课本的章节与试卷
 */
public class CourseActivity extends SherlockFragmentActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		String bkid = mIntent.getStringExtra(Constant.INTENT_KEY.BKID);
		String subjectCode = mIntent.getStringExtra(Constant.INTENT_KEY.SUBJECT_CODE);
		// The constructor takes the subject code first and the book id second, the reverse of the
		// order in which they are read; an absent extra arrives as null.
		transFragment(new Fragment_Course(subjectCode, bkid));
	}
}
