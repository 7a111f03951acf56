/*
 * Robolectric tests for the quick-search dialog. They drive it through its views and fields
 * directly: typing fills the suggestion adapter, picking a suggestion runs its click listener, and
 * history rows are counted through a separate helper on the same database file. The cases cover
 * the dialog controls, English and Tagalog lookups with favourites kept per table, and reading the
 * word aloud either by hand or automatically.
 */
package com.melronor.dict.quicksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;

import com.melronor.dict.database.DictionaryHelper;
import com.melronor.dict.util.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class QuickSearchActivityTest {
    /**
     * JUnit builds a new test instance per method, so each test starts from a newly set-up dialog.
     */
    private final QuickSearchActivity activity =
            Robolectric.buildActivity(QuickSearchActivity.class).setup().get();

    /**
     * Reads the adapter right after setText, so this relies on suggestions being filled
     * synchronously; it returns the shown strings in order.
     */
    private List<String> type(String text) {
        activity.inputView.setText(text);
        ListAdapter adapter = activity.inputView.getAdapter();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private void pick(String word) {
        // The word must appear among the suggestions for its own text, otherwise the listener gets
        // position -1.
        int position = type(word).indexOf(word);
        activity.inputView.getOnItemClickListener().onItemClick(null, null, position, 0);
    }

    private long historyRows() {
        // A second helper on the same database file sees the rows written by the activity's own
        // helper.
        SQLiteDatabase db = new DictionaryHelper(activity).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, "history");
    }

    @Test
    public void dialogControlsToggleAndClose() {
        type("h");
        // The clear button shows for non-empty input and hides again once the input is cleared.
        assertEquals(View.VISIBLE, activity.clearButton.getVisibility());
        activity.clearButton.performClick();
        assertEquals("", activity.inputView.getText().toString());
        assertEquals(View.INVISIBLE, activity.clearButton.getVisibility());

        // Switching to Tagalog hides the UK reading button and the US description; a second click
        // returns to English.
        activity.languageButton.performClick();
        assertEquals("TA", activity.languageButton.getText().toString());
        assertEquals(View.GONE, activity.readUkButton.getVisibility());
        assertEquals(View.GONE, activity.usDescription.getVisibility());
        activity.languageButton.performClick();
        assertEquals("EN", activity.languageButton.getText().toString());

        activity.topView.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void looksUpEnglishWordsAndKeepsTheFavouriteMark() {
        final List<Cursor> cursors = new ArrayList<Cursor>();
        // Wraps the real helper to keep every suggestion cursor, so the test can check that the
        // activity closes them.
        activity.database = new DictionaryHelper(activity) {
            @Override
            public Cursor querySuggestions(String input, int langIndex) {
                cursors.add(super.querySuggestions(input, langIndex));
                return cursors.get(cursors.size() - 1);
            }
        };
        // The asset holds only these two English headwords starting with "b", returned sorted by
        // headword.
        assertEquals(Arrays.asList("beautiful", "book"), type("b"));
        assertTrue(cursors.get(0).isClosed());
        pick("house");
        assertEquals("house", activity.wordView.getText().toString());
        Spanned meaning = (Spanned) activity.resultView.getText();
        assertEquals("bahay; tahanan", meaning.toString());
        // Character 5 is the ';' in "bahay; tahanan", and it is expected in opaque red.
        ForegroundColorSpan[] red = meaning.getSpans(5, 6, ForegroundColorSpan.class);
        assertEquals(0xFFFF0000, red[0].getForegroundColor());
        assertEquals(5, meaning.getSpanStart(red[0]));
        assertFalse(activity.favoriteCheck.isChecked());
        // A successful pick also writes one history row.
        assertEquals(1, historyRows());

        // Ticking the box stores the mark on house, so the box is unchecked for water and checked
        // again when house returns; each pick adds a history row, three in all.
        activity.favoriteCheck.setChecked(true);
        pick("water");
        assertFalse(activity.favoriteCheck.isChecked());
        pick("house");
        assertTrue(activity.favoriteCheck.isChecked());
        assertEquals(3, historyRows());

        // An unknown word shows a toast and leaves the shown word, the favourite box and the
        // history unchanged.
        activity.searchWord("zzz", 0);
        assertEquals("zzz not found in the dictionary .\"", ShadowToast.getTextOfLatestToast());
        assertEquals("house", activity.wordView.getText().toString());
        assertTrue(activity.favoriteCheck.isChecked());
        assertEquals(3, historyRows());
    }

    @Test
    public void looksUpTagalogWordsInTheirOwnTable() {
        // Tagalog suggestions and meanings come from the tl_en table.
        activity.languageButton.performClick();
        assertEquals(Arrays.asList("maganda", "mahal"), type("ma"));
        pick("mahal");
        assertEquals("love; dear; expensive", activity.resultView.getText().toString());
        pick("bahay");
        // Marks bahay in tl_en while the English house row keeps its own mark, which shows that
        // favourites are kept per table.
        activity.favoriteCheck.setChecked(true);

        activity.languageButton.performClick();
        pick("house");
        assertFalse(activity.favoriteCheck.isChecked());
        activity.languageButton.performClick();
        pick("bahay");
        assertTrue(activity.favoriteCheck.isChecked());
    }

    @Test
    public void readsTheShownWordAloud() {
        // Registers an en-GB locale with variant x as available, so onInit shows only the UK
        // reading button.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "GB", "x"));
        activity.onInit(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, activity.readUkButton.getVisibility());
        assertEquals(View.GONE, activity.readUsButton.getVisibility());
        ShadowTextToSpeech speech = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());

        pick("house");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Auto-speak is off by default, so picking a word speaks nothing even after a second.
        assertNull(speech.getLastSpokenText());
        activity.readUkButton.performClick();
        assertEquals("house", speech.getLastSpokenText());
        // The UK button speaks the shown word in Locale.UK.
        assertEquals(Locale.UK, speech.getCurrentLanguage());

        SettingsUtil.setAutoSpeakEnabled(activity, true);
        pick("water");
        // With auto-speak on, a pick speaks the new word only after a delay of more than 400 and
        // at most 500 milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("house", speech.getLastSpokenText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("water", speech.getLastSpokenText());
    }
}
