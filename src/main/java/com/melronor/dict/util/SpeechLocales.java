/*
 * Lookup table indexed by the same language index as DictionaryHelper's tables.
 */
package com.melronor.dict.util;

/**
 * The speech locale code of each language index: 0 English, 1 Tagalog.
 */
public class SpeechLocales {
    public static String[] codes = {"en", "tl"};
}
