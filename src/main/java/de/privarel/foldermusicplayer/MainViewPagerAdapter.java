/*
 * Supplies the three pages of a ViewPager: queue list at position 0, folder navigation at 1 and
 * playlists at 2. It keeps a reference to the fragment that fills each position so callers can
 * reach it through the getters. instantiateItem records the fragment the FragmentManager hands
 * back, which may be a restored one rather than one made by getItem, and destroyItem clears it
 * again. getItem reuses a held fragment or creates a new one, and page titles come from string
 * resources through the constructor's context.
 */
package de.privarel.foldermusicplayer;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;
import android.view.ViewGroup;

public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    /**
     * Each of these fields is null until getItem, instantiateItem or a setter fills it, and
     * destroyItem sets it back to null, so callers of the getters must handle null.
     */
    private FolderListFragment mFolderListFragment;
    private PlaylistFragment mPlaylistFragment;
    private QueueListFragment mQueueListFragment;
    public MainViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public int getCount() {
        // Show 3 pages total (queue, playlists, folder navigation)
        return 3;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Save a reference to the created Fragment, no matter where it came
        // from (either getItem() or FragmentManager), depending on the
        // ViewPager position.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        // The casts rely on the same position-to-type mapping as getItem; a position outside 0 to
        // 2 changes no field.
        switch (position) {
            case 0:
                mQueueListFragment = (QueueListFragment) createdFragment;
                break;
            case 1:
                mFolderListFragment = (FolderListFragment) createdFragment;
                break;
            case 2:
                mPlaylistFragment = (PlaylistFragment) createdFragment;
                break;
        }
        return createdFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // release the reference to the destroyed fragment
        switch (position) {
            case 0:
                mQueueListFragment = null;
                break;
            case 1:
                mFolderListFragment = null;
                break;
            case 2:
                mPlaylistFragment = null;
                break;
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment selectedFragment = null;

        // A fragment already held for the position is reused instead of created; any position
        // other than 0 to 2 returns null.
        switch (position) {
            case 0:
                // Queue List Fragment
                if (mQueueListFragment == null) {
                    mQueueListFragment = new QueueListFragment();
                }
                selectedFragment = (mQueueListFragment);
                break;
            case 1:
                // Folder Navigation Fragment
                if (mFolderListFragment == null) {
                    mFolderListFragment = new FolderListFragment();
                }
                selectedFragment = (mFolderListFragment);
                break;
            case 2:
                // Playlist Fragment
                if (mPlaylistFragment == null) {
                    mPlaylistFragment = new PlaylistFragment();
                }
                selectedFragment = (mPlaylistFragment);
                break;
        }

        return selectedFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 2 get an empty title.
        String tabTitle = "";

        switch (position) {
            case 0:
                tabTitle = mContext.getResources().getString(R.string.heading_queue);
                break;
            case 1:
                tabTitle = mContext.getResources().getString(R.string.heading_folders);
                break;
            case 2:
                tabTitle = mContext.getResources().getString(R.string.heading_playlists);
                break;
        }

        return tabTitle;
    }

    public QueueListFragment getQueueListFragment() {
        return mQueueListFragment;
    }

    public PlaylistFragment getPlaylistFragment() {
        return mPlaylistFragment;
    }

    public FolderListFragment getFolderListFragment() {
        return mFolderListFragment;
    }

    public void setFolderListFragment(FolderListFragment mFolderListFragment) {
        this.mFolderListFragment = mFolderListFragment;
    }

    public void setPlaylistFragment(PlaylistFragment mPlaylistFragment) {
        this.mPlaylistFragment = mPlaylistFragment;
    }

    public void setQueueListFragment(QueueListFragment mQueueListFragment) {
        this.mQueueListFragment = mQueueListFragment;
    }

    /**
     * Converts dp value to px value
     * @param dp density indipendent pixels
     * @return pixels on given device
     */
    private static int convertDpToPixels(int dp) {
        // applyDimension multiplies dp by the system display density, and the result is rounded.
        // For example, 10 dp at a density of 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));

    }
}
