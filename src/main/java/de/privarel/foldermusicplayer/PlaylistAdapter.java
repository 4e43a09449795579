/*
 * Shows the saved playlists as an expandable list and keeps them on disk, with one group per
 * playlist and its songs as children. The constructor first builds a listener that sorts the list
 * by lowercased name and serializes it to an app-private file. It then calls loadPlaylists, which
 * replaces the list field with what that file holds. Every edit path (drop, rename, add, remove,
 * move, update) changes that one shared list in place, calls the listener, and then calls
 * notifyDataSetChanged so the rows are rebuilt from the new order. Play and queue taps are passed
 * to the OnPlaylistEventHandler given to the constructor.
 */
package de.privarel.foldermusicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.privarel.foldermusicplayer.model.Playlist;
import de.privarel.foldermusicplayer.model.Song;
import de.privarel.foldermusicplayer.widgets.DragNDropExpandableAdapter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter class for the display of playlists as an expandable list
 * Also supports drag'n'drop
 */
public class PlaylistAdapter extends BaseExpandableListAdapter implements DragNDropExpandableAdapter {

    /** Name of the file in which the playlists should be saved */
    private static final String PLAYLISTS_FILE = "playlists.plf";

    /**
     * Inflates the group and child rows; its context also backs the rename dialog.
     */
    private LayoutInflater layoutInflater;
    private PlaylistAdapter.OnPlaylistEventHandler eventHandler;
    /**
     * Set from the constructor argument and then replaced by loadPlaylists; every view, callback
     * and edit below reads this one list.
     */
    private List<Playlist> playlistList;
    /**
     * Sorts and saves the list. Each edit calls it before notifyDataSetChanged, so the refresh
     * already sees the sorted order.
     */
    private PlaylistChangedListener playlistChangedListener;

    /**
     * Simple listener interface to inform interested instances of a change in the playlists
     */
    public interface PlaylistChangedListener {
        void playlistChanged(List<Playlist> playlistList);
    }

    /**
     * Constructor for the adapter. In addition to context and playlistList it also accepts an event handler
     * for play and queue events. The playlists are then loaded from the playlists file.
     *
     * @param c The context
     * @param playlistList the list of playlists to display
     * @param eventHandler event handler
     */
    public PlaylistAdapter(Context c, List<Playlist> playlistList, PlaylistAdapter.OnPlaylistEventHandler eventHandler) {
        layoutInflater = LayoutInflater.from(c);

        this.playlistList = playlistList;

        this.eventHandler = eventHandler;

        // Sort the playlists by name and save them whenever they change
        playlistChangedListener = new PlaylistChangedListener() {
            @Override
            public void playlistChanged(List<Playlist> playlistList) {
                // Sorting works in place on the list the adapter shows, so group positions can
                // change after any edit: renaming "zed" to "alpha" moves it to the front.
                // Lowercasing makes "b" and "B" compare equal.
                Collections.sort(playlistList, new Comparator<Playlist>() {
                    @Override
                    public int compare(Playlist lhs, Playlist rhs) {
                        return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                    }
                });
                try {
                    // MODE_PRIVATE rewrites the file with the whole list each time. writeObject
                    // needs the list, and every Playlist and Song in it, to be serializable;
                    // otherwise it throws an IOException, which is only printed.
                    FileOutputStream out = c.openFileOutput(PLAYLISTS_FILE, Context.MODE_PRIVATE);
                    ObjectOutputStream oOut = new ObjectOutputStream(out);
                    oOut.writeObject(playlistList);
                    out.close();
                    oOut.close();
                } catch (FileNotFoundException e) {
                    // Do nothing
                } catch (IOException e) {
                    e.printStackTrace();
                }
           }
        };

        // Runs last, after the listener exists, and overwrites the list field set above.
        loadPlaylists(c);
    }

    /**
     * Starts with an empty ArrayList and keeps it if the file is missing, can't be read, or names
     * an unknown class, so a first run shows no playlists. The cast is unchecked because the file
     * is expected to hold the List the listener wrote. That list comes back in the order it was
     * saved, which the listener had already sorted.
     */
    @SuppressWarnings("unchecked")
    private void loadPlaylists(Context c) {
        List<Playlist> playlistList = new ArrayList<Playlist>();

        FileInputStream in = null;
        ObjectInputStream oIn = null;
        try {
            in = c.openFileInput(PLAYLISTS_FILE);
            oIn = new ObjectInputStream(in);
            playlistList = (List<Playlist>)oIn.readObject();
        } catch (FileNotFoundException e) {
            // Do nothing here
        } catch (IOException e) {
            // Do nothing here
        } catch (ClassNotFoundException e) {
            // Do nothing here
        } finally {
            // Each stream is closed on its own and only if it was opened, since the failure may
            // have come before either stream existed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oIn != null) {
                try {
                    oIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        this.playlistList = playlistList;
    }

    /**
     * Retrieve the list of playlists
     * @return the list of playlists
     */
    public List<Playlist> getPlaylistList() {
        return playlistList;
    }

    /**
     * from and to are {group, child} pairs. The song is taken out of its old list before it is
     * inserted, so within one playlist the target index counts positions after removal: in a
     * four-song list, dropping song 0 at index 2 leaves it third.
     */
    @Override
    public void onDrop(int[] from, int[] to) {
        // Drops are ignored when the target has a negative index or a target group that is not
        // one of the playlists.
        if(to[0] >= playlistList.size() || to[0]<0 || to[1]<0) return;

        // The from indices are used as given; only the target was checked above.
        Song song = playlistList.get(from[0]).getSongList().remove(from[1]);
        playlistList.get(to[0]).getSongList().add(to[1], song);

        playlistChangedListener.playlistChanged(playlistList);

        notifyDataSetChanged();
    }

    @Override
    public void onPick(int[] position) {
        // Nothing to do on pick
    }

    @Override
    public int getGroupCount() {
        return playlistList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return playlistList.get(groupPosition).getSongList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the playlist's song list, not the Playlist object.
        return playlistList.get(groupPosition).getSongList();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return playlistList.get(groupPosition).getSongList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Adds the position to the name hash so that two playlists with the same name still get
        // different ids. The sum is computed as an int and then widened to long. For example, "a"
        // (hash 97) at position 2 gives 97 + 20000 = 20097.
        return playlistList.get(groupPosition).getName().hashCode()+(groupPosition*10000);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions, so they are unique within a group but not across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row gets
        // fresh listeners bound to this groupPosition.
        LinearLayout groupView = (LinearLayout) layoutInflater.inflate(R.layout.playlist_group, null);
        // Captured at bind time: the rename dialog edits this object even if a later sort moves it
        // to another position.
        final Playlist playlist = playlistList.get(groupPosition);

        final TextView nameView = (TextView) groupView.findViewById(R.id.playlistNameTextView);
        nameView.setText(playlist.getName());
        // Selecting the text view lets a marquee ellipsize, if the layout sets one, scroll long
        // names.
        nameView.setSelected(true);

        // Display dialog to rename the playlist on long-press
        nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(layoutInflater.getContext());
                final EditText playlistNameTextView = new EditText(layoutInflater.getContext());
                playlistNameTextView.setText(playlist.getName());
                builder.setMessage(R.string.playlist_change_name_dialog_heading)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // After the new name is set, the listener re-sorts and saves, so
                                // the group may move. The text view is also set directly so this
                                // row shows the new name at once.
                                playlist.setName(playlistNameTextView.getText().toString());
                                playlistChangedListener.playlistChanged(playlistList);
                                PlaylistAdapter.this.notifyDataSetChanged();
                                nameView.setText(playlistNameTextView.getText().toString());
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.setView(playlistNameTextView);
                builder.create().show();

                return true;
            }
        });

        ImageView playButton = (ImageView) groupView.findViewById(R.id.playlistPlayImageButton);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                eventHandler.playlistPlayButtonClick(playlistList.get(groupPosition));
            }
        });
        // The row's buttons are made non-focusable so the group row itself still takes taps to
        // expand and collapse.
        playButton.setFocusable(false);

        // A tap on the name plays the playlist, and a long-press renames it.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHandler.playlistPlayButtonClick(playlistList.get(groupPosition));
            }
        });

        ImageView queueButton = (ImageView) groupView.findViewById(R.id.playlistQueueImageButton);
        // The group position is stored as a tag and read back on click. It is the position at bind
        // time, which notifyDataSetChanged refreshes after each edit.
        queueButton.setTag(groupPosition);
        queueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHandler.playlistQueueButtonClick(playlistList.get((Integer)v.getTag()));
            }
        });
        // Not focusable, for the same reason as the play button.
        queueButton.setFocusable(false);

        ImageView removeButton = (ImageView) groupView.findViewById(R.id.playlistRemoveImageButton);
        removeButton.setTag(groupPosition);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePlaylist((Integer)v.getTag());
            }
        });
        removeButton.setFocusable(false);

        return groupView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        LinearLayout childView = (LinearLayout) layoutInflater.inflate(R.layout.playlist_item, null);
        Song song = playlistList.get(groupPosition).getSongList().get(childPosition);

        TextView artistView = (TextView) childView.findViewById(R.id.playlistItemArtistTextView);
        artistView.setText(song.getArtist());
        artistView.setSelected(true);
        TextView titleView = (TextView) childView.findViewById(R.id.playlistItemSongTitleTextView);
        titleView.setText(song.getTitle());
        titleView.setSelected(true);

        ImageView playButton = (ImageView) childView.findViewById(R.id.playlistItemPlayImageButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured positions are looked up again at click time, so this plays whatever
                // song sits at that index then.
                eventHandler.playlistSongPlayButtonClick(playlistList.get(groupPosition).getSongList().get(childPosition));
            }
        });

        View playlistInfoLayout = childView.findViewById(R.id.playlistInfoLayout);
        playlistInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHandler.playlistSongPlayButtonClick(playlistList.get(groupPosition).getSongList().get(childPosition));
            }
        });

        ImageView queueButton = (ImageView) childView.findViewById(R.id.playlistItemQueueImageButton);
        queueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHandler.playlistSongQueueButtonClick(playlistList.get(groupPosition).getSongList().get(childPosition));
            }
        });
        ImageView removeButton = (ImageView) childView.findViewById(R.id.playlistItemRemoveImageButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by playlist object and child index, then saves and refreshes through
                // removeSong.
                removeSong(playlistList.get(groupPosition), childPosition);
            }
        });

        return childView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children can't be selected; taps reach a song only through the click listeners in
        // getChildView.
        return false;
    }

    /**
     * Add a new playlist to the adapter and notify associated classes
     * @param playlist Playlist to be added
     */
    public void addPlaylist(Playlist playlist) {
        // The playlist is appended at the end; the listener's sort then moves it into its place by
        // name.
        playlistList.add(playlist);
        playlistChangedListener.playlistChanged(playlistList);
        notifyDataSetChanged();
    }

    /**
     * Remove the playlist at the given position
     * @param position The playlist position
     */
    private void removePlaylist(int position) {
        // Group positions shift after removal; the refresh rebinds the tags of the remaining rows.
        playlistList.remove(position);
        playlistChangedListener.playlistChanged(playlistList);
        notifyDataSetChanged();
    }

    private void removeSong(Playlist playlist, int songPosition) {
        playlist.getSongList().remove(songPosition);
        playlistChangedListener.playlistChanged(playlistList);
        notifyDataSetChanged();
    }

    /**
     * Save the playlists after a playlist was changed and refresh the display
     * @param playlist The playlist that was changed
     */
    public void updatePlaylist(Playlist playlist) {
        // The argument is not read. The playlist was already changed in place, so saving the whole
        // list covers it.
        playlistChangedListener.playlistChanged(playlistList);
        notifyDataSetChanged();
    }

    /**
     * Interface for communicating with whatever contains this adapter
     */
    public interface OnPlaylistEventHandler {

        void playlistPlayButtonClick(Playlist playlist);

        void playlistQueueButtonClick(Playlist playlist);

        void playlistSongPlayButtonClick(Song song);

        void playlistSongQueueButtonClick(Song song);
    }

    /**
     * Moves a song one step toward the end and wraps the last song to the front. The modulus uses
     * the size after removal plus one, which is the original size. With 4 songs, index 1 goes to
     * 2, and index 3 gives (3+1)%4 = 0.
     */
    public void moveSongDown(Playlist playlist, int oldPosition) {
        Song song = playlist.getSongList().remove(oldPosition);
        int newPosition = (oldPosition+1)%(playlist.getSongList().size()+1);
        playlist.getSongList().add(newPosition, song);
        playlistChangedListener.playlistChanged(playlistList);
        notifyDataSetChanged();
    }

    public void moveSongUp(Playlist playlist, int oldPosition) {
        Song song = playlist.getSongList().remove(oldPosition);
        // Moving up from index 0 wraps to the end: after removal the list holds one song fewer,
        // and inserting at that size appends. With 4 songs, index 0 goes to 3.
        int newPosition = (oldPosition-1)<0?playlist.getSongList().size():(oldPosition-1);
        playlist.getSongList().add(newPosition, song);
        playlistChangedListener.playlistChanged(playlistList);
        notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);

    }
}
