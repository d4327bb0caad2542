/*
 * A LinearLayout that fills its parent. Built in code, it inflates R.layout.altername as its
 * child; built from XML with attributes, it adds nothing. Any layout params given to it are forced
 * to match the parent in both directions.
 */
package com.alvalor.meenginechallenge.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvalor.meenginechallenge.R;

public class DynamicView extends LinearLayout {
    public DynamicView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the inflated layout's own root layout params are dropped, and addView
        // gives it this LinearLayout's default params.
        View v = inflater.inflate(R.layout.altername, null);
        this.addView(v);
    }

    public DynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // This changes the object that was passed in, so the width and height are changed for
        // anyone else holding that same params instance.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        super.setLayoutParams(params);
    }
}
