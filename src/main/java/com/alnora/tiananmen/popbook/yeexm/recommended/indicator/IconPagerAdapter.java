package com.alnora.tiananmen.popbook.yeexm.recommended.indicator;

/**
 * A pager adapter whose pages IconPageIndicator shows as icons.
 */
public interface IconPagerAdapter {

	// the icon (a drawable with a selected state) of the page
	int getIconResId(int index);

	// the number of pages to show icons for
	int getRealCount();
}
