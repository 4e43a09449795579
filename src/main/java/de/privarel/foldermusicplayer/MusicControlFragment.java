package de.privarel.foldermusicplayer;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import de.privarel.foldermusicplayer.model.SongQueue;

/**
 * A music control in the form of a fragment that contains everything
 * that is right now necessary to control the usual options a player
 * does. This includes pause, play, changing the position etc.
 */
public class MusicControlFragment extends Fragment {
    /**
     * Listener of events that occur in this Fragment
     */
    private OnMusicControlActionListener mListener;

    /**
     * The seek bar for setting the position
     */
    private SeekBar mPositionSeekBar;

    /**
     * The position where the user currently is in the playing song, in milliseconds
     */
    private int mProgress = 0;
    /**
     * The duration of the current song, in milliseconds
     */
    private int mDuration = 0;

    /**
     * The view for the current duration text
     */
    private TextView mDurationTextView;
    /**
     * The view for the current progress text
     */
    private TextView mProgressTextView;

    /**
     * The play button for starting/pausing playback
     */
    private ImageButton mPlayButton;

    /**
     * Keys for the saved instance state
     */
    private static final String STATE_CURRENT_SONG_PROGRESS = "currentSongProgress";
    private static final String STATE_CURRENT_SONG_DURATION = "currentSongDuration";

    /**
     * The layout that is displayed for this fragment
     */
    private View layout;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MusicControlFragment.
     */
    public static MusicControlFragment newInstance() {
        MusicControlFragment fragment = new MusicControlFragment();
        // An empty bundle is set so getArguments() returns non-null.
        Bundle args = new Bundle();
        // since there are no args available, it is empty
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MusicControlFragment() {
    }

    /**
     * Called upon creation of the Fragment, handles the creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // no arguments available
        }
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Lifecycle method, called upon creation of the view for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        layout = inflater.inflate(R.layout.fragment_music_control, container, false);

        // set OnClickListener for each button
        ImageButton play = (ImageButton) layout.findViewById(R.id.controlPlayImageButton);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is set in onAttach, so this works only while the fragment is attached.
                mListener.onPlayAndPause();
            }
        });

        ImageButton next = (ImageButton) layout.findViewById(R.id.controlNextSongImageButton);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPlayNext();
            }
        });

        ImageButton previous = (ImageButton) layout.findViewById(R.id.controlPrevSongImageButton);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPlayPrevious();
            }
        });

        ImageButton ff = (ImageButton) layout.findViewById(R.id.controlFfSongImageButton);
        ff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFastForward();
            }
        });

        ImageButton rewind = (ImageButton) layout.findViewById(R.id.controlRewSongImageButton);
        rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onRewind();
            }
        });

        // This is the same view as the play button above. It is kept in a field so
        // onPlayButtonUpdate can swap its icon later.
        mPlayButton = (ImageButton) layout.findViewById(R.id.controlPlayImageButton);

        mPositionSeekBar = (SeekBar) layout.findViewById(R.id.controlSeekBar);
        mPositionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls also fire this callback. Without the fromUser
                // filter, every position update pushed into the fragment would be sent back to the
                // player as a seek.
                if (fromUser)
                    mListener.onSeekPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mDurationTextView = (TextView) layout.findViewById(R.id.controlDurationTextView);
        mProgressTextView = (TextView) layout.findViewById(R.id.controlProgressTextView);

        return layout;
    }

    /****************************************************************************/
    /*
     * MENU stuff
     */
    /**
     * Creates the menu for the music control, i.e. the menu items in the action
     * bar
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_music_control, menu);

        // show the current shuffle and repeat states as icons
        MenuItem item = menu.findItem(R.id.menu_item_shuffle);
        if (SongQueue.isShuffle()) {
            item.setIcon(R.drawable.ic_shuffle_black_48dp);
        } else {
            item.setIcon(R.drawable.ic_shuffle_black_alpha_48dp);
        }

        item = menu.findItem(R.id.menu_item_repeat);
        // The alpha variant of an icon marks the off state, and repeatOne has its own icon.
        switch (SongQueue.getRepeatMode()) {
            case none:
                item.setIcon(R.drawable.ic_repeat_black_alpha_48dp);
                break;
            case repeatAll:
                item.setIcon(R.drawable.ic_repeat_black_48dp);
                break;
            case repeatOne:
                item.setIcon(R.drawable.ic_repeat_one_black_48dp);
                break;
        }
    }

    /**
     * Handles the clicks on the menu items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            // react to a click on the shuffle item
            case R.id.menu_item_shuffle:
                // This triggers a toast for the shuffle and changes the shuffle state
                boolean shuffle = SongQueue.isShuffle();
                if (!shuffle) {
                    shuffle = true;
                } else {
                    shuffle = false;
                }
                SongQueue.setShuffle(shuffle);
                // Turning shuffle on starts from an empty shuffle history.
                if (shuffle) {
                    // clear the shuffle history
                    SongQueue.clearShuffleHistory();
                    Toast.makeText(getActivity(), getResources().getString(R.string.shuffle_on), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.shuffle_off), Toast.LENGTH_SHORT).show();
                }

                // force the menu to be recreated to update the items
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getActivity().invalidateOptionsMenu();
                }
                returnValue = true;

                break;
            // react to a click on the repeat item
            case R.id.menu_item_repeat:
                // This triggers a toast for the repeat mode and change it to the next mode
                SongQueue.RepeatMode repeatMode = SongQueue.getRepeatMode();

                // The repeat mode cycles none -> repeatOne -> repeatAll -> none. Each step shows a
                // toast naming the new mode.
                if (repeatMode == SongQueue.RepeatMode.none) {
                    SongQueue.setRepeatMode(SongQueue.RepeatMode.repeatOne);
                    Toast.makeText(getActivity(), getResources().getString(R.string.repeat_one), Toast.LENGTH_SHORT).show();
                } else if (repeatMode == SongQueue.RepeatMode.repeatOne) {
                    SongQueue.setRepeatMode(SongQueue.RepeatMode.repeatAll);
                    Toast.makeText(getActivity(), getResources().getString(R.string.repeat_all), Toast.LENGTH_SHORT).show();
                } else {
                    SongQueue.setRepeatMode(SongQueue.RepeatMode.none);
                    Toast.makeText(getActivity(), getResources().getString(R.string.repeat_none), Toast.LENGTH_SHORT).show();
                }

                // force the menu to be recreated to update the items
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getActivity().invalidateOptionsMenu();
                }
                returnValue = true;
                break;
            default:
                // Items not handled here fall through to the default handling.
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
    /****************************************************************************/
    /*
     * LISTENER I/O stuff
     */
    /**
     * Called upon (re)attach of the fragment to the activities context, i.e.
     * where this fragment is being used.
     *
     * @param activity Activity in which the fragment is used in order register listener
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, so a host activity without the listener is rejected
            // before any click can reach it.
            mListener = (OnMusicControlActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Called upon detaching of the fragment from an activity
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener stops the fragment from holding the detached activity. Button
        // callbacks rely on it being non-null, so they are valid only while attached.
        mListener = null;
    }

    /**
     * Sets the elements on the fragment with the available
     * data from state or SavedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set the play controls and positions to their correct states
        if (savedInstanceState != null) {
            mProgress = savedInstanceState.getInt(STATE_CURRENT_SONG_PROGRESS);
            mDuration = savedInstanceState.getInt(STATE_CURRENT_SONG_DURATION);
            // The duration is restored before the progress so the seek bar maximum is set first.
            // SeekBar clamps progress to its maximum, and that maximum is still 0 in a fresh view.
            setDuration(mDuration);
            setProgress(mProgress, mDuration);
            // The restored position is also pushed to the listener, so the player seeks to where
            // the UI says it is. mListener is set here because onAttach runs before onViewCreated.
            mListener.onSeekPosition(mProgress);
        }
    }

    /**
     * Called to ask to save the state of the current playback
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the playback position and the duration
        outState.putInt(STATE_CURRENT_SONG_PROGRESS, mProgress);
        outState.putInt(STATE_CURRENT_SONG_DURATION, mDuration);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnMusicControlActionListener {
        /**
         * To be called when the user clicks on the Play/Pause button.
         */
        public void onPlayAndPause();

        /**
         * To be called when the user clicks on the next song button.
         */
        public void onPlayNext();

        /**
         * To be called when the user clicks on the previous playback button.
         */
        public void onPlayPrevious();

        /**
         * To be called when the user clicks on the fast forward button.
         */
        public void onFastForward();

        /**
         * To be called when the user clicks on the rewind button.
         */
        public void onRewind();

        /**
         * To be called when the user seeks to any position with his finger on the progress bar.
         *
         * @param progress The progress to seek to in the song
         */
        public void onSeekPosition(int progress);
    }

    /*
    * Sets the play button to represent the state
    */
    public void onPlayButtonUpdate(boolean isPlaying) {
        // The null check allows calls before the view exists or after it is gone. In that case the
        // call is a no-op.
        if (mPlayButton != null) {
            if (isPlaying) {
                mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_pause));
            } else {
                mPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_play));
            }
        }
    }

    /**
     * Updates the maximum a song can be played to the
     * duration in milliseconds
     *
     * @param duration The duration of the current song, in milliseconds
     */
    public void setDuration(int duration) {
        // This assumes onCreateView has run. The seek bar and duration text are used without null
        // checks.
        mPositionSeekBar.setMax(duration);
        mDurationTextView.setText(getTimeAsString(duration));
        mDuration = duration;
    }

    /**
     * Updates the current progress, and the maximum a song can be played if the seek bar
     * has no maximum yet
     *
     * @param progress The progress of the current song, in milliseconds
     * @param duration The duration of the current song, in milliseconds
     */
    public void setProgress(int progress, int duration) {
        if (mPositionSeekBar != null) {
            // The duration is adopted only while the seek bar has no maximum yet (max <= 0). After
            // that the duration argument is ignored, so a new song's length must go through
            // setDuration.
            if (mPositionSeekBar.getMax() <= 0 && duration >= 0) {
                mPositionSeekBar.setMax(duration);
                mDurationTextView.setText(getTimeAsString(duration));
                mDuration = duration;
            }
            mPositionSeekBar.setProgress(progress);
            mProgress = progress;
            mProgressTextView.setText(getTimeAsString(progress));
        }
    }

    /**
     * Returns the time in milliseconds as a String in the format [H:]MM:SS
     */
    private String getTimeAsString(int time) {
        // Worked example: 3,725,000 ms gives hours 1, minutes (3,725,000 - 3,600,000) / 60,000 = 2
        // and seconds 3,725 % 60 = 5, so "1:02:05". Under an hour, 65,000 ms gives "01:05". The
        // hour part is dropped when it is zero, and minutes and seconds are always padded to two
        // digits.
        int hours = time / (int) DateUtils.HOUR_IN_MILLIS;
        int minutes = (time - (hours * (int) DateUtils.HOUR_IN_MILLIS)) / (int) DateUtils.MINUTE_IN_MILLIS;
        int seconds = (time / (int) DateUtils.SECOND_IN_MILLIS) % 60;
        return (hours > 0 ? hours + ":" : "")
                + ((minutes < 10) ? "0" : "") + minutes + ":"
                + ((seconds < 10) ? "0" : "") + seconds;
    }
}
