/*
 * Plays music as a bound and started Android service. A single MediaPlayer plays the song that the
 * static SongQueue marks as current, and an Equalizer is attached to the same audio session.
 * Commands reach it in three ways: as intent extras or intent actions in onStartCommand, through
 * MediaSession callbacks on Lollipop and later, and through direct calls from bound clients. All
 * of them end in play, pause, resume, seek or the next/previous selection. play() only prepares
 * asynchronously; onPrepared then requests audio focus, starts playback, tells the
 * ServiceEventListener and refreshes the notification. The service reads and writes queue position
 * and shuffle state in SongQueue, and reads and writes band levels in EqualizerSetting.
 */
package de.privarel.foldermusicplayer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.media.audiofx.Equalizer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import de.privarel.foldermusicplayer.model.EqualizerSetting;
import de.privarel.foldermusicplayer.model.Song;
import de.privarel.foldermusicplayer.model.SongQueue;
import de.privarel.foldermusicplayer.model.SongQueue.RepeatMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
                                                      MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener
{
    /**
     * Key of the string extra that carries one of the ACTION_* values in onStartCommand. The same
     * ACTION_* strings also serve as plain intent actions on notification buttons, and
     * handleIntent matches those ignoring case.
     */
    public static final String ACTION = "command";
    /**
     * One id shared by notify, cancel and startForeground, so each of them acts on the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_PLAY_PAUSE = "action_play_pause";

    /**
     * Created in onCreate and set to null in onUnbind. seek and onDestroy check it for null; the
     * other methods call it directly.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Built on the player's audio session id, so its band levels shape that player's output.
     */
    private Equalizer mEqualizer;
    private ServiceEventListener mServiceEventListener;
    /**
     * Built from mSession's token in initMediaSessions. handleIntent sends notification button
     * actions through its transport controls back into mSession's callback.
     */
    private MediaController mController;
    private MediaSession mSession;
    /**
     * Used only below Lollipop. Before running most commands, onStartCommand updates its playback
     * state when it exists.
     */
    private RemoteControlClient mRemoteControlClient;
    /**
     * True only after a pause that keeps the position. resume() then calls start(); otherwise it
     * calls play(), which restarts the current song from the beginning. onError, a permanent focus
     * loss and resume clear it.
     */
    private boolean mPaused = false;
    /**
     * Every onBind returns this same binder, so all clients reach the same service instance.
     */
    private final IBinder mPlayerBinder = new PlayerServiceBinder();




    @Override
    public void onCreate()
    {
        super.onCreate();
        mMediaPlayer = new MediaPlayer();
        // The player must exist before this line because the Equalizer needs its session id.
        // initializeEqualizer then reads this equalizer's bands and applies EqualizerSetting, so
        // the order of these steps matters.
        mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
        initializeMusicPlayer();
        initializeEqualizer();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return this.mPlayerBinder;
    }

    /**
     * Releases the player and equalizer and nulls mMediaPlayer, so onDestroy must null-check it.
     * The audio focus is given up with them. Returning false means onRebind is not called on a
     * later bind.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        mMediaPlayer.stop();
        mEqualizer.release();
        mMediaPlayer.release();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (mSession != null)
            {
                mSession.release();
            }
        }
        mMediaPlayer = null;
        return false;
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra)
    {
        // Stopping and clearing mPaused means a later resume() goes through play() and prepares
        // the current song again. Returning true marks the error as handled, so MediaPlayer does
        // not also call onCompletion.
        mp.stop();
        mPaused = false;

        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // The queue advances only when the song had actually played. playNext(false) follows the
        // repeat mode, so with repeat off the last song does not wrap around to the first.
        if (mMediaPlayer.getCurrentPosition() > 0)
        {
            mp.reset();
            playNext(false);
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancels the Lollipop notification. stopForeground(true) then removes the foreground
        // notification used below Lollipop.
        hideNotification();
        if (mMediaPlayer != null)
        {
            mMediaPlayer.release();
        }
        stopForeground(true);
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Focus is requested each time a song has been prepared, not when the service starts. If
        // focus is denied, the prepared song is never started and no notification is shown.
        int result = ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        {
            if (mServiceEventListener != null)
            {
                // The listener is told before start(), so it may see isPlaying() still false.
                mServiceEventListener.newCurrentlyPlayedSong();
            }
            mp.start();
            showNotification();
        }
    }

    /**
     * Cancels only on Lollipop and later. Below that the notification belongs to the foreground
     * state, which onDestroy removes with stopForeground.
     */
    public void hideNotification()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Called after every command to refresh the controls. On Lollipop and later it builds the
     * MediaSession on the first call and shows the pause or play button depending on the current
     * state.
     */
    public void showNotification()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            initMediaSessions();

            // Shows a pause button while playing and a play button otherwise. buildNotification
            // places this action in the middle of its five slots.
            if (isPlaying())
            {
                Notification.Action action = generateAction(R.drawable.ic_media_pause, getString(R.string.pause), ACTION_PAUSE);
                buildNotification(action);
            } else
            {
                Notification.Action action = generateAction(R.drawable.ic_media_play, getString(R.string.play), ACTION_PLAY);
                buildNotification(action);
            }
        }else
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                // Because the field is cleared just before the check, the branch runs on every
                // call: the media button receiver is registered again and a new
                // RemoteControlClient is created and registered each time.
                this.mRemoteControlClient = null;
                ComponentName receiverComponentName = new ComponentName(getApplicationContext(), new MediaControlButtonBroadcastReceiver().getComponentClassName());

                if (this.mRemoteControlClient == null)
                {
                    // register the media button receiver
                    AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.registerMediaButtonEventReceiver(receiverComponentName);
                    // create and register the remote control client
                    Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    mediaButtonIntent.setComponent(receiverComponentName);
                    // A broadcast of ACTION_MEDIA_BUTTON aimed at the receiver component. The
                    // RemoteControlClient uses it to deliver button presses from the lock screen
                    // or a headset.
                    PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

                    this.mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
                    audioManager.registerRemoteControlClient(this.mRemoteControlClient);
                }
                // Turns on all six transport buttons: pause, play, next, previous, play/pause and
                // stop.
                this.mRemoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
                this.mRemoteControlClient.setPlaybackState(isPlaying() ? RemoteControlClient.PLAYSTATE_PLAYING : RemoteControlClient.PLAYSTATE_PAUSED);


                // Passing true starts from empty metadata, so the previous song's artist and title
                // do not carry over.
                RemoteControlClient.MetadataEditor metadataEditor = this.mRemoteControlClient.editMetadata(true);

                Song currentSong = SongQueue.getCurrentSong();
                // With no current song the editor is never applied, and the old metadata stays.
                if (currentSong != null)
                {
                    metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentSong.getArtist());
                    metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getTitle());

                    // To update the remote control client.
                    metadataEditor.apply();
                }
            }
            final Song song = SongQueue.getCurrentSong();
            if (song != null)
            {
                final Intent intent = new Intent(this, MainActivity.class);
                // SINGLE_TOP reuses a MainActivity already on top instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                final String songTitle = song.getArtist() + " - " + song.getTitle();
                Notification notification = new NotificationCompat.Builder(this).setContentIntent(pendingIntent)
                                                      .setSmallIcon(R.drawable.ic_media_play)
                                                      .setTicker(songTitle)
                                                      .setOngoing(true)         //no dismissable
                                                      .setContentTitle(getString(R.string.playing))
                                                      .setContentText(songTitle).build();
                // Keeps the service in the foreground below Lollipop. This is skipped when there
                // is no current song.
                startForeground(NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * Holds a single listener, and a new call replaces the old one. Null is allowed, since every
     * call site checks for it.
     */
    public void setServiceEventListener(final ServiceEventListener serviceEventListener)
    {
        this.mServiceEventListener = serviceEventListener;
    }

    /**
     * GAIN also restores full volume after a duck. LOSS stops the player and keeps it, with its
     * equalizer, so resume() prepares the current song again. LOSS_TRANSIENT pauses and sets
     * mPaused, so resume() continues at the same position. A duck drops to 10% volume.
     */
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mMediaPlayer == null)
                {
                    initializeMusicPlayer();
                }
                else if (!mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.start();
                }
                // Runs on every GAIN, whether the player was just started or newly set up, and
                // undoes a duck.
                mMediaPlayer.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                if (mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.stop();
                }
                mPaused = false;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.pause();
                    mPaused = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    /**
     * reset() returns the player to Idle so a new data source can be set. prepareAsync() finishes
     * in onPrepared, which does the actual start. The track URI is the song's base URI with its id
     * appended. A song whose data source can't be set, e.g. a file gone since the scan, is not
     * prepared and stays silent.
     */
    public void play()
    {
        this.mMediaPlayer.reset();
        final Song newSong = SongQueue.getCurrentSong();

        final Uri trackUri = ContentUris.withAppendedId(newSong.getUri(), newSong.getId());
        try
        {
            this.mMediaPlayer.setDataSource(getApplicationContext(), trackUri);
            this.mMediaPlayer.prepareAsync();
        }catch(Exception e)
        {
        }
    }

    /**
     * Chooses the next SongQueue index and plays it. Example with 5 songs and the current index 4,
     * repeat off: with byUser false it returns without playing; with byUser true, (4+1)%5 = 0, so
     * it wraps to the first song. repeatOne replays the same index even when the user pressed
     * next.
     */
    public void playNext(final boolean byUser)
    {
        final boolean isShuffle = SongQueue.isShuffle();
        final int nextPosition;
        final RepeatMode repeatMode = SongQueue.getRepeatMode();
        final int songsCount = SongQueue.getSongs().size();
        final int currentPosition = getCurrentPosition();

        // With an empty queue nothing changes and nothing plays.
        if (songsCount != 0)
        {
            if (repeatMode == RepeatMode.repeatOne)
            {
                nextPosition = getCurrentPosition();
            } else if (isShuffle)
            {
                int nextSongNumber = songsCount;
                // Draws random indices until one differs from the current index, so with two or
                // more songs the same song never plays twice in a row. With one song the loop ends
                // at once with 0. Example: 3 songs, current 1: it draws from 0 to 2 and draws
                // again while the result is 1.
                do
                {
                    if (songsCount > 1)
                    {
                        nextSongNumber = new Random().nextInt(songsCount);
                    } else
                    {
                        nextSongNumber = 0;
                    }

                } while (songsCount > 1 && nextSongNumber == currentPosition);

                nextPosition = nextSongNumber;
                // Records the song being left, so that playPrevious in shuffle mode can return to
                // it.
                SongQueue.addShuffleHistorySong(currentPosition);
            } else if (byUser || repeatMode == RepeatMode.repeatAll)
            {
                nextPosition = (currentPosition + 1) % songsCount;
            } else  if (getCurrentPosition() == (songsCount - 1))
            {
                // Keeps the last index and does not call play(), so with repeat off playback ends
                // after the last song.
                setCurrentPosition(currentPosition);
                return;
            } else
            {
                // Same formula as the wrapping branch, but here the index is never the last one,
                // so the modulo does not wrap. Example: 5 songs, current 2 gives 3.
                nextPosition = (currentPosition + 1) % songsCount;
            }

            setCurrentPosition(nextPosition);
            play();
        }
    }

    public void playPrevious()
    {
        if (SongQueue.isShuffle())
        {
            // In shuffle mode it goes back to the index taken from the shuffle history, not to the
            // current index minus one.
            setCurrentPosition(SongQueue.getLastShuffleHistorySongPosition());
        } else
        {
            // Wraps from the first song to the last whatever the repeat mode. Example: 5 songs, at
            // 0 gives 4. With an empty queue, size minus one is -1, which setCurrentPosition
            // clamps to 0.
            if (getCurrentPosition() == 0)
            {
                setCurrentPosition(SongQueue.getSongs().size() - 1);
            } else
            {
                setCurrentPosition(getCurrentPosition() - 1);
            }
        }
        // Always starts the chosen song from its beginning, even when the player was paused.
        play();
    }

    /**
     * Position and duration are in milliseconds, as MediaPlayer reports them. seek, fastForward
     * and rewind use the same unit.
     */
    public int getPosition()
    {
        return this.mMediaPlayer.getCurrentPosition();
    }

    public int getDuration()
    {
        return this.mMediaPlayer.getDuration();
    }

    public boolean isPlaying()
    {
        return this.mMediaPlayer.isPlaying();
    }

    public int getAudioSessionId()
    {
        return this.mMediaPlayer.getAudioSessionId();
    }

    public void pause()
    {
        // Keeps the position; mPaused tells resume() to continue here instead of preparing again.
        this.mMediaPlayer.pause();
        this.mPaused = true;
        // Refreshes the controls so they show the play button.
        showNotification();
    }

    /**
     * resume() does not refresh the notification itself. On the play() path, onPrepared does that
     * once the song starts.
     */
    public void resume()
    {
        if (this.mPaused)
        {
            this.mMediaPlayer.start();
            this.mPaused = false;
        } else
        {
            play();
        }
    }

    public void seek(int millis)
    {
        if (this.mMediaPlayer != null)
        {
            // Seeking to or past the end skips to the next song under the repeat rules, instead of
            // waiting for completion. Example: with a duration of 180000, seek(180000) calls
            // playNext(false).
            if (millis >= this.mMediaPlayer.getDuration())
            {
                playNext(false);
            } else
            {
                this.mMediaPlayer.seekTo(millis);
            }
        }
    }

    public void fastForward()
    {
        int position = getPosition();
        position += 5000;
        // Example: at 178000 of 180000, the target 183000 is clamped to 180000. seek() then treats
        // that as the end and moves to the next song.
        if (position > getDuration())
        {
            position = getDuration();
        }

        seek(position);
    }

    public void rewind()
    {
        int position = getPosition();
        position -= 5000;
        // Example: at 3000, the target -2000 is clamped to 0, which restarts the current song.
        if (position < 0)
        {
            position = 0;
        }

        seek(position);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        try
        {
            // The ACTION extra wins over any intent action. An intent that carries only an action,
            // like those built by generateAction and buildNotification, goes through handleIntent
            // into the MediaSession callback.
            if (intent != null && intent.hasExtra(ACTION))
            {
                if (intent.getStringExtra(ACTION).equals(ACTION_PLAY_PAUSE))
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            if (this.mRemoteControlClient != null)
                            {
                                // Reports the state the toggle is about to reach: PAUSED when
                                // currently playing, PLAYING otherwise. It is set before the
                                // command runs.
                                this.mRemoteControlClient.setPlaybackState(this.isPlaying() ? RemoteControlClient.PLAYSTATE_PAUSED : RemoteControlClient.PLAYSTATE_PLAYING);
                            }
                        }
                    }
                    if (isPlaying())
                    {
                        pause();
                        // Only pause paths call paused(). When resuming, the listener hears of
                        // playback only through onPrepared, and only when play() runs.
                        if (this.mServiceEventListener != null)
                        {
                            this.mServiceEventListener.paused();
                        }
                    } else
                    {
                        resume();
                    }
                } else if (intent.getStringExtra(ACTION).equals(ACTION_PAUSE))
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            if (this.mRemoteControlClient != null)
                            {
                                this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                            }
                        }
                    }
                    pause();
                    if (this.mServiceEventListener != null)
                    {
                        this.mServiceEventListener.paused();
                    }
                } else if (intent.getStringExtra(ACTION).equals(ACTION_PLAY))
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            if (this.mRemoteControlClient != null)
                            {
                                this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                            }
                        }
                    }
                    resume();
                } else if (intent.getStringExtra(ACTION).equals(ACTION_REWIND))
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            if (this.mRemoteControlClient != null)
                            {
                                this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                            }
                        }
                    }
                    rewind();
                } else if (intent.getStringExtra(ACTION).equals(ACTION_FAST_FORWARD))
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            if (this.mRemoteControlClient != null)
                            {
                                this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                            }
                        }
                    }
                    fastForward();
                } else if (intent.getStringExtra(ACTION).equals(ACTION_NEXT))
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            if (this.mRemoteControlClient != null)
                            {
                                this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                            }
                        }
                    }
                    // The listener is told here right away, and onPrepared tells it again once the
                    // new song actually starts.
                    playNext(true);
                    if (this.mServiceEventListener != null)
                    {
                        this.mServiceEventListener.newCurrentlyPlayedSong();
                    }
                } else if (intent.getStringExtra(ACTION).equals(ACTION_PREVIOUS))
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            if (this.mRemoteControlClient != null)
                            {
                                this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                            }
                        }
                    }
                    playPrevious();
                    if (this.mServiceEventListener != null)
                    {
                        this.mServiceEventListener.newCurrentlyPlayedSong();
                    }
                } else if (intent.getStringExtra(ACTION).equals(ACTION_STOP))
                {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            if (this.mRemoteControlClient != null)
                            {
                                this.mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                            }
                        }
                    }
                    // Stop only pauses. The position is kept and the service keeps running.
                    pause();
                    if (this.mServiceEventListener != null)
                    {
                        this.mServiceEventListener.paused();
                    }
                }
            } else if(intent != null && intent.getAction() != null)
            {
                handleIntent(intent);
            }

            // Runs after every command, including those routed through handleIntent, so the
            // controls match the new state. pause() has already refreshed them once.
            showNotification();
        }catch (Exception e)
        {
            //Nothing to do
        }
        // Any exception in a command is swallowed, so this line is still reached. START_STICKY
        // asks the system to recreate the service after it is killed; the restart intent can then
        // be null, which the checks above allow for.
        return START_STICKY;
    }

    /**
     * Needs mController, which initMediaSessions creates on Lollipop and later. Each matched
     * action calls the matching MediaSession.Callback method below; an action that matches nothing
     * is ignored.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public void handleIntent(Intent intent)
    {
        String intentAction = intent.getAction();

        if (intentAction.equalsIgnoreCase(ACTION_PLAY))
        {
            mController.getTransportControls().play();
        } else if (intentAction.equalsIgnoreCase(ACTION_PAUSE))
        {
            mController.getTransportControls().pause();
        } else if (intentAction.equalsIgnoreCase(ACTION_FAST_FORWARD))
        {
            mController.getTransportControls().fastForward();
        } else if (intentAction.equalsIgnoreCase(ACTION_REWIND))
        {
            mController.getTransportControls().rewind();
        } else if (intentAction.equalsIgnoreCase(ACTION_PREVIOUS))
        {
            mController.getTransportControls().skipToPrevious();
        } else if (intentAction.equalsIgnoreCase(ACTION_NEXT))
        {
            mController.getTransportControls().skipToNext();
        } else if (intentAction.equalsIgnoreCase(ACTION_STOP))
        {
            mController.getTransportControls().stop();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initMediaSessions()
    {
        // Makes the setup run only once per service, because showNotification calls this method on
        // every refresh.
        if (mSession != null)
        {
            return;
        }
        mSession = new MediaSession(getApplicationContext(), "Player Session");
        mController = new MediaController(getApplicationContext(), mSession.getSessionToken());

        // Each callback runs the command and then rebuilds the notification. Every path except
        // onPause shows the pause button, whether or not playback actually started.
        mSession.setCallback(new MediaSession.Callback() {

            @Override
            public void onPlay()
            {
                resume();
                Notification.Action action = generateAction(R.drawable.ic_media_pause, getString(R.string.pause), ACTION_PAUSE);
                buildNotification(action);
            }

            @Override
            public void onPause()
            {
                pause();
                Notification.Action action = generateAction(R.drawable.ic_media_play, getString(R.string.play), ACTION_PLAY);
                buildNotification(action);
            }

            @Override
            public void onSkipToNext()
            {
                playNext(true);
                Notification.Action action = generateAction(R.drawable.ic_media_pause, getString(R.string.pause), ACTION_PAUSE);
                buildNotification(action);
            }

            @Override
            public void onSkipToPrevious()
            {
                playPrevious();
                Notification.Action action = generateAction(R.drawable.ic_media_pause, getString(R.string.pause), ACTION_PAUSE);
                buildNotification(action);
            }

            @Override
            public void onFastForward()
            {
                fastForward();
                Notification.Action action = generateAction(R.drawable.ic_media_pause, getString(R.string.pause), ACTION_PAUSE);
                buildNotification(action);
            }

            @Override
            public void onRewind()
            {
                rewind();
                Notification.Action action = generateAction(R.drawable.ic_media_pause, getString(R.string.pause), ACTION_PAUSE);
                buildNotification(action);
            }

            @Override
            public void onStop()
            {
                // Pauses, keeping the position, and removes the notification.
                pause();
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(NOTIFICATION_ID);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification.Action generateAction(int icon, String title, String intentAction)
    {
        Intent intent = new Intent(getApplicationContext(), PlayerService.class);
        intent.setAction(intentAction);
        // Every button uses request code 1 and flags 0. PendingIntents whose intents differ in
        // action still stay distinct, so each button keeps its own command.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void buildNotification(Notification.Action action)
    {
        Song song = SongQueue.getCurrentSong();
        if (song != null)
        {
            Notification.MediaStyle style = new Notification.MediaStyle();

            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            // Swiping the notification away sends ACTION_STOP, which pauses playback through
            // handleIntent.
            intent.setAction(ACTION_STOP);
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);

            Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_media_play)
                    .setContentTitle(song.getTitle())
                    .setContentText(song.getArtist())
                    .setDeleteIntent(pendingIntent)
                    .setStyle(style);
            builder.addAction(generateAction(R.drawable.ic_media_previous, "Previous", ACTION_PREVIOUS));
            builder.addAction(generateAction(R.drawable.ic_media_rew, "Rewind", ACTION_REWIND));
            builder.addAction(action);
            builder.addAction(generateAction(R.drawable.ic_media_ff, "Fast Foward", ACTION_FAST_FORWARD));
            builder.addAction(generateAction(R.drawable.ic_media_next, "Next", ACTION_NEXT));
            // The compact view shows indices 0, 2 and 4: previous, the play/pause action, and
            // next.
            style.setShowActionsInCompactView(0, 2, 4);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }


    public void updateEqualizer()
    {
        // When disabled, only setEnabled(false) runs and the stored values are left unchanged. The
        // preset path lets the device set the bands and then copies the resulting levels back into
        // EqualizerSetting, so the stored list matches what is heard. The manual path writes the
        // stored levels to the bands.
        this.mEqualizer.setEnabled(EqualizerSetting.isEnabled());

        if (EqualizerSetting.isEnabled())
        {
            if (EqualizerSetting.getPresetName() != null)
            {
                //Use the preset value
                this.mEqualizer.usePreset(EqualizerSetting.getPresetValue());

                //Update the settings list
                //Get from current equalizer the values to the list
                final short[] bandList = new short[EqualizerSetting.getBandValueList().length];
                // The length comes from the stored list, which initializeEqualizer has already
                // matched to this device's band count when the stored list existed.
                for (short i = 0; i < bandList.length; i++)
                {
                    bandList[i] = this.mEqualizer.getBandLevel(i);
                }
                EqualizerSetting.setBandValueList(bandList);
            } else
            {
                //Use own band config from list
                short[] bandList = EqualizerSetting.getBandValueList();
                for (short i = 0; i < bandList.length; i++)
                {
                    this.mEqualizer.setBandLevel(i, bandList[i]);
                }
            }
        }

    }

    /**
     * Publishes this device's equalizer features to EqualizerSetting, then applies the stored
     * settings through updateEqualizer. It must run after mEqualizer has been created.
     */
    public void initializeEqualizer()
    {
        final short numberOfBands = this.mEqualizer.getNumberOfBands();
        // The lower and upper band levels, in millibels as Equalizer reports them.
        final short lowerEqBandLevel = this.mEqualizer.getBandLevelRange()[0];
        final short upperEqBandLevel = this.mEqualizer.getBandLevelRange()[1];

        final short numberOfPresets = this.mEqualizer.getNumberOfPresets();
        final List<String> equalizerPresetValues = new ArrayList<>();
        short[] bandList = new short[numberOfBands];

        // Reset stored band values when they don't match this device's band count
        if (EqualizerSetting.getBandValueList() != null && EqualizerSetting.getBandValueList().length != numberOfBands)
        {
            for (short i = 0; i < bandList.length; i++)
            {
                bandList[i] = this.mEqualizer.getBandLevel(i);
            }

            EqualizerSetting.setBandValueList(bandList);
        }

        // Center frequencies in milliHertz, one for each band index.
        int[] equalizerFrequencyValues = new int[numberOfBands];
        for (short i = 0; i < bandList.length; i++)
        {
            equalizerFrequencyValues[i] = this.mEqualizer.getCenterFreq(i);
        }

        for (short i = 0; i < numberOfPresets; i++)
        {
            equalizerPresetValues.add(this.mEqualizer.getPresetName(i));
        }

        EqualizerSetting.setEqualizerCharacteristics(equalizerFrequencyValues, lowerEqBandLevel, upperEqBandLevel, equalizerPresetValues);
        this.updateEqualizer();
    }

    private void initializeMusicPlayer()
    {
        //set up MediaPlayer
        this.mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Routes preparation, completion and errors back into this service's own handlers.
        this.mMediaPlayer.setOnPreparedListener(this);
        this.mMediaPlayer.setOnCompletionListener(this);
        this.mMediaPlayer.setOnErrorListener(this);
    }

    private int getCurrentPosition()
    {
        return SongQueue.getCurrentPosition();
    }

    private void setCurrentPosition(int position)
    {
        // Negative values are clamped to 0; there is no upper bound check against the queue size.
        if (position < 0)
        {
            position = 0;
        }
        SongQueue.setCurrentPosition(position);
    }

    /**
     * newCurrentlyPlayedSong fires from onPrepared and after next or previous commands; paused
     * fires after pause, play/pause and stop commands.
     */
    public interface ServiceEventListener
    {
        void newCurrentlyPlayedSong();
        void paused();
    }

    public class PlayerServiceBinder extends Binder
    {
        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        PlayerService getService() {
            // Return this instance of PlayerService so clients can call public methods
            return PlayerService.this;
        }
    }
}
