/*
 * Converts text one char at a time, appending the first pinyin reading of each Chinese character
 * and otherwise the char itself, then lower-cases the whole result.
 */
package cn.com.ixvelor.popmanage.help;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Hanyu pinyin of a text, lower case without tones; other characters stay as they are, lower-cased.
 */
public class Pinyin4j {

	public static String getHanyuPinyin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			// py stays null when the char has no reading or the conversion threw, and the char is
			// then copied through unchanged.
			if (py != null && py.length > 0) {
				// A character with several readings always takes py[0].
				sb.append(py[0]);
			} else {
				sb.append(c);
			}
		}
		// Lower-casing also affects non-Chinese letters: "Li明" gives "liming".
		return sb.toString().toLowerCase();
	}
}
