package de.privarel.foldermusicplayer.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * A song of the device's media library. The queue and the playlists are written to files with
 * ObjectOutputStream, and android.net.Uri is not Serializable, so the content URI is kept as a
 * string.
 */
public class Song implements Serializable
{
    private String uri;
    private long id;
    private String fileName;
    private String path;
    private String artist;
    private String title;
    private String album;

    public Song(Uri uri, long id, String fileName, String path, String artist, String title, String album)
    {
        this.uri = uri.toString();
        this.id = id;
        this.fileName = fileName;
        this.path = path;
        this.artist = artist;
        this.title = title;
        this.album = album;
    }

    /**
     * The content URI of the volume the song came from, without the song's id.
     */
    public Uri getUri()
    {
        return Uri.parse(uri);
    }

    public long getId()
    {
        return id;
    }

    public String getPath()
    {
        return path;
    }

    public String getArtist()
    {
        return artist;
    }

    public String getTitle()
    {
        return title;
    }

    public String getAlbum()
    {
        return album;
    }
}
