package de.privarel.foldermusicplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.privarel.foldermusicplayer.model.FolderEntry;
import de.privarel.foldermusicplayer.model.FolderNavigation;
import de.privarel.foldermusicplayer.model.Song;
import de.privarel.foldermusicplayer.model.filetree.Branch;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Browses the device's audio files as a folder tree. Songs from external storage (when mounted)
 * and internal storage are merged into one tree under mRoot.
 */
public class FolderListFragment extends Fragment {
	/**
	 * Bundle key for the current folder path, written in onSaveInstanceState and read in
	 * onViewCreated.
	 */
	private static final String STATE_CURRENT_FOLDER = "folderNavigationCurrentFolder"; // Bundle stuff

	private OnFolderActionListener mListener;

	private FolderNavigation mFolderNavigation;
	private FolderNavigationListAdapter mFolderNavigationListAdapter;
	/**
	 * Holds the songs found. Stays an empty tree when none are found, so "/" then lists nothing.
	 */
	private Branch mRoot = new Branch();

	/* Creates a new instance of this fragment.
	 */
	public static FolderListFragment newInstance(String param1, String param2) {
		FolderListFragment fragment = new FolderListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public FolderListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_folder_list, container, false);

		// get Songs from device
		getSongs();
		mFolderNavigation = new FolderNavigation();
		List<FolderEntry> folderEntryList = mFolderNavigation.getFolderEntryList(mRoot);

		// show everything properly
		ListView albumsView = (ListView) view.findViewById(R.id.folderNavigationListView);
		TextView currentPathTextView = (TextView) view.findViewById(R.id.folderNavigationCurrentPathTextView);
		currentPathTextView.setText(mFolderNavigation.getPath());
		mFolderNavigationListAdapter = new FolderNavigationListAdapter(getActivity(), folderEntryList, new FolderNavigationListAdapter.OnFolderNavigationPlayButtonClickedHandler() {
			@Override
			public void folderNavigationPlayButtonClicked(View view) {
				//find folder- or file-name for selected row
				String file;
				// A click on the row itself passes the tagged row. The play button sits two levels
				// below the row, so its grandparent holds the tag.
				if (view instanceof LinearLayout) {
					file = view.getTag().toString();
				} else {
					// NOT EQUAL TO Linearlayout!
					file = ((View) view.getParent().getParent()).getTag().toString();
				}

				// send folder or file to playqueue
				if (mListener != null) {
					// The full path is the current navigation path followed directly by the row's
					// tag.
					mListener.onPlaySongs(Branch.getSongs(mFolderNavigation.getPath() + file, mRoot));
				}
			}

			@Override
			public void folderNavigationFolderClicked(View view) {
				// set new current path
				String folderName = view.getTag().toString();
				mFolderNavigation.down(folderName);

				// update list view
				updateFolderNavigationListData();
			}

			@Override
			public void folderNavigationQueueButtonClicked(View view) {
				//find folder- or file-name for selected row
				String file;
				// no need to check if view equals linearlayout,
				// it'll never be a file and will thus always be this element
				file = ((View) view.getParent().getParent()).getTag().toString();

				// send folder or file to playqueue
				if (mListener != null) {
					mListener.onQueueSongs(Branch.getSongs(mFolderNavigation.getPath() + file, mRoot));
				}
			}

			@Override
			public void folderNavigationPlaylistButtonClicked(View view) {
				//find folder- or file-name for selected row
				String file;
				// no need to check if view equals linearlayout,
				// it'll never be a file and will thus always be this element
				file = ((View) view.getParent().getParent()).getTag().toString();

				// add folder or file to a playlist named after it
				if (mListener != null) {
					// Playlist name is the row name with every ".mp3", ".ogg" and ".wav" removed.
					// For example, "song.mp3" becomes "song" and "a.mp3.ogg" becomes "a". The
					// match is case-sensitive, so "SONG.MP3" is kept as is.
					mListener.onAddSongsToPlaylist(Branch.getSongs(mFolderNavigation.getPath() + file, mRoot),
                            (file.replace(".mp3", "")
							.replace(".ogg", "")
							.replace(".wav", "")));
				}
			}
		});
		albumsView.setAdapter(mFolderNavigationListAdapter);
		return view;
	}

	// Handle orientation changes
	@Override
	public void onViewCreated(View view,
							  Bundle savedInstanceState) {
		// If savedInstanceState is Null, there's no state to be restored
		if (savedInstanceState != null) {
			// onViewCreated runs after onCreateView, so mFolderNavigation and the adapter already
			// exist here.
			mFolderNavigation.setPath(savedInstanceState.getString(STATE_CURRENT_FOLDER));
			updateFolderNavigationListData();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_folder_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The action bar home button and the menu's up item both go one folder up.
			case android.R.id.home:
				// home was pressed -> go one folder up in the folder tree
				mFolderNavigation.up();
				updateFolderNavigationListData();
				return true;
			case R.id.menu_item_navigation_up:
				// go one folder up in the folder tree
				mFolderNavigation.up();
				updateFolderNavigationListData();
				return true;
			default:
				// let the default handling process other commands
		}
		return super.onOptionsItemSelected(item);
	}
	public void onBackPressed() {
		mFolderNavigation.up();
		updateFolderNavigationListData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnFolderActionListener. Otherwise attaching fails
			// with a ClassCastException.
			mListener = (OnFolderActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

    /**
     * Interface that needs to be implemented to pass events to the parent avtivity
     */
	public interface OnFolderActionListener {
        /**
         * Play given list of songs
         * @param songs List with all Songs
         */
		void onPlaySongs(List<Song> songs);

        /**
         * Queue (add to end) given list of songs
         * @param songs List with all songs to queue
         */
		void onQueueSongs(List<Song> songs);

        void onAddSongsToPlaylist(List<Song> songs, String playlistName);
	}

	// Save current state
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_CURRENT_FOLDER, mFolderNavigation.getPath());
	}

	/**
	 * Updates the contents of the list view containing the current files/folders.
	 */
	public void updateFolderNavigationListData () {
		// refresh folder navigation list view
		List<FolderEntry> list = mFolderNavigation.getFolderEntryList(mRoot);
		// A null list leaves both the list and the path label unchanged.
		if (list != null) {
			mFolderNavigationListAdapter.setFolderEntryList(list);
			mFolderNavigationListAdapter.notifyDataSetChanged();
			//Update current path
			TextView currentPathTextView = (TextView) FolderListFragment.this.getView().findViewById(R.id.folderNavigationCurrentPathTextView);
			currentPathTextView.setText(mFolderNavigation.getPath());
		}
	}

	public void getSongs () {
		// create content resolver
		ContentResolver musicResolver = getActivity().getContentResolver();
		// catch in case of exceptions
		try {
			//Check if there is an external card available
			String storageState = Environment.getExternalStorageState();
			// External storage is queried only when it is mounted, read-write or read-only.
			// Internal storage is always queried.
			if (Environment.MEDIA_MOUNTED.equals(storageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
				// retrieve external music
				Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
				// scan external music
				try {
					scanMedia(musicCursor, musicUri);
				} finally {
					musicCursor.close();
				}
			}
		} catch (Exception ex) {
			// Failures are only logged. The tree keeps whatever songs were added before the error,
			// and the internal scan below still runs.
			ex.printStackTrace();
		}

		// catch in case of exceptions
		try {
			// retrieve internal music
			Uri musicUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
			Cursor musicCursor = musicResolver.query(musicUri, null, null, null, null);
			// scan internal music
			try {
				scanMedia(musicCursor, musicUri);
			} finally {
				musicCursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void scanMedia(Cursor musicCursor, Uri uri) {
		// A null or empty cursor adds nothing.
		if (musicCursor != null && musicCursor.moveToFirst()) {
			// retrieve the data columns
			int titleColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int idColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media._ID);
			int artistColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int albumColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int dataColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int fileNameColumn = musicCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);

			// add songs to list
			Song song;
			String path;
			String fileName;
			String title;
			long id;
			String artist;
			String album;
			do {
				id = musicCursor.getLong(idColumn);
				title = musicCursor.getString(titleColumn);
				artist = musicCursor.getString(artistColumn);
				album = musicCursor.getString(albumColumn);
				path = musicCursor.getString(dataColumn);
				// The canonical form resolves "." and ".." and symbolic links. If it fails, the
				// raw path is kept.
				try {path = new File(path).getCanonicalPath();} catch (IOException e) {e.printStackTrace();}
				fileName = musicCursor.getString(fileNameColumn);

				// The content URI is kept with each song so it is tied to the volume it came from.
				song = new Song(uri, id, fileName, path, artist, title, album);
				addSongToTree(song);
			}
			while (musicCursor.moveToNext());
		}
	}
	private void addSongToTree (Song song) {
		Branch.addElement(song, mRoot);
	}
}
