package com.alvalor.meenginechallenge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvalor.meenginechallenge.base.FragmentBase;

/**
 * 活动页: the carousel item's page ("url" extra of AdverActivity) in a WebView.
 */
public class Fragment_Adver extends FragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Links of the page open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getActivity().getIntent().getStringExtra("url"));
		return webView;
	}
}
