/*
 * Base activity that shows one fragment at a time in simple_container and gives its subclasses the
 * application object and an exit dialog.
 */
package com.alvalor.meenginechallenge.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alvalor.meenginechallenge.MyApplication;
import com.alvalor.meenginechallenge.R;

/**
 * Base activity that shows one fragment in simple_container.
 */
public class SherlockFragmentActivityBase extends SherlockFragmentActivity {
	public MyApplication mainApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout, so subclasses can use mainApp and the container once
		// super.onCreate has returned.
		mainApp = (MyApplication) getApplication();
		setContentView(R.layout.activity_simple_container);
	}

	public void transFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replace removes any fragment already in the container, so a second call swaps the
		// content.
		ft.replace(R.id.simple_container, fragment);
		// The transaction is not added to the back stack, so Back leaves the activity rather than
		// showing the previous fragment.
		ft.commit();
	}

	/**
	 * Confirming closes the dialog and finishes this activity; cancelling only closes the dialog.
	 */
	public void confirmExit() {
		// 用户退出Dialog
		AlertDialog isExit = new AlertDialog.Builder(this).setTitle("确认退出?")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		isExit.show();
	}
}
