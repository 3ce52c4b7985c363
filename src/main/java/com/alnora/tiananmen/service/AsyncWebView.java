package com.alnora.tiananmen.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Hosts the WebView of a map page and tells when the page says it has loaded.
 */
public class AsyncWebView extends FrameLayout {

	private WebView mWebView;

	private OnWebViewLoadEndListener mOnWebViewLoadEndListener;

	public interface OnWebViewLoadEndListener {
		void OnEnd();
	}

	public AsyncWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSubView(WebView webView) {
		mWebView = webView;
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// the page's address: loaded now when load is set, else the caller loads it itself
	public void setUrl(String url, boolean load) {
		if (load) {
			mWebView.loadUrl(url);
		}
	}

	public void setOnWebViewLoadEndListener(OnWebViewLoadEndListener listener) {
		mOnWebViewLoadEndListener = listener;
	}

	// the page has loaded
	public void webviewLoadFinish() {
		if (mOnWebViewLoadEndListener != null) {
			mOnWebViewLoadEndListener.OnEnd();
		}
	}
}
