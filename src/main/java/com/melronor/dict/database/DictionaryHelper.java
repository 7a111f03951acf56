/*
 * Stores the dictionary in SQLite and answers its lookups. On first creation it builds two word
 * tables with identical columns and a history table, then fills the word tables from a
 * tab-separated asset. Callers must call open or initialize before any query, because every query
 * method uses the db field that open sets. The language index passed to each method picks the
 * table from TABLES, and word ids are unique only within one table, so an id is always paired with
 * its index.
 */
package com.melronor.dict.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melronor.dict.model.WordEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: one table of words per language index (0 English to Tagalog, 1
 * Tagalog to English), filled from assets/words.txt when it is created, and the lookup history.
 */
public class DictionaryHelper extends SQLiteOpenHelper {
    /**
     * Position in this array is the language index, so 0 and 1 are the only valid indexes; any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TABLES = {"en_tl", "tl_en"};
    private final Context context;
    /**
     * Null until open runs.
     */
    private SQLiteDatabase db;

    public DictionaryHelper(Context context) {
        super(context, "dictionary.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, l_from TEXT NOT NULL,"
                    + " l_to TEXT NOT NULL, favorite INTEGER NOT NULL DEFAULT 0)");
        }
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, word_id INTEGER, word TEXT,"
                + " lang INTEGER, time INTEGER)");
        // Each line holds the index, the headword and the meaning separated by tabs, so
        // "0\thouse\tbahay" becomes one en_tl row; a line with fewer than three fields or a
        // non-numeric first field throws, and so does a read error, which is rethrown unchecked so
        // that creation fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("words.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                ContentValues values = new ContentValues();
                values.put("l_from", parts[1]);
                values.put("l_to", parts[2]);
                db.insertOrThrow(TABLES[Integer.parseInt(parts[0])], null, values);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Creates the database the first time, then opens it. */
    public void initialize() {
        open();
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Prefix match, sorted by headword and capped at 10 rows: the input "b" becomes the pattern
     * "b%". The caller owns the cursor and must close it.
     */
    public Cursor querySuggestions(String input, int langIndex) {
        return db.query(TABLES[langIndex], new String[]{"l_from"}, "l_from LIKE ?",
                new String[]{input + "%"}, null, null, "l_from", "10");
    }

    /**
     * Exact match on the headword, so a word with several rows yields several entries; an unknown
     * word gives an empty list, never null.
     */
    public List<WordEntry> findWords(String keyword, int langIndex) {
        List<WordEntry> words = new ArrayList<WordEntry>();
        Cursor cur = db.query(TABLES[langIndex], new String[]{"id", "l_from", "l_to", "favorite"},
                "l_from = ?", new String[]{keyword}, null, null, null);
        while (cur.moveToNext()) {
            words.add(new WordEntry(cur.getInt(0), cur.getString(1), cur.getString(2),
                    cur.getInt(3)));
        }
        cur.close();
        return words;
    }

    /**
     * The id must come from the table of the same langIndex, or a different word is updated.
     */
    public void setFavorite(int id, int favorite, int langIndex) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);
        db.update(TABLES[langIndex], values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Appends one row per call, stamped with the current time in milliseconds; nothing here
     * removes old rows.
     */
    public void recordLookup(int id, String word, int langIndex) {
        ContentValues values = new ContentValues();
        values.put("word_id", id);
        values.put("word", word);
        values.put("lang", langIndex);
        values.put("time", System.currentTimeMillis());
        db.insert("history", null, values);
    }
}
