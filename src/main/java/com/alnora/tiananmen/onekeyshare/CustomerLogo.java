package com.alnora.tiananmen.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义的logo
 */
public class CustomerLogo {
	/**
	 * logo 图片
	 */
	public Bitmap logo;
	
	/**
	 * logo 标签
	 */
	public String label;
	
	/**
	 * 点击监听器
	 */
	public View.OnClickListener listener;
}
