/*
 * Lets the user pick a sound from a MusicFragment list and returns the chosen path to the caller.
 * The path goes under SELECTED_MUSIC with RESULT_OK. The screen is locked to whatever orientation
 * it opened in. The fragment is added only once and reused after recreation.
 */
package quanetro.app.com.quanetro.Preferences;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import quanetro.app.com.quanetro.Fragments.MusicFragment;
import quanetro.app.com.quanetro.R;

public class PrefMusicListActivity extends AppCompatActivity implements MusicFragment.OnMusicFragmentListener {

    public static final String SELECTED_MUSIC = "SELECTED_MUSIC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_music_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Locks to the current orientation, mapping either portrait variant to plain portrait and
        // either landscape variant to plain landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Reuses the restored fragment after recreation instead of adding a second one.
        MusicFragment fragment = (MusicFragment) getSupportFragmentManager().findFragmentByTag("MusicFragmentTag");
        if (fragment == null) {
            fragment = MusicFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "MusicFragmentTag").commit();
        }
    }

    @Override
    public void onListFragmentInteraction(String soundPath) {
        // Reuses the launching intent as the result data; the caller reads SELECTED_MUSIC from it
        // in onActivityResult.
        Intent returnIntent = getIntent();
        returnIntent.putExtra(SELECTED_MUSIC, soundPath);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
