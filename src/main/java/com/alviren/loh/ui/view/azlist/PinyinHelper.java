package com.alviren.loh.ui.view.azlist;

import android.icu.text.Transliterator;
import android.os.Build;

import java.text.Normalizer;

/**
 * Turns a label into Latin letters for its A-Z section: Chinese characters become their pinyin
 * (through the platform's ICU "Han-Latin" transliterator), accents are dropped, other text is
 * kept as it is.
 */
public class PinyinHelper {
    private static Transliterator transliterator;

    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        String latin = text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (transliterator == null) {
                    transliterator = Transliterator.getInstance("Han-Latin");
                }
                latin = transliterator.transliterate(text);
            } catch (RuntimeException | LinkageError e) {
                latin = text;
            }
        }
        // "zhōng" -> "zhong"
        return Normalizer.normalize(latin, Normalizer.Form.NFD).replaceAll("\\p{M}", "").trim();
    }
}
