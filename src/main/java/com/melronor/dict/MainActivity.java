/*
 * Main screen that holds the auto-speak setting and starts the quick-search service. The check box
 * shows the stored setting and writes every change straight back. The button sends a start request
 * each time it is clicked, and the service treats each request as a toggle of the dialog.
 */
package com.melronor.dict;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.free.dictionaryen_tagalog.R;

import com.melronor.dict.quicksearch.QuickSearchService;
import com.melronor.dict.util.SettingsUtil;

public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The quick-search notification needs this permission from Android 13 on.
        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        CheckBox autoSpeakCheck = findViewById(R.id.cb_auto_speak);
        // Set before the listener is attached, so loading the stored value does not write it back.
        autoSpeakCheck.setChecked(SettingsUtil.isAutoSpeakEnabled(this));
        autoSpeakCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                SettingsUtil.setAutoSpeakEnabled(MainActivity.this, checked);
            }
        });
        findViewById(R.id.btn_quick_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks reach onStartCommand of the already running service, so the dialog opens
        // and closes in turn.
        startService(new Intent(this, QuickSearchService.class));
    }
}
