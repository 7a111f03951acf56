/*
 * Immutable value holding one word-table row as read by DictionaryHelper.findWords; its id means
 * something only together with the language index of the table it came from.
 */
package com.melronor.dict.model;

/**
 * One dictionary row: the headword, its meaning and the favourite mark.
 */
public class WordEntry {
    private final int id;
    private final String word;
    private final String description;
    /**
     * Kept as the stored integer, 0 when not marked.
     */
    private final int favorite;

    public WordEntry(int id, String word, String description, int favorite) {
        this.id = id;
        this.word = word;
        this.description = description;
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getDescription() {
        return description;
    }

    public int getFavorite() {
        return favorite;
    }
}
