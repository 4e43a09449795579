/*
 * Checks the queue page through clicks, menu actions and drag gestures in Robolectric. Each test
 * starts with a four-song queue, take playing and a, B and loose queued after it, and reads
 * results back as paths below the music folder. highlighted() tells which row shows the current
 * song by its background colour, and touch() aims a gesture at the centre of any view, including
 * the move handle inside a row. Two tests call the adapter's removeSong and onItemDrop directly to
 * cover positions before, at and after the current song.
 */
package de.privarel.foldermusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import de.privarel.foldermusicplayer.model.Song;
import de.privarel.foldermusicplayer.model.SongQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QueuePageTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestApp app;
    private ListView list;

    /** Queue take, a, B, loose, playing take, on the queue page */
    @Before
    public void start() throws Exception
    {
        app = new TestApp(TestApp.music(folder));
        app.openMusicFolder();
        // Playing Jazz makes take the current song; queuing Rock then appends a, B and loose after
        // it.
        app.folderButton("Jazz", R.id.navigationPlayImageButton);
        app.folderButton("Rock", R.id.navigationQueueImageButton);
        // Page 0 is the Queue tab.
        app.page(0);
        list = (ListView) app.activity.findViewById(R.id.queueListView);
    }

    private void click(int row, int viewId)
    {
        list.getChildAt(row).findViewById(viewId).performClick();
        TestApp.idle();
    }

    /**
     * A row counts as highlighted only when its background is a plain colour equal to the
     * selectedListItem resource colour.
     */
    private boolean highlighted(int row)
    {
        return list.getChildAt(row).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) list.getChildAt(row).getBackground()).getColor() == app.activity.getResources().getColor(R.color.selectedListItem);
    }

    /**
     * Converts the view's own bounds into the list's coordinates, so the touch lands on the centre
     * of a nested view such as the move handle, not just of a whole row.
     */
    private void touch(int action, View view)
    {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(view, rect);
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rect.centerX(), rect.centerY(), 0));
    }

    @Test
    public void queuePageHighlightsPlaysRemovesAndAddsToPlaylists()
    {
        // take, the song being played, is the highlighted row.
        assertTrue(highlighted(0));
        assertFalse(highlighted(1));
        // Clicking a row's info area plays that row's song and moves the highlight with it.
        click(2, R.id.queueInfoLayout);
        assertEquals(2, SongQueue.getCurrentPosition());
        assertTrue(app.service.isPlaying());
        assertTrue(highlighted(2));

        // Removing take, which is before the current song B, shifts B up to row 1 and its
        // highlight follows.
        click(0, R.id.queueRemoveImageButton);
        assertEquals(Arrays.asList("Rock/Band/a.wav", "Rock/Band/B.wav", "Rock/loose.wav"), app.queue());
        assertTrue(highlighted(1));

        // The row's playlist button opens the add dialog with an empty name field; the new
        // playlist Mine gets that row's song, a.
        click(0, R.id.queuePlayListImageButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.playlistAddDialogNewEditText);
        assertEquals("", name.getText().toString());
        name.setText("Mine");
        dialog.findViewById(R.id.playlistAddDialogAddButton).performClick();
        // The menu action adds the whole queue; adding with the name left empty makes a playlist
        // named "", which sorts ahead of Mine and holds all three queued songs.
        TestApp.menu(app.activity).performIdentifierAction(R.id.menu_item_queue_add_to_playlist, 0);
        TestApp.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.playlistAddDialogAddButton).performClick();
        TestApp.idle();
        assertEquals("", app.playlists().get(0).getName());
        assertEquals(3, app.playlists().get(0).getSongList().size());
        assertEquals("Mine", app.playlists().get(1).getName());
        assertEquals("a", app.playlists().get(1).getSongList().get(0).getTitle());

        // Clearing empties the list and stops playback but leaves playlists made from the queue as
        // they were.
        TestApp.menu(app.activity).performIdentifierAction(R.id.menu_item_queue_clear, 0);
        TestApp.idle();
        assertEquals(0, list.getChildCount());
        assertFalse(app.service.isPlaying());
        assertEquals(3, app.playlists().get(0).getSongList().size());
    }

    @Test
    public void dragByTheHandleMovesARowAndIsSaved()
    {
        // Grabs B by its handle in row 2, passes over row 1 and lets go over row 0, so B moves to
        // the top.
        touch(MotionEvent.ACTION_DOWN, list.getChildAt(2).findViewById(R.id.queueMoveSongImageView));
        touch(MotionEvent.ACTION_MOVE, list.getChildAt(1));
        touch(MotionEvent.ACTION_UP, list.getChildAt(0));
        TestApp.idle();

        assertEquals(Arrays.asList("Rock/Band/B.wav", "Jazz/take.wav", "Rock/Band/a.wav", "Rock/loose.wav"), app.queue());
        // take stays current, now at index 1, and both the new order and that position survive a
        // restart.
        assertTrue(highlighted(1));
        assertEquals(app.queue(), app.restart().queue());
        assertEquals(1, SongQueue.getCurrentPosition());
    }

    @Test
    public void aTouchBesideTheHandleMovesNothing()
    {
        // The same gesture started from the info area, outside the handle, starts no drag.
        touch(MotionEvent.ACTION_DOWN, list.getChildAt(2).findViewById(R.id.queueInfoLayout));
        touch(MotionEvent.ACTION_UP, list.getChildAt(0));
        TestApp.idle();
        assertEquals(Arrays.asList("Jazz/take.wav", "Rock/Band/a.wav", "Rock/Band/B.wav", "Rock/loose.wav"), app.queue());
    }

    @Test
    public void removingASongKeepsTheCurrentOneWherePossible()
    {
        // Queue take, a, B, loose with B at position 2 current.
        QueueListAdapter adapter = (QueueListAdapter) list.getAdapter();
        SongQueue.setCurrentPosition(2);
        Song current = SongQueue.getCurrentSong();
        // Removing take before B, then loose after it (index 2 once take is gone), keeps B
        // current.
        adapter.removeSong(0);
        assertSame(current, SongQueue.getCurrentSong());
        adapter.removeSong(2);
        assertSame(current, SongQueue.getCurrentSong());

        // removing the current song plays the one after it, or the new last one
        adapter.removeSong(1);
        TestApp.idle();
        assertEquals(Arrays.asList("Rock/Band/a.wav"), app.queue());
        assertEquals(0, SongQueue.getCurrentPosition());
        assertTrue(app.service.isPlaying());

        // Emptying the queue leaves position 0 and stops playback.
        adapter.removeSong(0);
        assertEquals(0, SongQueue.getCurrentPosition());
        assertFalse(app.service.isPlaying());
    }

    @Test
    public void songsQueuedAfterEveryRowIsRemovedPlayAndPause()
    {
        // Removes all four songs, always from row 0.
        for (int i = 0; i < 4; i++)
        {
            click(0, R.id.queueRemoveImageButton);
        }
        // Back on the folder page Rock is queued into the empty queue; the first press starts
        // playback and the second pauses it.
        app.page(1);
        app.folderButton("Rock", R.id.navigationQueueImageButton);
        app.activity.findViewById(R.id.controlPlayImageButton).performClick();
        app.activity.findViewById(R.id.controlPlayImageButton).performClick();
        TestApp.idle();
        assertFalse(app.service.isPlaying());

        // After a restart the queue is read back and the play button starts from a, the first Rock
        // song.
        TestApp next = app.restart();
        next.activity.findViewById(R.id.controlPlayImageButton).performClick();
        TestApp.idle();
        assertTrue(next.service.isPlaying());
        assertEquals("a", SongQueue.getCurrentSong().getTitle());
    }

    @Test
    public void droppingARowKeepsTheCurrentSong()
    {
        QueueListAdapter adapter = (QueueListAdapter) list.getAdapter();
        // a at position 1 is current; the moves below carry it away and back, move other songs
        // across it from either side and after it, and drop a row on itself.
        SongQueue.setCurrentPosition(1);
        Song current = SongQueue.getCurrentSong();
        // Traced: take to the end gives a, B, loose, take and back gives take, a, B, loose; a goes
        // to the end and back the same way; B to the end gives the order asserted below; {0, 0}
        // moves nothing.
        int[][] moves = {{0, 3}, {3, 0}, {1, 3}, {3, 1}, {2, 3}, {0, 0}};
        for (int[] move : moves)
        {
            // Called with no list or row view, just the from and to positions.
            adapter.onItemDrop(null, null, move[0], move[1], 0);
            assertSame(current, SongQueue.getCurrentSong());
        }
        assertEquals(Arrays.asList("Jazz/take.wav", "Rock/Band/a.wav", "Rock/loose.wav", "Rock/Band/B.wav"), app.queue());
    }
}
