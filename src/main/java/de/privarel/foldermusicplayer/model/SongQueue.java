/*
 * Keeps the play queue as a single lazily created instance reached only through static methods:
 * the song list, current index, shuffle and repeat flags, and a queue of shuffle positions.
 * Changes to songs, position, shuffle and repeat mode notify the listener. That listener is set
 * only by initialize, so initialize must run before any notifying setter.
 */
package de.privarel.foldermusicplayer.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Singleton class for preserving information about the song queue
 */
public class SongQueue
{

	/**
	 * Created on the first call to getSingleton, which is synchronized so concurrent first calls
	 * share one instance.
	 */
	private static SongQueue singleton = null;

  public enum RepeatMode {
    none,
    repeatAll,
    repeatOne
  }

	private static synchronized SongQueue getSingleton()
	{
		if (singleton == null)
		{
			singleton = new SongQueue();
		}

		return singleton;
	}

	private List<Song> songs;

	/**
	 * Index into songs. It is not adjusted when songs are added, removed or replaced.
	 */
	private int currentPosition;

	/** Positions of the songs played in shuffle mode */
	private Queue<Integer> shuffleHistory;

	private boolean shuffle = false;

	private RepeatMode repeatMode = RepeatMode.none;

  private SongQueueChangedListener mListener;

	public SongQueue()
	{
		songs = new ArrayList<Song>();
		currentPosition = 0; // default
		repeatMode = RepeatMode.none;
		shuffle = false;

		// Create shuffle history
		shuffleHistory = new LinkedList<Integer>();
	}

	public static List<Song> getSongs()
	{
		return getSingleton().songs;
	}

	public static int getCurrentPosition() {
		return getSingleton().currentPosition;
	}

	/**
	 * Stores the given list itself, so later changes to it by the caller appear in the queue. The
	 * current position is kept.
	 */
	public static void setSongs(List<Song> songs)
	{
		getSingleton().songs = songs;
		getSingleton().mListener.songQueueChanged(songs);
	}

	public static void addSongs (List<Song> songs) {
		getSingleton().songs.addAll(songs);
    getSingleton().mListener.songQueueChanged(getSingleton().songs);
	}

	public static void removeSong(int position)
	{
		// Removes by index, and the following songs shift down by one.
		getSingleton().songs.remove(position);
    getSingleton().mListener.songQueueChanged(getSingleton().songs);
	}

	public static void removeAllSongs()
	{
		getSingleton().songs.clear();
    getSingleton().mListener.songQueueChanged(getSingleton().songs);
	}

	public static void setCurrentPosition(int currentPosition)
	{
		getSingleton().currentPosition = currentPosition;
    getSingleton().mListener.songQueueChanged(getSingleton().songs);
	}

	/**
	 * Returns null when the queue is empty or the position is past the end. For example, 3 songs
	 * at position 3 gives null.
	 */
	public static Song getCurrentSong() {
		SongQueue songQueue = getSingleton();
		return ((songQueue.songs.size() > 0) && (songQueue.currentPosition < songQueue.songs.size())) ?
						songQueue.songs.get(songQueue.currentPosition) :
						null;
	}

	/**
	 * A position at or beyond the list size is ignored, and the previous position is kept (0 on a
	 * fresh instance). For example, 2 songs with position 5 leaves it unchanged. No listener is
	 * notified here.
	 */
	public static void initialize(List<Song> songs, boolean shuffle,
								  RepeatMode
			repeatMode, Queue<Integer> shuffleHistory, int currentPosition, SongQueueChangedListener listener) {
		getSingleton().songs = songs;
		getSingleton().shuffle = shuffle;
		getSingleton().repeatMode = repeatMode;
		getSingleton().shuffleHistory = shuffleHistory;
		if (currentPosition < songs.size())
			getSingleton().currentPosition = currentPosition;
    getSingleton().mListener = listener;
	}

	public static boolean isShuffle()
	{
		return getSingleton().shuffle;
	}

	public static void setShuffle(boolean shuffle)
	{
		getSingleton().shuffle = shuffle;
    getSingleton().mListener.songQueueShuffle(shuffle);
	}

  public static int getLastShuffleHistorySongPosition()
  {
    // poll takes and removes the oldest added position. An empty history yields 0.
    Integer position = getSingleton().shuffleHistory.poll();
    return position == null ? 0 : position.intValue();
  }

	public static void clearShuffleHistory()
	{
		getSingleton().shuffleHistory.clear();
	}

	public static void addShuffleHistorySong(int position)
	{
		getSingleton().shuffleHistory.add(position);
	}

	/**
	 * Returns the live queue, so changes by callers affect the stored history.
	 */
	public static Queue<Integer> getShuffleHistory()
	{
		return getSingleton().shuffleHistory;
	}

	public static RepeatMode getRepeatMode()
	{
		return getSingleton().repeatMode;
	}

  public static void setRepeatMode(RepeatMode repeatMode) {
    getSingleton().repeatMode = repeatMode;
    getSingleton().mListener.songQueueRepeat(repeatMode);
  }

  public interface SongQueueChangedListener
  {
    public void songQueueChanged(List<Song> songs);

    public void songQueueShuffle(boolean shuffle);

    public void songQueueRepeat(RepeatMode repeatMode);
  }

}
