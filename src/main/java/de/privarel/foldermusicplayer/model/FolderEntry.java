package de.privarel.foldermusicplayer.model;

/**
 * One row of the folder navigation: a folder, a song or the ".." entry.
 */
public class FolderEntry
{
	private String name;
	private boolean folder;
	private boolean isUpNavigation;
	private String path;
	private boolean containsMusic;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isFolder()
	{
		return folder;
	}

	public void setFolder(boolean folder)
	{
		this.folder = folder;
	}

	public boolean isUpNavigation()
	{
		return isUpNavigation;
	}

	public void setIsUpNavigation(boolean isUpNavigation)
	{
		this.isUpNavigation = isUpNavigation;
	}

	/**
	 * @param path Folder that holds the entry
	 */
	public void setPath(String path)
	{
		this.path = path;
	}

	public boolean isContainsMusic()
	{
		return containsMusic;
	}

	public void setContainsMusic(boolean containsMusic)
	{
		this.containsMusic = containsMusic;
	}
}
