/*
 * Converts text one character at a time: toPinyin asks pinyin4j for a character's readings in the
 * shared upper-case, toneless format. getPingYin appends the whole reading and getPinYinHeadChar
 * only its first letter, and both keep any non-Chinese character, upper-cased. text must not be
 * null.
 */
package com.alnora.tiananmen.search;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Chinese to upper-case pinyin, for search; other characters are kept, upper-cased.
 */
public class PingYinUtil {

	/**
	 * Configured once in the static block and shared by both public methods.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	// pinyin of a character, or null when it is not Chinese
	private static String toPinyin(char c) {
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// A character with several readings yields only its first; a null or empty array is
			// treated as not Chinese, as is any exception.
			return py != null && py.length > 0 ? py[0] : null;
		} catch (Exception e) {
			return null;
		}
	}

	// full pinyin, e.g. "天安门" -> "TIANANMEN"
	public static String getPingYin(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String py = toPinyin(c);
			sb.append(py != null ? py : String.valueOf(c).toUpperCase());
		}
		return sb.toString();
	}

	// initials, e.g. "天安门" -> "TAM"
	public static String getPinYinHeadChar(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String py = toPinyin(c);
			// Characters without a reading pass through upper-cased, so "a3" gives "A3".
			sb.append(py != null ? py.charAt(0) : Character.toUpperCase(c));
		}
		return sb.toString();
	}
}
