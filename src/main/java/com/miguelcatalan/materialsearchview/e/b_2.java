package com.miguelcatalan.materialsearchview.e;

/**
 * The speech locale code of each language index: 0 English, 1 Tagalog.
 */
public class b_2 {
    public static String[] b = {"en", "tl"};
}
