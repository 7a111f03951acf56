/*
 * A dialog-style activity for looking up a single dictionary word. Each edit in the autocomplete
 * field queries DictionaryHelper for suggestions in the current language. Picking a suggestion
 * calls searchWord, which shows the first match as HTML, records the lookup and sets the favorite
 * box. A TextToSpeech engine is created in onCreate, and onInit and the language toggle decide
 * which read-aloud buttons are shown. The fields languageIndex and wordId are shared by the
 * search, speech and favorite handlers, and the static isResumed and instance fields follow the
 * activity lifecycle.
 */
package com.melronor.dict.quicksearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.free.dictionaryen_tagalog.R;

import com.melronor.dict.MainActivity;
import com.melronor.dict.database.DictionaryHelper;
import com.melronor.dict.util.SettingsUtil;
import com.melronor.dict.util.SpeechLocales;
import com.melronor.dict.util.TextHelper;
import com.melronor.dict.model.WordEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuickSearchActivity extends Activity implements View.OnClickListener, TextToSpeech.OnInitListener {
    /**
     * True between onResume and onPause, and reset in onDestroy; being static, other classes can
     * read it without holding a reference to the activity.
     */
    public static boolean isResumed = false;
    protected ImageView clearButton;
    protected TextView resultView;
    protected View topView;
    protected TextView wordView;
    protected TextView usDescription;
    protected AutoCompleteTextView inputView;
    protected LinearLayout topLayout;
    protected ScrollView contentScroll;
    protected LinearLayout mainLayout;
    protected LinearLayout expandedContainer;
    protected RelativeLayout rootContainer;
    protected TextView phoneticView;
    protected ImageView homeButton;
    protected Button languageButton;
    /**
     * Created in onCreate; getSuggestions checks it for null before querying.
     */
    DictionaryHelper database;
    protected CheckBox favoriteCheck;
    protected TextView ukDescription;
    protected ImageView readUkButton;
    protected ImageView readUsButton;
    private TextToSpeech tts;
    /**
     * Id of the first match from the last successful searchWord call, written back by the favorite
     * checkbox listener; it is 0 before any word has been found.
     */
    private int wordId;
    /**
     * 0 selects the English side and 1 the other; it is passed to every database call and, when
     * non-zero, indexes SpeechLocales.codes for speech.
     */
    private int languageIndex = 0;

    /**
     * Must run after setContentView because findViewById searches the inflated dialog layout; five
     * of these views send their clicks to onClick.
     */
    private void bindViews() {
        topView = findViewById(R.id.dialog_top);
        topView.setOnClickListener(this);

        inputView = findViewById(R.id.et_input);
        languageButton = findViewById(R.id.btn_change_language);
        languageButton.setOnClickListener(this);
        wordView = findViewById(R.id.tvSword);
        readUkButton = findViewById(R.id.ivRead);
        readUkButton.setOnClickListener(this);
        ukDescription = findViewById(R.id.tv_des_uk);
        readUsButton = findViewById(R.id.ivReadUS);
        readUsButton.setOnClickListener(this);
        usDescription = findViewById(R.id.tv_des_us);
        favoriteCheck = findViewById(R.id.checkBox1);
        topLayout = findViewById(R.id.llTop);
        phoneticView = findViewById(R.id.tv_phonetic);
        resultView = findViewById(R.id.tvResultSearch);
        contentScroll = findViewById(R.id.sv_content);
        mainLayout = findViewById(R.id.llMain);
        expandedContainer = findViewById(R.id.expanded_container);
        rootContainer = findViewById(R.id.root_container);
        homeButton = findViewById(R.id.iv_home);
        homeButton.setOnClickListener(this);
        clearButton = findViewById(R.id.iv_clear_text);
        clearButton.setOnClickListener(this);
    }

    /**
     * Label is EN for index 0 and TA for any other value; speech buttons are refreshed after it
     * because their visibility depends on the same index.
     */
    private void updateLanguageButton() {
        if (this.languageIndex == 0)
            languageButton.setText("EN");
        else
            languageButton.setText("TA");
        updateSpeechButtons();
    }

    public void searchWord(String keyword, int langIndex) {
        String html = "";
        mainLayout.setVisibility(View.VISIBLE);
        // Starts empty so that if findWords throws, the size check falls through to the not-found
        // toast instead of failing on null.
        List<WordEntry> result = new ArrayList<WordEntry>();
        try {
            result = database.findWords(keyword, langIndex);
        } catch (Exception e) {
            Log.i("category", String.valueOf(e.getMessage()));
        }
        if (result.size() > 0) {
            topLayout.setVisibility(View.VISIBLE);
            // Only the first entry is shown; with three matches, entries two and three are
            // ignored.
            wordId = result.get(0).getId();
            if (result.get(0).getFavorite() == 1) {
                favoriteCheck.setChecked(true);
            } else {
                favoriteCheck.setChecked(false);
            }
            wordView.setText(result.get(0).getWord());
            String desc = result.get(0).getDescription();
            try {
                // If formatting throws, desc keeps the raw description text.
                desc = TextHelper.formatText("", desc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Wraps every semicolon in bold red markup, e.g. "a; b" becomes "a<b><font
                // color='red'>;</font></b> b"; if this throws, html stays the empty string and the
                // result view is cleared.
                html = desc.replaceAll(";",
                        "<b><font color='red'>;</font></b>");
            } catch (Exception e) {
                e.getMessage();
            }
            try {
                resultView.setText(Html.fromHtml(html));
                // Sits in the same try as setText, so a failure while rendering skips recording
                // the lookup.
                database.recordLookup(wordId, result.get(0).getWord(), langIndex);
            } catch (Exception e) {
                e.getMessage();
            }
            // Read the word aloud automatically when the setting is on
            try {
                // Runs only with the auto-speak setting on and index 0, 500 ms later; it prefers
                // the UK button and falls back to US, and performClick routes through onClick so
                // the same locale choice applies.
                if (SettingsUtil.isAutoSpeakEnabled(this) && languageIndex == 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                if (readUkButton.getVisibility() == View.VISIBLE)
                                    readUkButton.performClick();
                                else if (readUsButton.getVisibility() == View.VISIBLE)
                                    readUsButton.performClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (SettingsUtil.isAutoSpeakEnabled(this) && languageIndex == 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                if (readUkButton.getVisibility() == View.VISIBLE)
                                    readUkButton.performClick();
                                else if (readUsButton.getVisibility() == View.VISIBLE)
                                    readUsButton.performClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The toast shows the searched keyword followed by the fixed message text.
                Toast.makeText(this, keyword + " not found in the dictionary ."
                        + "\"", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Scrolls the content back to the top so each new result starts at its beginning.
            contentScroll.fullScroll(ScrollView.FOCUS_UP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For index 0 the engine is set to English and each button is shown only if its locale check
     * passes; any other index hides all four views. Exceptions are printed and leave visibility as
     * it was.
     */
    public void updateSpeechButtons() {
        try {
            if (languageIndex == 0) {
                tts.setLanguage(Locale.ENGLISH);
                // Only an exact LANG_COUNTRY_AVAILABLE result counts; LANG_AVAILABLE or
                // LANG_COUNTRY_VAR_AVAILABLE hide the UK button and its label.
                if (tts.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_COUNTRY_AVAILABLE
                        || tts.isLanguageAvailable(Locale.UK) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    readUkButton.setVisibility(View.VISIBLE);
                    ukDescription.setVisibility(View.VISIBLE);
                } else {
                    readUkButton.setVisibility(View.GONE);
                    ukDescription.setVisibility(View.GONE);
                }
                if (tts.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    readUsButton.setVisibility(View.VISIBLE);
                    usDescription.setVisibility(View.VISIBLE);
                } else {
                    readUsButton.setVisibility(View.GONE);
                    usDescription.setVisibility(View.GONE);
                }
            } else {
                readUsButton.setVisibility(View.GONE);
                usDescription.setVisibility(View.GONE);
                readUkButton.setVisibility(View.GONE);
                ukDescription.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the database on each call, collects the l_from column from every cursor row and closes
     * the cursor; it returns an empty list when the database or cursor is null or no rows match.
     */
    public List<String> getSuggestions(String input) {
        List<String> array = new ArrayList<String>();
        if (database != null) {
            database.open();
            Cursor cur = database.querySuggestions(input, languageIndex);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        array.add(cur.getString(cur.getColumnIndex("l_from"))
                                .toString());
                    } while (cur.moveToNext());

                }
                cur.close();
            } else
                array = new ArrayList<String>();
        }
        return array;
    }

    /**
     * Dispatches on the clicked view's id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_top) {
            finish();
        } else if (v.getId() == R.id.btn_change_language) {
            // Toggles between 0 and 1 only.
            if (this.languageIndex == 0)
                this.languageIndex = 1;
            else
                this.languageIndex = 0;
            updateLanguageButton();
        } else if (v.getId() == R.id.ivRead) {
            if (languageIndex == 0) {
                try {
                    // QUEUE_FLUSH drops any speech still playing, so rapid taps restart the word
                    // instead of queueing it.
                    tts.setLanguage(Locale.UK);
                    tts.speak(wordView.getText().toString().trim(),
                            TextToSpeech.QUEUE_FLUSH, null);
                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                // For a non-zero index, the locale comes from SpeechLocales.codes at that index.
                tts.setLanguage(new Locale(SpeechLocales.codes[languageIndex]));
                try {
                    tts.speak(wordView.getText().toString().trim(),
                            TextToSpeech.QUEUE_FLUSH, null);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } else if (v.getId() == R.id.ivReadUS) {
            if (languageIndex == 0) {
                // The US button uses the US locale; otherwise it behaves the same as the UK
                // button.
                tts.setLanguage(Locale.US);
                try {
                    tts.speak(wordView.getText().toString().trim(),
                            TextToSpeech.QUEUE_FLUSH, null);
                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                tts.setLanguage(new Locale(SpeechLocales.codes[languageIndex]));
                try {
                    tts.speak(wordView.getText().toString().trim(),
                            TextToSpeech.QUEUE_FLUSH, null);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } else if (v.getId() == R.id.iv_home) {
            // Stops QuickSearchService before leaving; FLAG_ACTIVITY_NEW_TASK lets MainActivity
            // start in its own task.
            stopService(new Intent(QuickSearchActivity.this,
                    QuickSearchService.class));
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_clear_text) {
            // Setting empty text fires onTextChanged, which hides the clear button before the
            // stored input is reset.
            inputView.setText("");
            SettingsUtil.resetInput(this);
        }
    }

    /**
     * requestWindowFeature must come before setContentView, which Android requires. The database
     * and engine are created before bindViews, and the engine reports readiness later through
     * onInit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dialog);
        // The static instance field points at the most recently created activity until it is
        // destroyed.
        instance = this;
        database = new DictionaryHelper(this);
        tts = new TextToSpeech(this, this);
        try {
            // A failed initialize is swallowed; later lookups that throw are caught inside
            // searchWord.
            database.initialize();
        } catch (Exception e) {
            e.getMessage();
        }

        bindViews();
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True while a picked dropdown item replaces the text; returning here avoids a new
                // suggestion query for the chosen word.
                if (inputView.isPerformingCompletion()) {
                    return;
                }
                if (s != null && s.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    // A fresh adapter is built on every non-blank edit from the trimmed text, e.g.
                    // "  cat " queries "cat".
                    List<String> suggestionList = getSuggestions(s.toString().trim());
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(QuickSearchActivity.this, android.R.layout.simple_list_item_1, suggestionList);
                    inputView.setAdapter(arrayAdapter);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    inputView.clearFocus();
                    if (inputView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The chosen word is read from the adapter at the clicked position and searched in
                // the current language.
                String word = inputView.getAdapter().getItem(position).toString();
                searchWord(word, languageIndex);
            }
        });

        favoriteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // searchWord's setChecked calls also fire this listener, which writes the shown
                // favorite state for the new wordId.
                database.setFavorite(wordId, isChecked ? 1 : 0, languageIndex);
            }
        });

        // Consume the search key so it does not trigger the default action
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor actions from the soft keyboard may arrive with a null event, and those
                // return false; only a key-down of KEYCODE_SEARCH returns true.
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Posted to the main looper, so it runs 200 ms after onCreate returns; it then focuses the
        // input and shows the keyboard.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) QuickSearchActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputView.requestFocus();
                    imm.showSoftInput(inputView, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Clears instance only if it still points here, so a newer activity's reference is kept; it
     * also shuts the engine down to release it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
        if (instance == this)
            instance = null;
        if (tts != null) {
            try {
                tts.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On SUCCESS the speech buttons are set from real locale checks; on failure they keep their
     * layout visibility and the error is logged.
     */
    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                updateSpeechButtons();
            } else {
                Log.e("TTS", "Initilization Failed!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the dialog as not in the foreground.
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the dialog as in the foreground until the next onPause or onDestroy.
        isResumed = true;
    }

    /**
     * Set in onCreate and cleared in onDestroy only by the activity it refers to.
     */
    public static Activity instance;
}
