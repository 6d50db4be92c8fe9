// Stand-in for tuacy FuzzySearch's com.tuacy.fuzzysearchlibrary.PinyinUtil (not served by any
// registry), handing on to pinyin4j (com.belerweb:pinyin4j:2.5.1).
package com.tuacy.fuzzysearchlibrary;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PinyinUtil {
    /** Readings of one string, kept to this many when characters have several. */
    private static final int MAX_SPELLINGS = 16;

    /**
     * The whole-string pinyin spellings of source, lower case and toneless, one per combination of
     * its characters' readings (e.g. "重庆" gives [zhongqing, chongqing]); characters other than
     * Chinese stay as they are. Null or empty source gives an empty list.
     */
    public static List<String> getPinYinList(String source) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        List<String> spellings = new ArrayList<>();
        if (source == null || source.isEmpty()) return spellings;
        spellings.add("");
        for (char c : source.toCharArray()) {
            Set<String> readings = new LinkedHashSet<>();
            try {
                String[] found = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (found != null) for (String r : found) readings.add(r);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (readings.isEmpty()) readings.add(String.valueOf(c));
            List<String> next = new ArrayList<>();
            for (String prefix : spellings) {
                for (String r : readings) {
                    if (next.size() < MAX_SPELLINGS) next.add(prefix + r);
                }
            }
            spellings = next;
        }
        return spellings;
    }
}
