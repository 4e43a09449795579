/*
 * Checks that the queue with its position, shuffle, repeat mode and shuffle history, the equalizer
 * setting and the playlists are read back when the app starts again. Each is set through the UI or
 * the model classes; TestApp.restart then clears the static SongQueue and EqualizerSetting
 * instances and starts a new activity and service on the same music folder, so the values can only
 * come from what was saved.
 */
package de.privarel.foldermusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import de.privarel.foldermusicplayer.model.EqualizerSetting;
import de.privarel.foldermusicplayer.model.SongQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void queueEqualizerAndPlaylistsAreReadBackAtTheNextStart() throws Exception
    {
        TestApp app = new TestApp(TestApp.music(folder));
        app.openMusicFolder();
        app.folderButton("Rock", R.id.navigationPlayImageButton);
        app.folderButton("Jazz", R.id.navigationPlayListImageButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Adding without typing a name makes a playlist called Jazz, after the folder it came
        // from.
        dialog.findViewById(R.id.playlistAddDialogAddButton).performClick();
        // Shuffle on, a skip to the next song, then repeat pressed once, which the checks show as
        // repeatOne; the position is read only after the skip.
        app.activity.findViewById(R.id.menu_item_shuffle).performClick();
        app.service.playNext(true);
        app.activity.findViewById(R.id.menu_item_repeat).performClick();
        int position = SongQueue.getCurrentPosition();
        EqualizerSetting.setEnabled(true);
        // Preset index 2 is Treble in DeviceEqualizer, whose band levels 0, 0, 0, 300, 600
        // millibels are checked after the restart.
        EqualizerSetting.setPreset("Treble", (short) 2);

        TestApp next = app.restart();
        assertEquals(Arrays.asList("Rock/Band/a.wav", "Rock/Band/B.wav", "Rock/loose.wav"), next.queue());
        assertEquals(position, SongQueue.getCurrentPosition());
        assertTrue(SongQueue.isShuffle());
        assertEquals(SongQueue.RepeatMode.repeatOne, SongQueue.getRepeatMode());
        // The shuffle history read back holds just 0.
        assertEquals(Arrays.asList(0), new ArrayList<>(SongQueue.getShuffleHistory()));
        assertTrue(EqualizerSetting.isEnabled());
        assertEquals("Treble", EqualizerSetting.getPresetName());
        assertArrayEquals(new short[] {0, 0, 0, 300, 600}, EqualizerSetting.getBandValueList());
        List<String> titles = new ArrayList<>();
        titles.add(next.playlists().get(0).getName());
        titles.add(next.playlists().get(0).getSongList().get(0).getTitle());
        assertEquals(Arrays.asList("Jazz", "take"), titles);
    }
}
