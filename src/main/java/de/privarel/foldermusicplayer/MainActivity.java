/*
 * Hosts the player's main screen: a three-page ViewPager with tabs for queue, folders and
 * playlists, a music control fragment, and a bound PlayerService that does the actual playback.
 * onCreate restores the song queue and equalizer settings from private files through Java
 * serialization and registers listeners that write them back whenever they change. onStart binds
 * and starts the service once per activity instance. Fragment callbacks for playing, queueing,
 * playlist and transport actions arrive here and are forwarded to the service while it is bound. A
 * handler loop refreshes the seek bar and play button every half second during playback, and
 * fragments are looked up by layout id first and through the pager adapter otherwise.
 */
package de.privarel.foldermusicplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.privarel.foldermusicplayer.model.EqualizerSetting;
import de.privarel.foldermusicplayer.model.Playlist;
import de.privarel.foldermusicplayer.model.Song;
import de.privarel.foldermusicplayer.model.SongQueue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Implements the listener interfaces of the four fragments so each user action reaches the
 * activity. Most calls on mPlayerService are guarded by a null check, because the service is only
 * available between onServiceConnected and onServiceDisconnected or onDestroy.
 */
public class MainActivity extends AppCompatActivity implements FolderListFragment.OnFolderActionListener, QueueListFragment.OnQueueActionListener, PlaylistFragment.OnPlaylistActionListener, MusicControlFragment.OnMusicControlActionListener
{
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * permission request.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Private file names for the serialized equalizer setting and song queue; both are read in
     * onCreate and overwritten whole on each change.
     */
    private static final String EQUALIZER_SETTING_FILE = "EqualizerSetting.esf";
    private static final String SONG_QUEUE_FILE = "SongQueue.sqf";

    /**
     * Created on the main thread when the activity is constructed, so the runnables it posts
     * update the fragments on the UI thread.
     */
    final Handler mPlayerControlHandler = new Handler();
    private Intent mPlayerIntent;
    private PlayerService mPlayerService;
    /**
     * Built once at field initialisation so the same connection object is passed to bindService
     * and later to unbindService.
     */
    private ServiceConnection mPlayerServiceConnection = connectService();
    private MainViewPagerAdapter mMainViewPagerAdapter;
    private ViewPager mViewPager;
    /**
     * The update loop that is currently scheduled, or null when none is; kept so
     * stopPlayerControlUpdate can remove exactly this runnable.
     */
    private Runnable mPlayerControlUpdateRunnable;

    /**
     * Bundle key whose int value selects the pager page shown after recreation.
     */
    private static final String VIEW_PAGER_CURRENT_PAGE = "viewPagerCurrentPage";

    /**
     * The returned connection captures the service from its binder, registers the service event
     * listener, and syncs the control buttons if playback is already running, for example when the
     * activity was recreated while the service kept playing.
     */
    private ServiceConnection connectService()
    {
        return new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The cast only works because the service runs in this process and hands out its
                // own binder class.
                PlayerService.PlayerServiceBinder binder = (PlayerService.PlayerServiceBinder) service;
                mPlayerService = binder.getService();

                // Service events can arrive at any time, so each handler looks the fragment up
                // again and checks for null instead of holding a fragment reference.
                mPlayerService.setServiceEventListener(new PlayerService.ServiceEventListener()
                {
                    @Override
                    public void newCurrentlyPlayedSong()
                    {
                        // Update list of playing song
                        QueueListFragment f = (QueueListFragment) getSupportFragmentManager().findFragmentById(R.id.queueListFragment);
                        // In a layout where the queue list lives inside the pager, the id lookup
                        // fails and the adapter's instance is used instead.
                        if (f == null)
                        {
                            f = mMainViewPagerAdapter.getQueueListFragment();
                        }
                        if (f != null && mPlayerService != null)
                        {
                            f.updateQueueView();
                        }
                    }

                    @Override
                    public void paused()
                    {
                        // Update pause status for buttons
                        MusicControlFragment f = getMusicControlFragment();
                        if (f != null && mPlayerService != null)
                        {
                            f.onPlayButtonUpdate(false);
                        }
                    }
                });

                // The service may already be playing when the binding completes, so the update
                // loop and the play button are started here rather than by a user action.
                if (mPlayerService.isPlaying())
                {
                    // Update play status for buttons
                    startPlayerControlUpdate();
                    MusicControlFragment f = getMusicControlFragment();
                    if (f != null && mPlayerService != null)
                    {
                        f.onPlayButtonUpdate(true);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Clearing the reference makes the null guards elsewhere stop forwarding calls to
                // a service that is gone.
                mPlayerService = null;
            }
        };
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // mPlayerIntent doubles as a flag, so binding and starting happen only on the first
        // onStart of this instance and not again after each onStop. Starting the service as well
        // as binding keeps it running independently of the binding.
        if (mPlayerIntent == null)
        {
            mPlayerIntent = new Intent(this, PlayerService.class);
            bindService(mPlayerIntent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
            startService(mPlayerIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The saved queue and equalizer setting are restored here, before onStart binds the
        // service that plays from them.
        initializeSongQueue();
        initializeEqualizer();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        mViewPager = (ViewPager) findViewById(R.id.mainViewPager);
        if (mViewPager != null)
        {
            // The adapter exists only when the layout contains the pager; it is created with the
            // application context.
            mMainViewPagerAdapter = new MainViewPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        }

        if (mPlayerService != null)
        {
            updatePlayButtonStatus(mPlayerService.isPlaying());
        }

        if (mViewPager != null)
        {
            mViewPager.setAdapter(mMainViewPagerAdapter);
            // Page 1 carries the folder icon below, so the folder list is the default page unless
            // a saved page replaces it.
            mViewPager.setCurrentItem(1);
            // With three pages, an offscreen limit of 2 keeps all of them alive, so the adapter's
            // fragments remain reachable for the lookups in the callbacks.
            mViewPager.setOffscreenPageLimit(2);

            // Give the TabLayout the ViewPager
            TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
            if (tabLayout != null)
            {
                tabLayout.setupWithViewPager(mViewPager);
                // Icons are assigned by tab index, so their order must match the adapter's page
                // order: 0 queue, 1 folders, 2 library.
                tabLayout.getTabAt(0).setIcon(R.drawable.ic_queue_music_black_36dp);
                tabLayout.getTabAt(1).setIcon(R.drawable.ic_folder_black_36dp);
                tabLayout.getTabAt(2).setIcon(R.drawable.ic_library_music_black_36dp);
            }
        }

        if (mViewPager != null && savedInstanceState != null)
        {
            // getInt returns 0 when the key is missing from the bundle, which selects the queue
            // page.
            mViewPager.setCurrentItem(savedInstanceState.getInt(VIEW_PAGER_CURRENT_PAGE));
        }

        // Runtime permission requests only exist from API level 23; on earlier versions the
        // permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            checkForPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkForPermission()
    {
        // Both branches send the same request; the rationale branch additionally shows a toast
        // explaining why storage access is needed.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                // Request the permission and explain why it is needed
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                Toast.makeText(getApplicationContext(), R.string.permission_request_read_external_storage, Toast.LENGTH_LONG).show();
            }
            else
            {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // The relaunch reuses the intent that started this activity;
                    // FLAG_ACTIVITY_NEW_TASK is needed because the alarm starts it from outside an
                    // activity.
                    Intent intent = getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // FLAG_CANCEL_CURRENT replaces any earlier pending relaunch built from the
                    // same intent.
                    PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // The alarm fires 100 ms after now, giving the process time to exit first; RTC
                    // does not wake a sleeping device.
                    am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
                    // Ends the whole process at once, including the started service, instead of
                    // going through the normal lifecycle.
                    System.exit(0);
                }
                else
                {
                    // On denial, or when the request was cancelled, a dialog is shown whose OK
                    // button finishes the activity.
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage(R.string.permission_request_read_external_storage_denied).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            }).create();
                    alertDialog.show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stopping and unbinding the service here ends playback together with the activity.
        stopService(mPlayerIntent);
        // The update loop is stopped after unbinding so the handler keeps no runnable that would
        // still touch this activity's fragments.
        unbindService(mPlayerServiceConnection);
        stopPlayerControlUpdate();
        mPlayerService = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // FolderListFragment, pass on back to list
        FolderListFragment f = (FolderListFragment) getSupportFragmentManager().findFragmentById(R.id.folderListFragment);
        if (f == null)
        {
            f = mMainViewPagerAdapter.getFolderListFragment();
        }
        // Back goes to the folder list first only while the folder page (index 1) is visible; on
        // other pages, or without a pager, the default behaviour applies.
        if (mViewPager != null && mViewPager.getCurrentItem() == 1 && f != null)
        {
            f.onBackPressed();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Initializes the song queue with values from file and listens to changes to write it to file.
     */
    private void initializeSongQueue()
    {
        // Defaults used when no file exists or reading fails: empty queue, no shuffle, no repeat,
        // empty history, position 0. Values read before a failure are kept, so if only the song
        // list fails to load, the saved shuffle, repeat, history and position remain with an empty
        // list.
        List<Song> songList = new ArrayList<>();
        boolean shuffle = false;
        SongQueue.RepeatMode repeatMode = SongQueue.RepeatMode.none;
        Integer[] shuffleHistory = new Integer[]{};
        int currentPosition = 0;

        // Read saved SongQueue
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;
        try
        {
            // The read order boolean, repeat mode, Integer[] history, int position, song list must
            // mirror the write order in save below; a different order fails with an exception
            // here.
            fileIn = openFileInput(SONG_QUEUE_FILE);
            objectIn = new ObjectInputStream(fileIn);
            shuffle = objectIn.readBoolean();
            repeatMode = (SongQueue.RepeatMode) objectIn.readObject();
            shuffleHistory = (Integer[]) objectIn.readObject();
            currentPosition = objectIn.readInt();
            songList = (List<Song>) objectIn.readObject();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            // Catches anything else, such as a ClassCastException from a file with unexpected
            // contents, so a bad file falls back to defaults instead of crashing onCreate.
            e.printStackTrace();
        }
        finally
        {
            if (fileIn != null)
            {
                try
                {
                    fileIn.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (objectIn != null)
            {
                try
                {
                    objectIn.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Arrays.asList gives a fixed-size view; copying it into a LinkedList yields a queue that
        // can grow and shrink.
        Queue<Integer> shuffleHistoryQ = new LinkedList<>(Arrays.asList(shuffleHistory));

        // The listener saves the complete queue state on every change, so the file always matches
        // the latest in-memory state.
        SongQueue.initialize(songList, shuffle, repeatMode, shuffleHistoryQ, currentPosition, new SongQueue.SongQueueChangedListener()
        {
            @Override
            public void songQueueChanged(List<Song> songList)
            {
                // The changed song list comes from the callback while the other values are read
                // from SongQueue; the queue view is then refreshed.
                save(SongQueue.getCurrentPosition(), songList, SongQueue.isShuffle(), SongQueue.getRepeatMode(), SongQueue.getShuffleHistory());

                // Update list of playing song
                QueueListFragment f = (QueueListFragment) getSupportFragmentManager().findFragmentById(R.id.queueListFragment);
                if (f == null)
                {
                    f = mMainViewPagerAdapter.getQueueListFragment();
                }
                if (f != null)
                {
                    f.updateQueueView();
                }
            }

            @Override
            public void songQueueShuffle(boolean shuffle)
            {
                // The new shuffle flag is taken from the callback argument, and the remaining
                // values are read from SongQueue.
                save(SongQueue.getCurrentPosition(), SongQueue.getSongs(), shuffle, SongQueue.getRepeatMode(), SongQueue.getShuffleHistory());
            }

            @Override
            public void songQueueRepeat(SongQueue.RepeatMode repeatMode)
            {
                // As with shuffle, the new repeat mode comes from the argument and everything else
                // from SongQueue.
                save(SongQueue.getCurrentPosition(), SongQueue.getSongs(), SongQueue.isShuffle(), repeatMode, SongQueue.getShuffleHistory());
            }

            // MODE_PRIVATE truncates the file, so each call rewrites the full state in the order
            // initializeSongQueue reads it back. Write errors are swallowed and leave the
            // in-memory queue unchanged.
            private void save(int currentPosition, List<Song> songList, boolean shuffle, SongQueue.RepeatMode repeatMode, Queue<Integer> shuffleHistory)
            {
                FileOutputStream out = null;
                ObjectOutputStream objectOut = null;
                try
                {
                    out = openFileOutput(SONG_QUEUE_FILE, Context.MODE_PRIVATE);
                    objectOut = new ObjectOutputStream(out);
                    objectOut.writeBoolean(shuffle);
                    objectOut.writeObject(repeatMode);
                    // Caps the saved history: above 100 entries the passed queue is cleared before
                    // writing, so 101 entries are saved as an empty array while exactly 100 are
                    // saved in full.
                    if (shuffleHistory.size() > 100)
                    {
                        shuffleHistory.clear();
                    }
                    objectOut.writeObject(shuffleHistory.toArray(new Integer[shuffleHistory.size()]));
                    objectOut.writeInt(currentPosition);
                    objectOut.writeObject(songList);

                    // Flushes the object stream's buffer so everything reaches the file before the
                    // streams close.
                    objectOut.flush();
                    out.close();
                    objectOut.close();
                }
                catch (FileNotFoundException e)
                {
                }
                catch (IOException e)
                {
                }
            }
        });
    }

    /**
     * Initializes equalizer values from file and listens to changes for saving them to a file
     */
    private void initializeEqualizer()
    {
        // Defaults when nothing is saved: disabled, no preset name, preset value -1 and an empty
        // band array.
        boolean enabled = false;
        String presetName = null;
        short presetValue = -1;
        short[] bandValueList = new short[]{};

        // Read saved EqualizerSetting
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;
        try
        {
            // Reads in the same order that equalizerChanged writes: boolean, preset name, short
            // preset value, short[] band values.
            fileIn = openFileInput(EQUALIZER_SETTING_FILE);
            objectIn = new ObjectInputStream(fileIn);
            enabled = objectIn.readBoolean();
            presetName = (String) objectIn.readObject();
            presetValue = objectIn.readShort();
            bandValueList = (short[]) objectIn.readObject();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Close failures are ignored because the values have already been read or the defaults
            // kept.
            if (fileIn != null)
            {
                try
                {
                    fileIn.close();
                }
                catch (IOException ignored)
                {
                }
            }

            if (objectIn != null)
            {
                try
                {
                    objectIn.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }

        // The listener pushes each change to the service and then rewrites the settings file.
        EqualizerSetting.initialize(enabled, presetName, presetValue, bandValueList, new EqualizerSetting.EqualizerChangedListener()
        {
            @Override
            public void equalizerChanged()
            {
                // The service applies the new equalizer values before they are persisted. While it
                // is not bound, it applies them from the setting when it starts again.
                if (mPlayerService != null)
                {
                    mPlayerService.updateEqualizer();
                }

                // Save equalizer configuration
                FileOutputStream out;
                ObjectOutputStream objectOut;

                try
                {
                    // The file is truncated and fully rewritten on every change, so it only ever
                    // holds the latest setting.
                    out = openFileOutput(EQUALIZER_SETTING_FILE, Context.MODE_PRIVATE);
                    objectOut = new ObjectOutputStream(out);
                    objectOut.writeBoolean(EqualizerSetting.isEnabled());
                    objectOut.writeObject(EqualizerSetting.getPresetName());
                    objectOut.writeShort(EqualizerSetting.getPresetValue());
                    objectOut.writeObject(EqualizerSetting.getBandValueList());

                    out.close();
                    objectOut.close();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initializePlayLists()
    {

    }

    /**
     * Restarts the half-second refresh: any running loop is removed first, so at most one loop is
     * scheduled. The control fragment is captured once when the loop starts.
     */
    public void startPlayerControlUpdate()
    {
        final MusicControlFragment f = getMusicControlFragment();
        stopPlayerControlUpdate();

        mPlayerControlUpdateRunnable = new Runnable()
        {
            public void run()
            {
                // While the service is unbound nothing is updated, but the loop keeps rescheduling
                // itself until it is stopped.
                if (mPlayerService != null)
                {
                    if (mPlayerService.isPlaying())
                    {
                        // Set max of seek bar
                        f.setDuration(getDuration());
                        // The seek bar gets both position and duration; getDuration yields 0
                        // whenever the service is not playing.
                        f.setProgress(getPosition(), getDuration());
                        f.onPlayButtonUpdate(true);
                    }
                    else
                    {
                        f.onPlayButtonUpdate(false);
                    }
                }
                // The runnable re-posts itself every 500 ms; only stopPlayerControlUpdate ends the
                // cycle.
                mPlayerControlHandler.postDelayed(this, 500);
            }
        };
        // runOnUiThread runs the first pass at once when called on the UI thread, so the controls
        // update without a half-second delay.
        runOnUiThread(mPlayerControlUpdateRunnable);
    }

    public void stopPlayerControlUpdate()
    {
        if (mPlayerControlHandler != null)
        {
            if (mPlayerControlUpdateRunnable != null)
            {
                // removeCallbacks drops the pending post, and clearing the field marks that no
                // loop is running.
                mPlayerControlHandler.removeCallbacks(mPlayerControlUpdateRunnable);
                mPlayerControlUpdateRunnable = null;
            }
        }
    }

    private void updatePlayButtonStatus(boolean playing)
    {
        MusicControlFragment f = getMusicControlFragment();
        f.onPlayButtonUpdate(playing);
    }

    /**
     * Returns null when the current layout has no fragment with this id.
     */
    private MusicControlFragment getMusicControlFragment()
    {
        return (MusicControlFragment) getSupportFragmentManager().findFragmentById(R.id.musicControlFragment);
    }

    @Override
    public void onPlayAndPause()
    {
        // With an empty queue nothing happens, so the play button does not toggle.
        if (mPlayerService != null && SongQueue.getSongs().size() > 0)
        {
            if (mPlayerService.isPlaying())
            {
                // Pausing stops the refresh loop and resuming starts it, which keeps the loop
                // running only during playback.
                mPlayerService.pause();
                stopPlayerControlUpdate();
                updatePlayButtonStatus(false);
            }
            else
            {
                mPlayerService.resume();
                startPlayerControlUpdate();
                updatePlayButtonStatus(true);
            }
        }
    }

    @Override
    public void onPlayNext()
    {
        if (mPlayerService != null)
        {
            // The button is shown as playing right away and the restarted loop corrects it on its
            // next pass.
            mPlayerService.playNext(true);
            startPlayerControlUpdate();
            updatePlayButtonStatus(true);
        }
    }

    @Override
    public void onPlayPrevious()
    {
        if (mPlayerService != null)
        {
            mPlayerService.playPrevious();
            startPlayerControlUpdate();
            updatePlayButtonStatus(true);
        }
    }

    @Override
    public void onFastForward()
    {
        if (mPlayerService != null)
        {
            mPlayerService.fastForward();
        }
    }

    @Override
    public void onRewind()
    {
        if (mPlayerService != null)
        {
            mPlayerService.rewind();
        }
    }

    @Override
    public void onSeekPosition(int progress)
    {
        if (mPlayerService != null)
        {
            mPlayerService.seek(progress);
        }
    }

    public int getPosition()
    {
        // Reports 0 while the service is unbound.
        return mPlayerService != null ? mPlayerService.getPosition() : 0;
    }

    public int getDuration()
    {
        // Duration is 0 unless the service is playing, so a paused song reports duration 0 even
        // with a nonzero position.
        return mPlayerService != null && mPlayerService.isPlaying() ? mPlayerService.getDuration() : 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.menu_equalizer:
                Intent i = new Intent(this, EqualizerActivity.class);
                // Passes the player's audio session id under the key that EqualizerFragment
                // defines for it.
                i.putExtra(EqualizerFragment.EXTRA_MEDIAPLAYER_AUDIO_SESSION_ID, mPlayerService.getAudioSessionId());
                startActivity(i);
                break;

            case R.id.menu_about:
                String licenseText;
                try
                {
                    InputStream in_s = getResources().openRawResource(R.raw.apache_license_2_0);

                    // Reads the raw license resource into a buffer sized by available() and
                    // decodes it with the platform default charset.
                    byte[] b = new byte[in_s.available()];
                    in_s.read(b);
                    in_s.close();
                    licenseText = new String(b);
                }
                catch (Exception e)
                {
                    // Any failure while loading the license falls back to an error text, so the
                    // dialog always opens.
                    licenseText = getString(R.string.about_license_load_error);
                }

                // setCancelable(false) means only the OK button closes the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.about)).setMessage(getString(R.string.about_text) + "\n\n" + licenseText).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Do nothing
                            }
                        }).create();
                alertDialog.show();
                break;

            default:
                // Items this activity does not handle go to the default handling, which decides
                // the return value.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPlaySongs(List<Song> songList)
    {
        // Replaces the queue with the chosen songs and starts playback from the first one.
        SongQueue.setSongs(songList);
        SongQueue.setCurrentPosition(0);
        play();
    }

    @Override
    public void onQueueSongs(List<Song> songList)
    {
        // Appends to the queue without touching current playback; the toast confirms the addition.
        SongQueue.addSongs(songList);

        Toast.makeText(this, R.string.song_added_to_queue_toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAddSongsToPlaylist(final List<Song> songList, String suggestedPlaylistName)
    {
        PlaylistFragment f = (PlaylistFragment) getSupportFragmentManager().findFragmentById(R.id.playlistFragment);
        if (mMainViewPagerAdapter != null || f == null)
        {
            f = mMainViewPagerAdapter.getPlaylistFragment();
        }
        if (f != null)
        {
            // The dialog receives the existing playlists and a suggested name; picking a playlist
            // appends the songs, while a new name creates a playlist from them, and both changes
            // go through PlaylistFragment.
            final PlaylistAddDialogFragment fragment = new PlaylistAddDialogFragment();
            fragment.setPlaylistList(f.getPlaylistList());
            fragment.setSuggestedPlaylistName(suggestedPlaylistName);
            fragment.setListener(new PlaylistAddDialogFragment.PlaylistAddDialogListener()
            {
                @Override
                public void onPlaylistSelected(Playlist playlist)
                {
                    playlist.addSongs(songList);
                    updatePlaylist(playlist);

                    Toast.makeText(MainActivity.this, R.string.song_added_to_playlist_toast, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNewPlaylist(String name)
                {
                    addPlaylist(new Playlist(name, songList));

                    Toast.makeText(MainActivity.this, R.string.song_added_to_playlist_toast, Toast.LENGTH_SHORT).show();
                }
            });

            fragment.show(getSupportFragmentManager(), "playlistAddDialog");
        }
    }

    public void addPlaylist(Playlist playlist)
    {
        // Same lookup as the other fragments: by layout id first, then from the pager adapter.
        PlaylistFragment f = (PlaylistFragment) getSupportFragmentManager().findFragmentById(R.id.playlistFragment);
        if (f == null)
        {
            f = mMainViewPagerAdapter.getPlaylistFragment();
        }
        if (f != null)
        {
            f.addPlaylist(playlist);
        }
    }

    public void updatePlaylist(Playlist playlist)
    {
        PlaylistFragment f = (PlaylistFragment) getSupportFragmentManager().findFragmentById(R.id.playlistFragment);
        if (f == null)
        {
            f = mMainViewPagerAdapter.getPlaylistFragment();
        }
        if (f != null)
        {
            f.updatePlaylist(playlist);
        }
    }

    @Override
    public void play()
    {
        // The queue view, the refresh loop and the play button are updated after the play request.
        if (mPlayerService != null)
        {
            mPlayerService.play();
        }

        // Update list of playing song
        QueueListFragment f = (QueueListFragment) getSupportFragmentManager().findFragmentById(R.id.queueListFragment);
        if (f == null)
        {
            f = mMainViewPagerAdapter.getQueueListFragment();
        }
        if (f != null && mPlayerService != null)
        {
            f.updateQueueView();
        }

        startPlayerControlUpdate();
        updatePlayButtonStatus(true);
    }

    @Override
    public void stop()
    {
        if (mPlayerService != null)
        {
            // Stop is forwarded to the service as a pause, then the loop is stopped and the button
            // shown as not playing.
            mPlayerService.pause();
        }
        stopPlayerControlUpdate();
        updatePlayButtonStatus(false);
    }

    @Override
    public void songRemoved()
    {
        // Play on if currently playing something new
        if (mPlayerService != null && mPlayerService.isPlaying())
        {
            play();
        }

        // An empty queue leaves nothing to show, so the seek bar is reset to 0 of 0.
        if (SongQueue.getSongs().size() == 0)
        {
            // Clear seek bar
            MusicControlFragment f = getMusicControlFragment();
            if (f != null)
            {
                f.setProgress(0, 0);
            }
        }
    }
}
