/*
 * Lists the songs of the static SongQueue, highlights the current one, and lets the user play,
 * remove, drag to reorder, or add a song to a playlist. The adapter keeps no song data of its own:
 * every count, row and click reads SongQueue at that moment. Each edit goes through SongQueue and
 * then keeps the current position on the same song before calling notifyDataSetChanged. Playback
 * and playlist requests are passed to OnQueueListEventHandler.
 */
package de.privarel.foldermusicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.privarel.foldermusicplayer.model.Song;
import de.privarel.foldermusicplayer.model.SongQueue;
import de.privarel.foldermusicplayer.widgets.DragNDropAdapter;
import de.privarel.foldermusicplayer.widgets.DragNDropListView;

import java.util.ArrayList;
import java.util.List;

public class QueueListAdapter extends BaseAdapter implements DragNDropAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private OnQueueListEventHandler eventHandler;
    /**
     * Set by the owner through setDragHandler and handed back to the drag-and-drop list through
     * getDragHandler.
     */
    private int mDragHandler;

    public interface OnQueueListEventHandler {
        public void songRemoved();
        public void play();
        public void stop();
        public void onAddSongsToPlaylist(List<Song> songList, String playlistName);
    }

    public QueueListAdapter(Context c, OnQueueListEventHandler eventHandler) {
        mLayoutInflater = LayoutInflater.from(c);
        this.eventHandler = eventHandler;
        mContext = c;
    }

    @Override
    public int getCount() {
        return SongQueue.getSongs().size();
    }

    @Override
    public Object getItem(int position) {
        return SongQueue.getSongs().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change as songs move or are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout;

        // A fresh row is inflated on every call and convertView is not reused, so a row never
        // carries the highlight from an earlier bind.
        layout = (LinearLayout) mLayoutInflater.inflate(R.layout.queue_list_row, parent, false);

        Song song = SongQueue.getSongs().get(position);

        TextView artistView = (TextView) layout.findViewById(R.id.queueArtistTextView);
        artistView.setText(song.getArtist());
        artistView.setSelected(true);
        TextView songTitleView = (TextView) layout.findViewById(R.id.queueSongTitleTextView);
        songTitleView.setText(song.getTitle());
        songTitleView.setSelected(true);

        ImageView playButton = (ImageView) layout.findViewById(R.id.queuePlayImageButton);
        // Each control stores its row position as a tag and reads it back on click.
        playButton.setTag(position);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the tapped row current, then asks the handler to play.
                SongQueue.setCurrentPosition((Integer)v.getTag());
                eventHandler.play();
            }
        });

        View queueInfoLayout = layout.findViewById(R.id.queueInfoLayout);
        queueInfoLayout.setTag(position);
        queueInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongQueue.setCurrentPosition((Integer)v.getTag());
                eventHandler.play();
            }
        });

        ImageView playlistButton = (ImageView) layout.findViewById(R.id.queuePlayListImageButton);
        playlistButton.setTag(position);
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the one song in a list and passes an empty suggested playlist name. Any
                // exception from the lookup or the handler is swallowed, so a position past the
                // end leaves the tap without effect.
                if (eventHandler != null) {
                    try {
                        List<Song> songList = new ArrayList<Song>();
                        songList.add(SongQueue.getSongs().get((Integer) v.getTag()));
                        eventHandler.onAddSongsToPlaylist(songList, "");
                    } catch (Exception e) {

                    }
                }
            }
        });

        ImageView removeButton = (ImageView) layout.findViewById(R.id.queueRemoveImageButton);
        removeButton.setTag(position);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSong((Integer)v.getTag());
            }
        });

        // Only the current row gets the highlight colour; the other rows keep the layout's
        // background.
        if (position == SongQueue.getCurrentPosition())
            layout.setBackgroundColor(mContext.getResources().getColor(R.color.selectedListItem));

        return layout;
    }

    @Override
    public int getDragHandler() {
        return mDragHandler;
    }

    public void setDragHandler(int handler) {
        mDragHandler = handler;
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
    }

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
        // The song is read before it is removed, then inserted at endPosition in the shortened
        // list.
        final Song song = SongQueue.getSongs().get(startPosition);
        SongQueue.removeSong(startPosition);
        SongQueue.getSongs().add(endPosition, song);

        // The current position stays on the current song: it follows the moved song, or shifts by
        // one when another song moves across it. Setting it also saves the new order.
        int currentPosition = SongQueue.getCurrentPosition();
        // Example with 5 songs A–E and current 2 (C). Dragging 0 to 3 gives B C D A E, so current
        // becomes 1. Dragging 4 to 1 gives A E B C D, so current becomes 3. Dragging 2 to 4 makes
        // 4 current.
        if (startPosition == currentPosition) {
            currentPosition = endPosition;
        } else if (startPosition < currentPosition && endPosition >= currentPosition) {
            currentPosition--;
        } else if (startPosition > currentPosition && endPosition <= currentPosition) {
            currentPosition++;
        }
        SongQueue.setCurrentPosition(currentPosition);

        notifyDataSetChanged();
    }

    /**
     * Keeps the current index on the same song where it can. With 5 songs, current 3, removing
     * index 1 makes current 2. Removing the current song keeps its index, now the next song. If it
     * was last, current becomes the new last, or 0 when the queue empties.
     */
    public void removeSong(int position) {
        // Read before removal because it decides both how to adjust the index and whether the
        // removed song was the current one.
        int oldPosition = SongQueue.getCurrentPosition();

        SongQueue.removeSong(position);
        if (oldPosition>=SongQueue.getSongs().size()) {
            SongQueue.setCurrentPosition(Math.max(SongQueue.getSongs().size()-1, 0));
        } else if (position<oldPosition) {
            SongQueue.setCurrentPosition(oldPosition-1);
        }

        // Refresh display
        if (SongQueue.getSongs().size()<=0) {
            // An emptied queue stops playback instead of reporting a removal.
            eventHandler.stop();
            notifyDataSetChanged();
        } else {
            if (position==oldPosition) {
                // This is only necessary, if the song that was removed was also the current one,
                // and thus the current now is different (if still from the queue)
                eventHandler.songRemoved();
            }
            notifyDataSetChanged();
        }
    }
}
