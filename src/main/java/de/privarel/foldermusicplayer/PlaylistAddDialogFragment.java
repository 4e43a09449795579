/*
 * Lets the user pick an existing playlist, or type a name for a new one, and reports the choice
 * through PlaylistAddDialogListener. The caller must call setPlaylistList and setListener before
 * the dialog is shown, because these fields live only on this instance and onCreate closes the
 * dialog when the list is missing. Both choices call the listener and then dismiss; cancel only
 * closes the dialog.
 */
package de.privarel.foldermusicplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.privarel.foldermusicplayer.model.Playlist;

import java.util.List;

/**
 * Dialog to select a playlist to add a song to, with alternative creation input
 */
public class PlaylistAddDialogFragment extends DialogFragment{

    public interface PlaylistAddDialogListener {

        void onNewPlaylist(String name);

        void onPlaylistSelected(Playlist playlist);
    }

    /**
     * Holds the caller's list by reference; the list view, the item lookup and the empty check all
     * read it directly.
     */
    private List<Playlist> playlistList;
    private PlaylistAddDialogListener listener;
    private String suggestedPlaylistName;

    public void setPlaylistList(List<Playlist> playlistList) {
        this.playlistList = playlistList;
    }

    public void setListener(PlaylistAddDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; when it is set, it fills the new-name field before the dialog appears.
     */
    public void setSuggestedPlaylistName(String suggestedPlaylistName) { this.suggestedPlaylistName = suggestedPlaylistName; }

    /**
     * Recreated by the system, the dialog has lost its list and listener with the old activity,
     * so it closes instead of showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (playlistList == null) {
            // With showsDialog turned off, the fragment doesn't build its dialog, so
            // onCreateDialog never reads the null list.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Add heading
        builder.setMessage(R.string.playlist_add_dialog_heading)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });
        View view = getActivity().getLayoutInflater().inflate(R.layout.playlist_add_dialog, null);
        // Add playlists
        ArrayAdapter<Playlist> adapter = new ArrayAdapter<Playlist>(getActivity(), android.R.layout.simple_list_item_1, playlistList);
        ListView listView = (ListView) view.findViewById(R.id.playlistAddDialogListView);
        if(listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row positions match list indices, because the adapter shows the same list in
                    // the same order.
                    listener.onPlaylistSelected(playlistList.get(position));
                    PlaylistAddDialogFragment.this.dismiss();
                }
            });
        }

        final EditText playlistNameTextView = (EditText) view.findViewById(R.id.playlistAddDialogNewEditText);

        if (suggestedPlaylistName != null) playlistNameTextView.setText(suggestedPlaylistName);

        // Add new playlist create option
        Button addButton = (Button) view.findViewById(R.id.playlistAddDialogAddButton);
        if(addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty field still reaches onNewPlaylist, as an empty string; the dialog
                    // closes either way.
                    if (playlistNameTextView.getText() != null) {
                        listener.onNewPlaylist(playlistNameTextView.getText().toString());
                    }
                    PlaylistAddDialogFragment.this.dismiss();
                }
            });

        }

        // Adjust visibility of the "existing" heading
        TextView existingTextView = (TextView) view.findViewById(R.id.playlistAddDalogExistingTextView);
        // The "existing" heading is hidden when there is no playlist to pick.
        if(playlistList.size()<=0) {
            existingTextView.setVisibility(View.GONE);
        } else {
            existingTextView.setVisibility(View.VISIBLE);
        }

        builder.setView(view);

        return builder.create();
    }

}
