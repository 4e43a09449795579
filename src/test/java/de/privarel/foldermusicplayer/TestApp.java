package de.privarel.foldermusicplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import de.privarel.foldermusicplayer.model.EqualizerSetting;
import de.privarel.foldermusicplayer.model.Playlist;
import de.privarel.foldermusicplayer.model.Song;
import de.privarel.foldermusicplayer.model.SongQueue;
import de.privarel.foldermusicplayer.stubs.Launcher;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The app started by the Launcher on a media library of WAV files, worked as a user would.
 */
class TestApp
{
    final File music;
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final ServiceController<PlayerService> serviceController = Robolectric.buildService(PlayerService.class);
    final PlayerService service;

    TestApp(File music)
    {
        this.music = music;
        controller = Launcher.start(music, serviceController);
        activity = controller.get();
        service = serviceController.get();
    }

    /**
     * music/Jazz/take.wav, music/Rock/Band/B.wav, music/Rock/Band/a.wav, music/Rock/loose.wav and a
     * text file, music/notes.txt; the songs last 3, 2, 2 and 1 seconds.
     */
    static File music(TemporaryFolder folder) throws IOException
    {
        // canonical, as the folder page shows it
        File music = folder.newFolder("music").getCanonicalFile();
        wav(new File(music, "Jazz/take.wav"), 3);
        wav(new File(music, "Rock/Band/B.wav"), 2);
        wav(new File(music, "Rock/Band/a.wav"), 2);
        wav(new File(music, "Rock/loose.wav"), 1);
        new File(music, "notes.txt").createNewFile();
        return music;
    }

    private static void wav(File file, int seconds) throws IOException
    {
        file.getParentFile().mkdirs();
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(new byte[8000 * seconds]), format, 8000 * seconds),
                AudioFileFormat.Type.WAVE, file);
    }

    /** A new start of the app in a new process, after this one is closed */
    TestApp restart()
    {
        if (!activity.isDestroyed())
        {
            controller.pause().stop().destroy();
        }
        serviceController.destroy();
        ReflectionHelpers.setStaticField(SongQueue.class, "singleton", null);
        ReflectionHelpers.setStaticField(EqualizerSetting.class, "singleton", null);
        return new TestApp(music);
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The menu of the action bar, overflow included */
    static Menu menu(Activity activity)
    {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    void page(int page)
    {
        ((ViewPager) activity.findViewById(R.id.mainViewPager)).setCurrentItem(page, false);
        idle();
    }

    /** The row of a list whose tag is the given one */
    static View row(ViewGroup list, Object tag)
    {
        for (int i = 0; i < list.getChildCount(); i++)
        {
            if (tag.equals(list.getChildAt(i).getTag()))
            {
                return list.getChildAt(i);
            }
        }
        fail("no row " + tag);
        return null;
    }

    /** The paths of the queue's songs below the music folder */
    List<String> queue()
    {
        List<String> paths = new ArrayList<>();
        for (Song song : SongQueue.getSongs())
        {
            paths.add(song.getPath().substring(music.getPath().length() + 1));
        }
        return paths;
    }

    List<Playlist> playlists()
    {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainViewPager);
        return ((MainViewPagerAdapter) pager.getAdapter()).getPlaylistFragment().getPlaylistList();
    }

    /** The list of the folder page */
    ViewGroup folderRows()
    {
        return (ViewGroup) activity.findViewById(R.id.folderNavigationListView);
    }

    /** Clicks a button of a row of the folder page */
    void folderButton(String name, int buttonId)
    {
        row(folderRows(), name).findViewById(buttonId).performClick();
        idle();
    }

    /** Clicks a row of the folder page: goes into a folder, or plays a song */
    void open(String name)
    {
        row(folderRows(), name).performClick();
        idle();
    }

    /** Goes down the folder page from "/" to the music folder */
    void openMusicFolder()
    {
        for (String name : music.getPath().substring(1).split("/"))
        {
            open(name);
        }
    }
}
