/*
 * Maps a string to a one-character index letter: the upper-cased first Latin letter, else the
 * first letter of the first pinyin reading of the first character, else '#'. The shared format is
 * set once in the static block to uppercase without tones.
 */
package com.mivivel.voice.business.simcall.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 简单的拼音首字母获取工具类。
 */
public class PinyinUtils {

    private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    static {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * 获取字符串第一个字符的首字母：英文字母返回其大写形式，
     * 中文返回其拼音首字母，无法识别时返回 '#'
     */
    public static String getFirstLetter(String source) {
        if (source == null || source.trim().isEmpty()) {
            return "#";
        }
        // Leading whitespace is skipped, so "  bob" gives "B".
        char firstChar = source.trim().charAt(0);

        // 如果是字母，直接返回
        if ((firstChar >= 'A' && firstChar <= 'Z') || (firstChar >= 'a' && firstChar <= 'z')) {
            return String.valueOf(Character.toUpperCase(firstChar));
        }

        // 其他字符先尝试按中文转拼音，失败则返回 '#'
        try {
            // 尝试获取拼音首字母
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(firstChar, format);
            if (pinyins != null && pinyins.length > 0) {
                // For a character with several readings only the first is used; a null or empty
                // result falls through to '#'.
                String pinyin = pinyins[0];
                if (!pinyin.isEmpty()) {
                    return String.valueOf(pinyin.charAt(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "#";
    }
}
