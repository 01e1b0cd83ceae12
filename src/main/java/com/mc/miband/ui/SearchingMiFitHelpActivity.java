package com.mc.miband.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.mc.miband.R;

/**
 * Explains the pairing through Mi Fit; its button closes the app so that it starts afresh.
 */
public class SearchingMiFitHelpActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_mifit_help);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.buttonHelpRestart).setOnClickListener(new HelpRestartClickListener(this));
    }
}
