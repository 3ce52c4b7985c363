/*
 * Fills the author screen with three things. The optional top image is decoded through the shared
 * image cache from the main resource folder. The author picture comes from
 * DefinitionAdv.makeAuthorPic, and the text is the author info file, trimmed. Without the img
 * extra, or when that image cannot be decoded, the layout's own top picture stays.
 */
package com.alnora.tiananmen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.image.ImageDownLoader;

/**
 * About the guide's author: the author's picture and text, under the image named by the extra
 * "img" (a carousel image of the main resource folder).
 */
public class AuthorInformation extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorinformation);
		String img = getIntent().getStringExtra("img");
		if (img != null) {
			Bitmap top = ImageDownLoader.getShareImageDownLoader()
					.showCacheBitmap(DefinitionAdv.getMainResourcefolder() + "/" + img);
			if (top != null) {
				((ImageView) findViewById(R.id.iv_author_top)).setImageBitmap(top);
			}
		}
		((ImageView) findViewById(R.id.iv_author_icon)).setImageBitmap(DefinitionAdv.makeAuthorPic(this));
		((TextView) findViewById(R.id.tv_author_text))
				.setText(FileHandler.getFileContent(DefinitionAdv.SUMMERPALACE_AUTHOR_INFO).trim());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so that the exit transition replaces the default one.
		exitActivityAnimation();
	}
}
