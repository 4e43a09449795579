package de.privarel.foldermusicplayer.model;

import de.privarel.foldermusicplayer.model.filetree.Branch;
import de.privarel.foldermusicplayer.model.filetree.Leaf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Model Class to navigate through folder structure
 * Contains root folder and offers methods for counting up and down.
 * Also generates folder entry list
 */

public class FolderNavigation
{
	/**
	 * Path list to indicate the current position as a list of all elements
	 * (necessary, because going "up" is only possible when the name of the
	 * parent folder is known)
	 */
	private List<String> pathList;

	/**
	 * Show only music files
	 */
	private boolean showMusicFilesOnly;

	/**
	 * Sets the root folder
	 */
	public FolderNavigation()
	{
		pathList = new ArrayList<String>();
		// The empty root element makes getPath start with the separator. For example, ["",
		// "Music"] gives "/Music/" when the separator is "/".
		pathList.add("");
		showMusicFilesOnly = true;
	}

	/**
	 * Sets the given parameter as root folder
	 *
	 * @param root
	 *            Root folder for navigation.
	 */
	public FolderNavigation(String root)
	{
		pathList = new ArrayList<String>();
		pathList.add(root);
		showMusicFilesOnly = true;
	}

	/**
	 * Moves navigation one level down
	 *
	 * @param name
	 *            Name of subfolder
	 * @return Name of current folder
	 */
	public String down(String name)
	{
		String result;
		// ".." is turned into up(), so the path list never holds "..".
		if (name.equals(".."))
		{
			result = up();
		}
		else
		{
			pathList.add(name);
			result = getPath();
		}

		return result;
	}

	/**
	 * Moves navigation one level up by removing the last element of the path
	 * list
	 *
	 * @return Name of current folder
	 */
	public String up()
	{
		// The root element is never removed, so calling up() at the root leaves the path
		// unchanged.
		if (pathList.size() > 1)
		{
			pathList.remove(pathList.size() - 1);
		}
		return getPath();
	}

	/**
	 * Gets the current path from path list
	 *
	 * @return Current Folder
	 */
	public String getPath()
	{
		StringBuilder builder = new StringBuilder();
		for (String name : pathList)
		{
			// Every element is followed by a separator, so the path always ends with one.
			builder.append(name + File.separator);
		}

		return builder.toString();
	}

	/**
	 * Sets a path without specifying the intermediate folder structure
	 *
	 * @param path
	 *            Path to set
	 */
	public void setPath(String path)
	{
		// Appends to the current path rather than replacing it. "/Music/Rock" splits into ["",
		// "Music", "Rock"]. A trailing separator adds no empty element, because split drops
		// trailing empty strings.
		String[] arr = path.split(File.separator);
		/*
		 * Start at 1, because first element is empty. For every element: move
		 * one level down
		 */
		for (int i = 1; i < arr.length; i++)
		{
			down(arr[i]);
		}
	}

	/**
	 * Creates the structure for displaying the folder entries
	 *
	 * @return List of folders and files
	 */
	public List<FolderEntry> getFolderEntryList(Branch root)
	{
		List<FolderEntry> folderEntryList = new ArrayList<>();

		// Get currently selected folder
		String path = getPath();

		FolderEntry e;

		// The ".." entry is offered only below the root.
		if (pathList.size() > 1)
		{
			// Set "Up"-link
			e = new FolderEntry();
			e.setName("..");
			e.setFolder(true);
			e.setIsUpNavigation(true);
			folderEntryList.add(e);
		}

		File f = new File(path);
		if (f.isDirectory())
		{
			/*
			 * Get appropriate FileTree structure element and check whether
			 * folder contains music
			 */
			File[] files = f.listFiles();
			if (files != null)
			{
				for (File file : files)
				{
					// Files that are not in the tree get no entry at all.
					Branch b = Branch.findElement(file.getPath(), root);

					if (b != null)
					{
						SongEntry s;
						if (b.isLeaf())
						{
							e = s = new SongEntry();
							s.setTitle(((Leaf)b).getSong().getTitle());
							s.setArtist(((Leaf) b).getSong().getArtist());
							s.setAlbum(((Leaf) b).getSong().getAlbum());

						}
						else
						{
							e = new FolderEntry();
						}


						e.setPath(path);
						e.setName(file.getName());
						e.setFolder(file.isDirectory());

						// Show only music files and folders, if settings are set accordingly.
						e.setContainsMusic(b != null && b.isContainsMusic());
						// An entry without music is listed only when showMusicFilesOnly is false.
						// The constructors set it to true.
						if (b != null && b.isContainsMusic() || !showMusicFilesOnly)
						{
							folderEntryList.add(e);
						}
					}
				}
			}
		}
		else
			folderEntryList = null;

		// Return folder entry list
		return folderEntryList;
	}

}
