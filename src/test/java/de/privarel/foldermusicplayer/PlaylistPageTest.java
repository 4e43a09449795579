/*
 * Drives the playlist page through the UI in Robolectric: each test starts from two playlists made
 * with the folder page's add dialog, then clicks, long-presses or drags rows of the expandable
 * list and checks the playlists and the song queue. names() reduces each playlist to its name plus
 * its song count, so a single list of strings checks order, names and sizes at once. Moves are
 * tested both as touch gestures on the list and as direct calls to the adapter's onDrop.
 */
package de.privarel.foldermusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import de.privarel.foldermusicplayer.model.Playlist;
import de.privarel.foldermusicplayer.model.SongQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 800dp-high screen gives the list room to lay out all five rows the tests read with
 * getChildAt, which only returns rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PlaylistPageTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestApp app;
    private ExpandableListView list;

    /** Playlists "Rock" (a, B, loose) and "jazz" (take), made on the folder page */
    @Before
    public void start() throws Exception
    {
        // A new app on the WAV library of TestApp.music, walked down from the root to the music
        // folder so its Jazz and Rock rows are on screen.
        app = new TestApp(TestApp.music(folder));
        app.openMusicFolder();
        newPlaylist("Rock", "Rock");
        // The Jazz playlist gets a lower-case name so the sort check below can show that case is
        // ignored.
        newPlaylist("Jazz", "jazz");
        // Page 2 is the Playlists tab.
        app.page(2);
        list = (ExpandableListView) app.activity.findViewById(R.id.playlistListView);
    }

    /**
     * Opens the add-to-playlist dialog from a folder row, types a new name and adds it; the
     * playlist gets the songs under that folder, including subfolders, so Rock yields a, B and
     * loose.
     */
    private void newPlaylist(String row, String name)
    {
        app.folderButton(row, R.id.navigationPlayListImageButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlistAddDialogNewEditText)).setText(name);
        dialog.findViewById(R.id.playlistAddDialogAddButton).performClick();
        TestApp.idle();
    }

    /**
     * Rows count from the first laid-out row; running the main looper afterwards lets queued UI
     * work finish before the assertions.
     */
    private void click(int row, int viewId)
    {
        list.getChildAt(row).findViewById(viewId).performClick();
        TestApp.idle();
    }

    /**
     * Each playlist as its name followed by its song count, e.g. Rock with a, B and loose gives
     * Rock3.
     */
    private List<String> names()
    {
        List<String> names = new ArrayList<>();
        for (Playlist playlist : app.playlists())
        {
            names.add(playlist.getName() + playlist.getSongList().size());
        }
        return names;
    }

    /**
     * Sends one touch of the given action at the centre of a row; getLeft and getTop are already
     * in the list's coordinates because the row is its direct child.
     */
    private void touch(int action, int row)
    {
        View view = list.getChildAt(row);
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2, 0));
    }

    @Test
    public void playlistsPlayQueueRenameAndRemove()
    {
        // sorted by name whatever the case
        assertEquals("jazz", ((TextView) list.getChildAt(0).findViewById(R.id.playlistNameTextView)).getText().toString());
        // jazz comes before Rock although 'R' sorts before 'j' in plain character order.
        assertEquals(Arrays.asList("jazz1", "Rock3"), names());

        // Playing the Rock playlist replaces the queue with its songs in playlist order, a before
        // B, and starts playback.
        click(1, R.id.playlistPlayImageButton);
        assertEquals(Arrays.asList("Rock/Band/a.wav", "Rock/Band/B.wav", "Rock/loose.wav"), app.queue());
        assertTrue(app.service.isPlaying());
        // Queuing jazz appends take after the three Rock songs, at index 3.
        click(0, R.id.playlistQueueImageButton);
        assertEquals("Jazz/take.wav", app.queue().get(3));
        // the queue is a copy of the playlist
        SongQueue.removeAllSongs();
        assertEquals(Arrays.asList("jazz1", "Rock3"), names());

        // A long press on a playlist's name opens a rename dialog whose view is the EditText;
        // after renaming, Blues sorts ahead of jazz.
        list.getChildAt(1).findViewById(R.id.playlistNameTextView).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Blues");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(Arrays.asList("Blues3", "jazz1"), names());

        // After the rename row 1 is jazz, so this removes jazz and leaves the renamed playlist.
        click(1, R.id.playlistRemoveImageButton);
        assertEquals(Arrays.asList("Blues3"), names());
    }

    @Test
    public void songsOfAnExpandedPlaylistPlayQueueRemoveAndMove()
    {
        // Clicking group row 1 expands Rock, so its three songs follow it as rows 2 to 4.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        TestApp.idle();
        // rows: jazz, Rock, a, B, loose
        assertEquals("B", ((TextView) list.getChildAt(3).findViewById(R.id.playlistItemSongTitleTextView)).getText().toString());
        // Playing a single song replaces the queue with only that song.
        click(3, R.id.playlistItemPlayImageButton);
        assertEquals(Arrays.asList("Rock/Band/B.wav"), app.queue());
        assertTrue(app.service.isPlaying());
        click(4, R.id.playlistItemQueueImageButton);
        assertEquals(Arrays.asList("Rock/Band/B.wav", "Rock/loose.wav"), app.queue());
        // Removing a from the playlist leaves the queue as it was, as the last check of this test
        // shows.
        click(2, R.id.playlistItemRemoveImageButton);
        assertEquals(Arrays.asList("jazz1", "Rock2"), names());

        // a long press picks loose up, and it lands on B's place
        list.expandGroup(0);
        TestApp.idle();
        // rows: jazz, take, Rock, B, loose
        touch(MotionEvent.ACTION_DOWN, 4);
        TestApp.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        // The finger passes over Rock and is lifted over take, so loose moves into jazz at index 0
        // and Rock keeps only B; the queue is unchanged by the move.
        touch(MotionEvent.ACTION_MOVE, 2);
        touch(MotionEvent.ACTION_UP, 1);
        TestApp.idle();
        assertEquals(Arrays.asList("jazz2", "Rock1"), names());
        assertEquals("loose", app.playlists().get(0).getSongList().get(0).getTitle());
        assertEquals(Arrays.asList("Rock/Band/B.wav", "Rock/loose.wav"), app.queue());
    }

    @Test
    public void aDropOutsideThePlaylistsIsIgnored()
    {
        // onDrop takes {group, child} for source and target; the groups are 0 for jazz and 1 for
        // Rock.
        PlaylistAdapter adapter = (PlaylistAdapter) list.getExpandableListAdapter();
        // Group 2 does not exist and -1 is out of range for a group or a child, so none of these
        // three drops changes anything.
        adapter.onDrop(new int[] {1, 0}, new int[] {2, 0});
        adapter.onDrop(new int[] {1, 0}, new int[] {-1, 0});
        adapter.onDrop(new int[] {1, 0}, new int[] {0, -1});
        assertEquals(Arrays.asList("jazz1", "Rock3"), names());

        // Within Rock, a moves from index 0 to 2, giving B, loose, a.
        adapter.onDrop(new int[] {1, 0}, new int[] {1, 2});
        assertEquals("a", app.playlists().get(1).getSongList().get(2).getTitle());
        // From Rock index 2 into jazz index 1, so a follows take and each playlist ends with two
        // songs.
        adapter.onDrop(new int[] {1, 2}, new int[] {0, 1});
        assertEquals(Arrays.asList("jazz2", "Rock2"), names());
    }
}
