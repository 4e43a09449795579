/*
 * Drives the equalizer screen the way the main screen's menu opens it, and checks the Equalizer
 * object held by the player service and the stored EqualizerSetting. The first test follows the
 * audio session id from the menu's intent into the screen, checks the band layout and the preset
 * list, and then checks that a preset or a moved bar reaches the service's equalizer. The second
 * test checks that a band change made after the main screen is destroyed survives a restart.
 */
package de.privarel.foldermusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.privarel.foldermusicplayer.model.EqualizerSetting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void equalizerScreenChangesThePlayersEqualizer() throws Exception
    {
        TestApp app = new TestApp(TestApp.music(folder));
        // Reads the service's private field, so the assertions below see the equalizer object the
        // service itself holds.
        Equalizer equalizer = ReflectionHelpers.getField(app.service, "mEqualizer");
        TestApp.menu(app.activity).performIdentifierAction(R.id.menu_equalizer, 0);
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(app.service.getAudioSessionId(), intent.getIntExtra(EqualizerFragment.EXTRA_MEDIAPLAYER_AUDIO_SESSION_ID, -1));
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get();
        TestApp.idle();

        // a label and a row of lower label, bar and upper label for each of the five bands
        LinearLayout bands = (LinearLayout) screen.findViewById(R.id.equalizerContentContainer);
        assertEquals(10, bands.getChildCount());
        assertEquals("60Hz", ((TextView) bands.getChildAt(0)).getText().toString());
        LinearLayout row = (LinearLayout) bands.getChildAt(1);
        assertEquals("-15 dB", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("15 dB", ((TextView) row.getChildAt(2)).getText().toString());
        Spinner presets = (Spinner) screen.findViewById(R.id.equalizerPresetSpinner);
        assertEquals("Custom", presets.getAdapter().getItem(0));
        // The list is "Custom" followed by three more entries.
        assertEquals(4, presets.getAdapter().getCount());

        screen.findViewById(R.id.equalizerEnabledToggleButton).performClick();
        assertTrue(equalizer.getEnabled());
        presets.setSelection(2);
        TestApp.idle();
        assertEquals(600, equalizer.getBandLevel((short) 0));
        // A bar's progress is the band level plus 1500: preset 2 sets band 0 to 600, and its bar
        // shows 600 + 1500 = 2100.
        assertEquals(2100, ((SeekBar) screen.findViewById(0)).getProgress());

        // moving a bar leaves the preset
        SeekBar bar = (SeekBar) screen.findViewById(4);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, true);
        TestApp.idle();
        // Progress 1000 on bar 4 gives 1000 - 1500 = -500 as the level of band 4.
        assertEquals(-500, equalizer.getBandLevel((short) 4));
        // Position 0 is the "Custom" entry, and no preset name is stored any more.
        assertEquals(0, presets.getSelectedItemPosition());
        assertEquals(null, EqualizerSetting.getPresetName());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBandMovedAfterTheMainScreenIsClosedIsSaved() throws Exception
    {
        TestApp app = new TestApp(TestApp.music(folder));
        TestApp.menu(app.activity).performIdentifierAction(R.id.menu_equalizer, 0);
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
        // Android may close the screen behind the equalizer
        app.controller.pause().stop().destroy();

        SeekBar bar = (SeekBar) screen.findViewById(4);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1000, true);
        // The value is read after app.restart, so the equalizer screen must have stored it on its
        // own, with the main screen already gone.
        app.restart();
        assertEquals(-500, EqualizerSetting.getBandValue(4));
    }
}
