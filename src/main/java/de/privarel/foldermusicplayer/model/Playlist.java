package de.privarel.foldermusicplayer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of songs, saved with the other playlists by PlaylistAdapter.
 */
public class Playlist implements Serializable
{
    private String name;
    private List<Song> songList;

    public Playlist(String name, List<Song> songList)
    {
        this.name = name;
        // A copy, so the playlist does not change with the list handed in, e.g. the queue's own.
        this.songList = new ArrayList<>(songList);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<Song> getSongList()
    {
        return songList;
    }

    public void addSongs(List<Song> songs)
    {
        songList.addAll(songs);
    }

    /**
     * The name, as list views that show playlists through an ArrayAdapter display it.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
