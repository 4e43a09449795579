/*
 * Tests the main screen's folder page on the music tree that TestApp.music builds in a temporary
 * folder; the assertions show Jazz/take.wav, Rock/loose.wav and Rock/Band with a.wav and B.wav. A
 * fresh TestApp is made before each test, and the helpers read the page's rows by their view tags
 * and the current path from its text view. The tests cover browsing and the ways up, the play and
 * queue buttons, and the add-to-playlist dialog.
 */
package de.privarel.foldermusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.privarel.foldermusicplayer.model.Playlist;
import de.privarel.foldermusicplayer.model.SongQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FolderPageTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestApp app;

    @Before
    public void start() throws Exception
    {
        app = new TestApp(TestApp.music(folder));
    }

    private View row(String name)
    {
        return TestApp.row(app.folderRows(), name);
    }

    private Set<Object> rows()
    {
        // Tags go into a set, so the assertions compare the row names without their order.
        Set<Object> names = new HashSet<>();
        for (int i = 0; i < app.folderRows().getChildCount(); i++)
        {
            names.add(app.folderRows().getChildAt(i).getTag());
        }
        return names;
    }

    private String path()
    {
        return ((TextView) app.activity.findViewById(R.id.folderNavigationCurrentPathTextView)).getText().toString();
    }

    @Test
    public void browsesOnlyFoldersThatHoldMusic()
    {
        // "/" has no "..", and going up there stays there
        assertEquals("/", path());
        assertEquals(new HashSet<Object>(Arrays.asList("tmp")), rows());
        app.activity.onBackPressed();
        assertEquals("/", path());

        app.openMusicFolder();
        String music = app.music.getPath() + "/";
        assertEquals(music, path());
        // Paths end in "/", and each folder below the root lists a ".." row first among its names.
        assertEquals(new HashSet<Object>(Arrays.asList("..", "Jazz", "Rock")), rows());
        app.open("Rock");
        assertEquals(music + "Rock/", path());
        assertEquals(new HashSet<Object>(Arrays.asList("..", "Band", "loose.wav")), rows());
        // The row of loose.wav reads "<unknown> - loose", artist before title.
        assertEquals("<unknown> - loose", ((TextView) row("loose.wav").findViewById(R.id.navigationSongTitleAndArtistTextView)).getText().toString());

        // Four ways up are checked, each from Rock back to the music folder: the ".." row, the
        // back key, the navigation-up menu item and the action bar's home button; the last three
        // are followed by TestApp.idle before the path is read.
        app.open("..");
        assertEquals(music, path());
        app.open("Rock");
        app.activity.onBackPressed();
        TestApp.idle();
        assertEquals(music, path());
        app.open("Rock");
        TestApp.menu(app.activity).performIdentifierAction(R.id.menu_item_navigation_up, 0);
        TestApp.idle();
        assertEquals(music, path());
        app.open("Rock");
        shadowOf(app.activity).clickMenuItem(android.R.id.home);
        TestApp.idle();
        assertEquals(music, path());
    }

    @Test
    public void playButtonReplacesTheQueueAndPlaysTheFirstSong()
    {
        app.openMusicFolder();
        // Jazz is queued first so that the play button's replacing of the queue shows: take.wav
        // must be gone afterwards.
        app.folderButton("Jazz", R.id.navigationQueueImageButton);
        app.folderButton("Rock", R.id.navigationPlayImageButton);

        // depth first, in name order whatever the case
        assertEquals(Arrays.asList("Rock/Band/a.wav", "Rock/Band/B.wav", "Rock/loose.wav"), app.queue());
        // Playback starts at queue index 0, the first song, right away.
        assertEquals(0, SongQueue.getCurrentPosition());
        assertTrue(app.service.isPlaying());

        // a click on a song's row plays that song alone
        app.open("Rock");
        app.open("loose.wav");
        // The three Rock songs queued above are gone.
        assertEquals(Arrays.asList("Rock/loose.wav"), app.queue());
        assertTrue(app.service.isPlaying());
    }

    @Test
    public void queueButtonAppendsTheSongs()
    {
        app.openMusicFolder();
        app.folderButton("Jazz", R.id.navigationPlayImageButton);
        app.folderButton("Rock", R.id.navigationQueueImageButton);

        // Jazz was played first, then Rock's three songs were appended behind it in the same
        // depth-first order.
        assertEquals(Arrays.asList("Jazz/take.wav", "Rock/Band/a.wav", "Rock/Band/B.wav", "Rock/loose.wav"), app.queue());
        assertEquals("Added to the queue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistButtonAddsToANewOrAnExistingPlaylist()
    {
        app.openMusicFolder();
        app.open("Rock");
        app.folderButton("loose.wav", R.id.navigationPlayListImageButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The new-playlist field is prefilled with the song's title, and the text for existing
        // playlists is hidden, as no playlist exists yet.
        assertEquals("loose", ((EditText) dialog.findViewById(R.id.playlistAddDialogNewEditText)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.playlistAddDalogExistingTextView).getVisibility());
        dialog.findViewById(R.id.playlistAddDialogAddButton).performClick();
        TestApp.idle();
        // The add button closes the dialog and stores a playlist named "loose".
        assertFalse(dialog.isShowing());
        assertEquals("Added to the playlist", ShadowToast.getTextOfLatestToast());

        app.open("Band");
        app.folderButton("B.wav", R.id.navigationPlayListImageButton);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("B", ((EditText) dialog.findViewById(R.id.playlistAddDialogNewEditText)).getText().toString());
        // Item 0 of the dialog's list is the existing "loose" playlist, so B is appended to it:
        // one playlist with loose and B.
        shadowOf((ListView) dialog.findViewById(R.id.playlistAddDialogListView)).performItemClick(0);
        TestApp.idle();

        List<Playlist> playlists = app.playlists();
        assertEquals(1, playlists.size());
        assertEquals("loose", playlists.get(0).getName());
        assertEquals(2, playlists.get(0).getSongList().size());
        assertEquals("B", playlists.get(0).getSongList().get(1).getTitle());
    }

    @Test
    public void thePlaylistDialogClosesWhenTheScreenIsRecreated()
    {
        app.openMusicFolder();
        app.folderButton("Rock", R.id.navigationPlayListImageButton);
        app.controller.recreate();
        TestApp.idle();
        // The dialog fragment is looked up by its tag on the recreated activity and must be gone.
        assertEquals(null, app.controller.get().getSupportFragmentManager().findFragmentByTag("playlistAddDialog"));
    }
}
