/*
 * Turns text into pinyin, either the whole reading or one upper-case initial per character.
 * Characters that pinyin4j has no reading for, such as Latin letters and digits, are copied
 * unchanged.
 */
package com.ixnelio.notebook.adapter;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese names; other characters stay as they are.
 */
public class StringHelper {

	/**
	 * The whole pinyin in lower case without tones: "数学" gives "shuxue".
	 */
	public static String getPingYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Writes ü as v, so 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			try {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// A character with several readings uses only its first.
				sb.append(pinyin == null || pinyin.length == 0 ? String.valueOf(c) : pinyin[0]);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Each character's pinyin initial in upper case: "数学" gives "SX".
	 */
	public static String getPinYinHeadChar(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			// A character with no reading is kept as it is, not upper-cased: "a数" gives "aS".
			sb.append(pinyin == null || pinyin.length == 0 ? c
					: Character.toUpperCase(pinyin[0].charAt(0)));
		}
		return sb.toString();
	}
}
