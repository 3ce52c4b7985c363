/*
 * Collects the share content through setters and sends it in one step with show(Context). show
 * builds an ACTION_SEND intent, joining the text and the url into the body and attaching the image
 * file when it exists. It then starts a chooser titled with the share title.
 */
package com.alnora.tiananmen.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * "One key share": collects what is shared and shows Android's share sheet (ACTION_SEND) with the
 * title as subject, the text and the url as text, and the image when its file exists. The fields
 * that only ShareSDK's own platforms used (title url, comment, site, notification) are kept but
 * not sent: the share sheet has no place for them.
 */
public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;
	private int notificationIcon;
	private String notificationTitle;

	// ShareSDK signed in through the platforms' own apps unless told not to; the share sheet never does
	public void disableSSOWhenAuthorize() {
	}

	/**
	 * Both values are stored but never read in this class.
	 */
	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		// A null text counts as empty, so the body is never null.
		String body = text == null ? "" : text;
		// The url is appended only when it is missing from the text. For example, text A and url U
		// give "A\nU"; with no text the body is just U; if A already contains U, the body stays A.
		if (url != null && url.length() > 0 && !body.contains(url)) {
			body = body.length() > 0 ? body + "\n" + url : url;
		}
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		// isFile() also rejects a directory or a missing path, which then falls back to a
		// plain-text share.
		if (imagePath != null && new File(imagePath).isFile()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			send.setType("text/plain");
		}
		// The chooser heading is the share title, which may be null.
		Intent chooser = Intent.createChooser(send, title);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
