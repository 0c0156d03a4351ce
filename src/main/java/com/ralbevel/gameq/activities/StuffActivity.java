/*
 * Hosts one static screen chosen by the intent's App.SI_LAYOUT_ID extra, and shows the about
 * layout when the extra is absent. After inflating, it wires only the views that this layout
 * actually has: the two switches are bound to keys in the private App.PREFS_NAME preferences, and
 * the about text gets the app name and version. The action bar's up arrow behaves like the back
 * button.
 */
package com.ralbevel.gameq.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ralbevel.gameq.App;
import com.ralbevel.gameq.BuildConfig;
import com.ralbevel.gameq.R;

/**
 * Shows the settings, FAQ or about layout given under App.SI_LAYOUT_ID, with an up arrow.
 */
public class StuffActivity extends AppCompatActivity {

    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, because bindSwitch and the
        // about text look up their views in it.
        setContentView(getIntent().getIntExtra(App.SI_LAYOUT_ID, R.layout.frag_about));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPrefs = getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE);

        bindSwitch(R.id.settings_notifications, App.PREFS_NOTIFICATIONS_ENABLED);
        bindSwitch(R.id.settings_images, App.PREFS_WEBVIEW_IMAGES);

        TextView about = (TextView) findViewById(R.id.about_text);
        // Only the about layout has this view, and it shows the app name on one line and the
        // build's version name on the next.
        if (about != null) about.setText(getString(R.string.app_name) + "\n" + BuildConfig.VERSION_NAME);
    }

    private void bindSwitch(int id, final String key) {
        Switch setting = (Switch) findViewById(id);
        // Layouts without this switch, such as the FAQ or about screens, skip binding.
        if (setting == null) return;
        // An unset key reads as true, so a switch starts on until the user turns it off, and every
        // change is saved at once with apply().
        setting.setChecked(mPrefs.getBoolean(key, true));
        setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPrefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this screen the same way back does and returns to the screen
            // that started it.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
