package de.privarel.foldermusicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.privarel.foldermusicplayer.model.FolderEntry;
import de.privarel.foldermusicplayer.model.SongEntry;

import java.util.List;

/**
 * Builds one row per folder entry, song entry or up-navigation entry. Clicks are passed on to the
 * handler with the clicked view.
 */
public class FolderNavigationListAdapter extends BaseAdapter {
	private List<FolderEntry> mFolderEntryList;
	private LayoutInflater mLayoutInflater;
	private OnFolderNavigationPlayButtonClickedHandler mClickHandler;

    /**
     * Creates a new adapter for the specified context.
     *
     * @param context A AppCompatActivity for with the adapter is needed.
     * @param folderEntryList List of current files/folders (this is what the list view should show).
     * @param clickHandler OnFolderNavigationPlayButtonClickedHandler that will be notified when
     *                     a item in the list view is clicked
     */
	public FolderNavigationListAdapter(Context context, List<FolderEntry> folderEntryList, OnFolderNavigationPlayButtonClickedHandler clickHandler) {
		mFolderEntryList = folderEntryList;
		mLayoutInflater = LayoutInflater.from(context);
		mClickHandler = clickHandler;
	}

    /**
     * Set new List with folder/file entries
     * @param folderEntryList All Entries (files/folder) in the current folder
     */
	public void setFolderEntryList (List<FolderEntry> folderEntryList) {
		// Callers must call notifyDataSetChanged afterwards for the list view to update.
		mFolderEntryList = folderEntryList;
	}

	@Override
	public int getCount() {
		// The list must not be null.
		return mFolderEntryList.size();
	}

	@Override
	public Object getItem(int i) {
		return mFolderEntryList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		FolderEntry folder = mFolderEntryList.get(i);

		// Each call inflates a new row. Listeners and visibility set below therefore never carry
		// over from another position.
		LinearLayout folderNavigationListLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.folder_navigation_list_row, viewGroup, false);

		TextView navigationFileNameTextView = (TextView) folderNavigationListLayout.findViewById(R.id.navigationFileNameTextView);
		navigationFileNameTextView.setText(mFolderEntryList.get(i).getName());
		navigationFileNameTextView.setSelected(true);

		TextView navigationSongTitleAndArtistTextView = (TextView) folderNavigationListLayout.findViewById(R.id.navigationSongTitleAndArtistTextView);
		if (folder instanceof SongEntry) {
			navigationSongTitleAndArtistTextView.setText(((SongEntry) folder).getArtist() + " - " + ((SongEntry) folder).getTitle());
		} else {
			navigationSongTitleAndArtistTextView.setText("");
		}
		navigationSongTitleAndArtistTextView.setSelected(true);

		ImageView navigationBackgroundImageView = (ImageView) folderNavigationListLayout.findViewById(R.id.navigationBackgroundImageView);

		// Folders and the up entry navigate on a row click. Songs play on a row click.
		if (folder.isFolder() || folder.isUpNavigation()) {
			// image is folder or back button
			navigationBackgroundImageView.setImageResource(folder.isUpNavigation() ?
					R.drawable.ic_keyboard_backspace_black_36dp :
					R.drawable.ic_folder_black_alpha_36dp);
			folderNavigationListLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mClickHandler.folderNavigationFolderClicked(view);
				}
			});
		} else {
			//image is play icon
			navigationBackgroundImageView.setImageResource(R.drawable.ic_play_file_black_alpha_36dp);
			folderNavigationListLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mClickHandler.folderNavigationPlayButtonClicked(view);
				}
			});
		}

		// INVISIBLE rather than GONE keeps the buttons' space, so rows stay aligned. Invisible
		// buttons do not receive clicks.
		if (!folder.isContainsMusic()) {
			// hide extra inflated elements (play button, ...) if folder doesn't contain music
			folderNavigationListLayout.findViewById(R.id.navigationPlayImageButton).setVisibility(View.INVISIBLE);
			folderNavigationListLayout.findViewById(R.id.navigationQueueImageButton).setVisibility(View.INVISIBLE);
            folderNavigationListLayout.findViewById(R.id.navigationPlayListImageButton).setVisibility(View.INVISIBLE);
		}

		// set tag (this is a raw filename), so we can easily find the file/folder that got clicked in
		// the click handler
		folderNavigationListLayout.setTag(folder.getName());

		// set on click actions for play/queue/playlist button
		ImageView playButton = (ImageView) folderNavigationListLayout.findViewById(R.id.navigationPlayImageButton);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mClickHandler.folderNavigationPlayButtonClicked(view);
			}
		});
		ImageView queueButton = (ImageView) folderNavigationListLayout.findViewById(R.id.navigationQueueImageButton);
		queueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mClickHandler.folderNavigationQueueButtonClicked(view);
			}
		});
        ImageView playlistButton = (ImageView) folderNavigationListLayout.findViewById(R.id.navigationPlayListImageButton);
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickHandler.folderNavigationPlaylistButtonClicked(view);
            }
        });

		return folderNavigationListLayout;
	}

	/**
	 * Handles all actions on a single ListView row in the folder list.
	 */
	public interface OnFolderNavigationPlayButtonClickedHandler {
        /**
         * Gets called when the user clicks on the icon (play) in front of the line
         * Should play the song or all songs in the folder
         * @param view Current View
         */
		void folderNavigationPlayButtonClicked(View view);

        /**
         * Gets called when the user clicks on the line itself (and the file isn't playable, such
         * as a folder or the back button
         * @param view Current View
         */
		void folderNavigationFolderClicked(View view);

		/**
		 * Gets called when the user clicks on the add-to-queue button displayed in the list view
		 * @param view Current View
		 */
		void folderNavigationQueueButtonClicked(View view);

        /**
         * Gets called when the user clicks on the add-to-playlist button displayed in the list view
         * @param view Current View
         */
        void folderNavigationPlaylistButtonClicked(View view);
	}
}
