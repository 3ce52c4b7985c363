/*
 * Wraps a WebView that is handed in later: addSubView must come before setUrl, because setUrl
 * calls the stored view. The listener hears of the end either from the WebViewClient's
 * onPageFinished, when setUrl asked for that, or from a direct webviewLoadFinish() call.
 */
package com.alnora.tiananmen.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Hosts the WebView of a map page, loads it and tells when it has loaded.
 */
public class AsyncWebView extends FrameLayout {

	private WebView mWebView;

	private OnWebViewLoadEndListener mOnWebViewLoadEndListener;

	/**
	 * onPageFinished reads this; while it is false that callback does nothing and only a direct
	 * webviewLoadFinish() call ends the load.
	 */
	private boolean mEndOnPageFinished = false;

	public interface OnWebViewLoadEndListener {
		void OnEnd();
	}

	public AsyncWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSubView(WebView webView) {
		mWebView = webView;
		// Setting this client replaces any WebViewClient the caller had already set on the view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (mEndOnPageFinished) {
					webviewLoadFinish();
				}
			}
		});
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// loads the page; the load ends when the WebView has loaded it (endOnPageFinished), else when
	// the page itself says so through webviewLoadFinish()
	public void setUrl(String url, boolean endOnPageFinished) {
		mEndOnPageFinished = endOnPageFinished;
		mWebView.loadUrl(url);
	}

	public void setOnWebViewLoadEndListener(OnWebViewLoadEndListener listener) {
		mOnWebViewLoadEndListener = listener;
	}

	// the page has loaded
	public void webviewLoadFinish() {
		// With no listener set the end is dropped; it is not kept for a listener set later.
		if (mOnWebViewLoadEndListener != null) {
			mOnWebViewLoadEndListener.OnEnd();
		}
	}
}
