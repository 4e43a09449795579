package de.privarel.foldermusicplayer;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

/**
 * Holds the EqualizerFragment for the audio session given by the starting intent.
 */
public class EqualizerActivity extends ActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
        {
            int audioSessionId = getIntent().getIntExtra(EqualizerFragment.EXTRA_MEDIAPLAYER_AUDIO_SESSION_ID, 0);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, EqualizerFragment.newInstance(audioSessionId)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow that EqualizerFragment turns on goes back to the main screen.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
