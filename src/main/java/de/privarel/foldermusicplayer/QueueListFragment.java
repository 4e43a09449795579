/*
 * Shows the shared song queue in a drag-and-drop list and lets the host activity react to what the
 * user does there. The host activity is captured in onAttach as the listener. Adapter events and
 * options-menu actions are passed on to that listener, while queue contents are read from and
 * changed through the static SongQueue. updateQueueView refreshes the list and scrolls it to the
 * current song.
 */
package de.privarel.foldermusicplayer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.privarel.foldermusicplayer.model.Song;
import de.privarel.foldermusicplayer.model.SongQueue;
import de.privarel.foldermusicplayer.widgets.DragNDropListView;

import java.util.List;

public class QueueListFragment extends Fragment
{
	/**
	 * The host activity, set in onAttach and cleared in onDetach; every adapter callback and menu
	 * action goes through it.
	 */
	private OnQueueActionListener mListener;
	private DragNDropListView mQueueListView;
	private QueueListAdapter mQueueListAdapter;


	public QueueListFragment()
	{
	}

	public static QueueListFragment newInstance()
	{
		QueueListFragment fragment = new QueueListFragment();
		Bundle args = new Bundle();
		// The bundle is empty, so getArguments() is non-null but carries no values.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
		}

		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater
				.inflate(R.layout.fragment_queue_list, container, false);
		mQueueListView = (DragNDropListView) view
				.findViewById(R.id.queueListView);

		// Each adapter event is forwarded unchanged to whichever activity is attached when the
		// event fires.
		mQueueListAdapter = new QueueListAdapter(getActivity(),
				new QueueListAdapter.OnQueueListEventHandler()
				{
					@Override
					public void play()
					{
						mListener.play();
					}

					@Override
					public void stop()
					{
						mListener.stop();
					}

					@Override
					public void songRemoved()
					{
						mListener.songRemoved();
					}

					@Override
					public void onAddSongsToPlaylist(List<Song> songList,
									 String suggestedPlaylistName)
					{
						mListener.onAddSongsToPlaylist(songList, suggestedPlaylistName);
					}
				});
		// Passes the id of the move image view, then hands the adapter to the list so dragging can
		// reorder rows.
		mQueueListAdapter.setDragHandler(R.id.queueMoveSongImageView);
		mQueueListView.setDragNDropAdapter(mQueueListAdapter);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_queue_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.menu_item_queue_clear:
                // Playback is stopped before the queue is emptied, then the adapter is told to
                // redraw so the list shows the empty queue.
                mListener.stop();
                SongQueue.removeAllSongs();
                mQueueListAdapter.notifyDataSetChanged();
                break;
			case R.id.menu_item_queue_add_to_playlist:
				// Passes the live queue list itself, with no suggested playlist name.
				mListener.onAddSongsToPlaylist(SongQueue.getSongs(), null);
				break;
			default:
				// Items this fragment does not know fall back to the framework's handling, which
				// decides the returned value.
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// A host that does not implement the interface fails here with a message naming the
			// activity.
			mListener = (OnQueueActionListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnQueueActionListener");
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
	public interface OnQueueActionListener
	{
		public void play();

		public void stop();

		public void songRemoved();

		public void onAddSongsToPlaylist(List<Song> songList, String suggestedPlaylistName);

	}

	/**
	 * Updates the view of the song queue
	 */
	public void updateQueueView()
	{
		// Both fields are null until onCreateView runs, so an earlier call does nothing.
		if (mQueueListAdapter != null)
		{
			mQueueListAdapter.notifyDataSetChanged();
		}
		if (mQueueListView != null)
		{
			// Positions 0 and the last index jump directly with setSelection, and any other
			// position scrolls smoothly. For example, with 5 songs, position 4 jumps and position
			// 2 scrolls. With an empty queue the last index is -1, so position 0 still takes the
			// jump branch.
			if (SongQueue.getCurrentPosition() == 0 || SongQueue.getCurrentPosition() == SongQueue.getSongs().size() - 1)
			{
				mQueueListView.setSelection(SongQueue.getCurrentPosition());
			}
			else
			{
				mQueueListView.smoothScrollToPosition(SongQueue.getCurrentPosition());
			}
		}
	}
}
