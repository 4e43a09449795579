package de.privarel.foldermusicplayer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.privarel.foldermusicplayer.model.Playlist;
import de.privarel.foldermusicplayer.model.Song;
import de.privarel.foldermusicplayer.widgets.DragNDropExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the saved playlists as an expandable drag-and-drop list and passes play and queue events
 * on to the host activity.
 */
public class PlaylistFragment extends Fragment
{
	private OnPlaylistActionListener mListener;
	private PlaylistAdapter mPlaylistAdapter;

	public PlaylistFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_playlist, container, false);
		DragNDropExpandableListView playlistListView = (DragNDropExpandableListView) view
				.findViewById(R.id.playlistListView);

		// The songs are handed on as copies: the queue keeps the list it gets, and must not share
		// it with a playlist.
		mPlaylistAdapter = new PlaylistAdapter(getActivity(), new ArrayList<Playlist>(),
				new PlaylistAdapter.OnPlaylistEventHandler()
				{
					@Override
					public void playlistPlayButtonClick(Playlist playlist)
					{
						mListener.onPlaySongs(new ArrayList<>(playlist.getSongList()));
					}

					@Override
					public void playlistQueueButtonClick(Playlist playlist)
					{
						mListener.onQueueSongs(new ArrayList<>(playlist.getSongList()));
					}

					@Override
					public void playlistSongPlayButtonClick(Song song)
					{
						mListener.onPlaySongs(new ArrayList<>(Collections.singletonList(song)));
					}

					@Override
					public void playlistSongQueueButtonClick(Song song)
					{
						mListener.onQueueSongs(new ArrayList<>(Collections.singletonList(song)));
					}
				});
		playlistListView.setDragNDropAdapter(mPlaylistAdapter);

		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (OnPlaylistActionListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnPlaylistActionListener");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity and potentially other fragments contained in that activity.
	 */
	public interface OnPlaylistActionListener
	{
		public void onPlaySongs(List<Song> songList);

		public void onQueueSongs(List<Song> songList);
	}

	public List<Playlist> getPlaylistList()
	{
		return mPlaylistAdapter.getPlaylistList();
	}

	public void addPlaylist(Playlist playlist)
	{
		mPlaylistAdapter.addPlaylist(playlist);
	}

	public void updatePlaylist(Playlist playlist)
	{
		mPlaylistAdapter.updatePlaylist(playlist);
	}
}
