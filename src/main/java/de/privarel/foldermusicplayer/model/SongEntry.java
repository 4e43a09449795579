package de.privarel.foldermusicplayer.model;

/**
 * Folder navigation row of a song, with the song's tags.
 */
public class SongEntry extends FolderEntry
{
	private String title;
	private String artist;
	private String album;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getArtist()
	{
		return artist;
	}

	public void setArtist(String artist)
	{
		this.artist = artist;
	}

	public void setAlbum(String album)
	{
		this.album = album;
	}
}
