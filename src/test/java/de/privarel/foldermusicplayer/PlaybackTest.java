/*
 * Tests playback through the main screen's controls and menu, audio focus, the player service's
 * notification and media-button broadcasts. Before each test a fresh TestApp plays the Rock
 * folder, so the queue holds a.wav, B.wav and loose.wav at positions 0 to 2, and the assertions
 * treat each song as 2 seconds long. Helpers click a view and then idle, read text views, menu
 * icons and notification 1, and send pending intents or broadcasts followed by
 * Launcher.runStartedServices before the asserts. Some tests call the service and SongQueue
 * directly to check the skipping rules.
 */
package de.privarel.foldermusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import de.privarel.foldermusicplayer.model.SongQueue;
import de.privarel.foldermusicplayer.stubs.Launcher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestApp app;

    /** Plays a, B, loose from the folder page */
    @Before
    public void start() throws Exception
    {
        app = new TestApp(TestApp.music(folder));
        app.openMusicFolder();
        app.folderButton("Rock", R.id.navigationPlayImageButton);
    }

    private void click(int viewId)
    {
        // TestApp.idle follows every click, so the caller's asserts see the state after the work
        // the click posted.
        app.activity.findViewById(viewId).performClick();
        TestApp.idle();
    }

    private String text(int viewId)
    {
        return ((TextView) app.activity.findViewById(viewId)).getText().toString();
    }

    private int icon(int menuItemId)
    {
        // The resource id the icon's drawable was created from tells the on and off icons apart.
        return shadowOf(TestApp.menu(app.activity).findItem(menuItemId).getIcon()).getCreatedFromResId();
    }

    private Notification notification()
    {
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player's notification is posted under id 1; this returns null once it has been
        // removed.
        return shadowOf(manager).getNotification(1);
    }

    private void send(PendingIntent intent) throws Exception
    {
        intent.send();
        // Launcher.runStartedServices is called on the service after the send, so the command's
        // effect can be asserted.
        Launcher.runStartedServices(app.service);
    }

    @Test
    public void controlsPlayPauseSkipSeekAndShowTheTime()
    {
        TestApp.idleFor(1000);
        // One second into the 2-second song a.
        assertEquals("00:01", text(R.id.controlProgressTextView));
        assertEquals("00:02", text(R.id.controlDurationTextView));

        click(R.id.controlPlayImageButton);
        assertFalse(app.service.isPlaying());
        ImageButton play = (ImageButton) app.activity.findViewById(R.id.controlPlayImageButton);
        // Paused shows the play icon; playing again shows the pause icon.
        assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(R.id.controlPlayImageButton);
        assertTrue(app.service.isPlaying());
        assertEquals(R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Rewind goes back to position 0 of the song; the seek bar's progress uses the same unit
        // as getPosition, so 1500 seeks to 1500.
        click(R.id.controlRewSongImageButton);
        assertEquals(0, app.service.getPosition());
        SeekBar seekBar = (SeekBar) app.activity.findViewById(R.id.controlSeekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        TestApp.idle();
        assertEquals(1500, app.service.getPosition());
        click(R.id.controlNextSongImageButton);
        // Next and previous move the queue index 0 to 1 and back to 0.
        assertEquals(1, SongQueue.getCurrentPosition());
        click(R.id.controlPrevSongImageButton);
        assertEquals(0, SongQueue.getCurrentPosition());
        // 5 s forward is past the end of the 2 s song, so the next one plays
        click(R.id.controlFfSongImageButton);
        assertEquals(1, SongQueue.getCurrentPosition());
        assertTrue(app.service.isPlaying());
    }

    @Test
    public void shuffleAndRepeatMenuToggleWithToastsAndIcons()
    {
        assertEquals(R.drawable.ic_shuffle_black_alpha_48dp, icon(R.id.menu_item_shuffle));
        click(R.id.menu_item_shuffle);
        assertTrue(SongQueue.isShuffle());
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_shuffle_black_48dp, icon(R.id.menu_item_shuffle));
        click(R.id.menu_item_shuffle);
        assertFalse(SongQueue.isShuffle());
        assertEquals("Shuffle off", ShadowToast.getTextOfLatestToast());

        // Repeat cycles none, repeatOne, repeatAll and back to none, each with its own icon; the
        // alpha icons mark the off state for both shuffle and repeat.
        assertEquals(R.drawable.ic_repeat_black_alpha_48dp, icon(R.id.menu_item_repeat));
        click(R.id.menu_item_repeat);
        assertEquals(SongQueue.RepeatMode.repeatOne, SongQueue.getRepeatMode());
        assertEquals("Repeat one song", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_one_black_48dp, icon(R.id.menu_item_repeat));
        click(R.id.menu_item_repeat);
        assertEquals(SongQueue.RepeatMode.repeatAll, SongQueue.getRepeatMode());
        assertEquals(R.drawable.ic_repeat_black_48dp, icon(R.id.menu_item_repeat));
        click(R.id.menu_item_repeat);
        assertEquals(SongQueue.RepeatMode.none, SongQueue.getRepeatMode());
        assertEquals("Repeat off", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void losingTheAudioFocusForGoodStopsAndPlayStartsTheSongAgain()
    {
        AudioManager audioManager = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        int audioSession = app.service.getAudioSessionId();
        TestApp.idleFor(1000);
        // AUDIOFOCUS_LOSS is the lasting loss; the listener is taken from the last focus request
        // and called directly.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        TestApp.idleFor(1000);
        assertFalse(app.service.isPlaying());

        // Play after that loss starts the song again from 0, with the same audio session id as
        // before the loss.
        click(R.id.controlPlayImageButton);
        assertTrue(app.service.isPlaying());
        assertEquals(0, app.service.getPosition());
        assertEquals(audioSession, app.service.getAudioSessionId());
    }

    @Test
    public void aSongWhoseFileIsGoneDoesNotPlayAndNextGoesOn()
    {
        // B.wav is at position 1; with its file deleted, next lands on it but nothing plays.
        new File(app.music, "Rock/Band/B.wav").delete();
        click(R.id.controlNextSongImageButton);
        assertEquals(1, SongQueue.getCurrentPosition());
        assertFalse(app.service.isPlaying());
        TestApp.idleFor(1000);
        ImageButton play = (ImageButton) app.activity.findViewById(R.id.controlPlayImageButton);
        // A second later the control still shows the play icon of the stopped state.
        assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        click(R.id.controlNextSongImageButton);
        // A further next moves on to loose.wav at 2, which plays.
        assertEquals(2, SongQueue.getCurrentPosition());
        assertTrue(app.service.isPlaying());
    }

    @Test
    public void closingTheScreenUnbindsTheServiceAndEndsTheControlUpdates()
    {
        app.controller.pause().stop().destroy();
        // Exactly one service connection was unbound, and message 0 of the control-update handler
        // is no longer queued, so the periodic time updates have ended.
        assertEquals(1, shadowOf(app.activity.getApplication()).getUnboundServiceConnections().size());
        assertFalse(app.activity.mPlayerControlHandler.hasMessages(0));
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle()
    {
        // none: a skip wraps around, the end of the last song stops
        app.service.playNext(false);
        // playNext(false) from 0 goes to 1; from the last song, 2, it stays at 2; playNext(true)
        // from 2 wraps to 0, and playPrevious from 0 wraps to 2, then goes to 1.
        assertEquals(1, SongQueue.getCurrentPosition());
        SongQueue.setCurrentPosition(2);
        app.service.playNext(false);
        assertEquals(2, SongQueue.getCurrentPosition());
        app.service.playNext(true);
        assertEquals(0, SongQueue.getCurrentPosition());
        app.service.playPrevious();
        assertEquals(2, SongQueue.getCurrentPosition());
        app.service.playPrevious();
        assertEquals(1, SongQueue.getCurrentPosition());

        // With repeatAll the end of the last song, 2, goes on to 0.
        SongQueue.setRepeatMode(SongQueue.RepeatMode.repeatAll);
        SongQueue.setCurrentPosition(2);
        app.service.playNext(false);
        assertEquals(0, SongQueue.getCurrentPosition());
        SongQueue.setRepeatMode(SongQueue.RepeatMode.repeatOne);
        // With repeatOne even playNext(true) keeps index 0.
        app.service.playNext(true);
        assertEquals(0, SongQueue.getCurrentPosition());

        // shuffle picks another song and goes back to it from the history
        SongQueue.setRepeatMode(SongQueue.RepeatMode.none);
        SongQueue.setShuffle(true);
        // The history is cleared first, so the previous calls below depend only on this one skip.
        SongQueue.clearShuffleHistory();
        SongQueue.setCurrentPosition(1);
        app.service.playNext(true);
        assertNotEquals(1, SongQueue.getCurrentPosition());
        app.service.playPrevious();
        assertEquals(1, SongQueue.getCurrentPosition());
        // Once the history is used up, previous goes back in queue order, from 1 to 0.
        app.service.playPrevious();
        assertEquals(0, SongQueue.getCurrentPosition());
    }

    @Test
    public void timeTextHasHoursOnlyWhenThereAreAny()
    {
        MusicControlFragment controls = (MusicControlFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.musicControlFragment);
        // The periodic update is stopped first so it cannot overwrite the texts set by hand.
        app.activity.stopPlayerControlUpdate();
        controls.setDuration(3725000);
        controls.setProgress(65000, 3725000);
        // 3725000 ms is 1 h 2 min 5 s, shown as "1:02:05"; 65000 ms is 1 min 5 s, shown as "01:05"
        // with two-digit minutes and no hour part.
        assertEquals("1:02:05", text(R.id.controlDurationTextView));
        assertEquals("01:05", text(R.id.controlProgressTextView));
    }

    @Test
    public void serviceAdvancesAtTheEndAndItsNotificationActsThroughTheSession() throws Exception
    {
        AudioManager audioManager = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with AUDIOFOCUS_GAIN, and the notification's title is the current
        // song, a.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audioManager).getLastAudioFocusRequest().durationHint);
        Notification notification = notification();
        Object session = ReflectionHelpers.getField(app.service, "mSession");
        assertEquals("a", notification.extras.getString(Notification.EXTRA_TITLE));
        // The actions must come in this order, index 0 to 4; the indices used below rely on it.
        String[] titles = {"Previous", "Rewind", "Pause", "Fast Foward", "Next"};
        for (int i = 0; i < titles.length; i++)
        {
            assertEquals(titles[i], notification.actions[i].title);
        }

        // 2.5 s passes the end of the 2-second song a, so the service moves on to B by itself and
        // keeps playing.
        TestApp.idleFor(2500);
        assertEquals(1, SongQueue.getCurrentPosition());
        assertTrue(app.service.isPlaying());

        // The notification is read again before each send, so every action comes from the one
        // currently posted: action 2 pauses and then plays, action 4 goes to 2, action 0 back to
        // 1.
        send(notification().actions[2].actionIntent);
        assertFalse(app.service.isPlaying());
        send(notification().actions[2].actionIntent);
        assertTrue(app.service.isPlaying());
        send(notification().actions[4].actionIntent);
        assertEquals(2, SongQueue.getCurrentPosition());
        send(notification().actions[0].actionIntent);
        assertEquals(1, SongQueue.getCurrentPosition());
        // one media session serves every command
        assertSame(session, ReflectionHelpers.getField(app.service, "mSession"));

        // swiping it away pauses and removes it
        send(notification().deleteIntent);
        assertFalse(app.service.isPlaying());
        // The delete intent pauses playback and the notification is removed.
        assertEquals(null, notification());
    }

    @Test
    public void mediaButtonsAndBroadcastsBecomeCommands()
    {
        // Each key event arrives as a media-button broadcast: KEYCODE_MEDIA_PAUSE pauses, and
        // KEYCODE_HEADSETHOOK then plays again.
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        assertFalse(app.service.isPlaying());
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        assertTrue(app.service.isPlaying());
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        // The ACTION_UP event of the next key leaves the index at 0; only the ACTION_DOWN event of
        // that key moves it to 1.
        assertEquals(0, SongQueue.getCurrentPosition());
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals(1, SongQueue.getCurrentPosition());
        // The service's own ACTION_PREVIOUS and ACTION_PAUSE broadcasts go from 1 back to 0 and
        // then pause.
        broadcast(new Intent(PlayerService.ACTION_PREVIOUS));
        assertEquals(0, SongQueue.getCurrentPosition());
        broadcast(new Intent(PlayerService.ACTION_PAUSE));
        assertFalse(app.service.isPlaying());
    }

    private void broadcast(Intent intent)
    {
        // setPackage limits delivery of the broadcast to receivers in the app's own package.
        app.activity.sendBroadcast(intent.setPackage(app.activity.getPackageName()));
        TestApp.idle();
        Launcher.runStartedServices(app.service);
    }
}
