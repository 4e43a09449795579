/*
 * Builds an in-memory folder tree from song file paths and reads songs back out of it. addElement
 * splits a song's path on File.separator, creates or reuses a Branch for each folder segment, and
 * hangs a Leaf for the file name under the last folder. findElement walks the same segments down
 * from the root, and getSongs turns the node it finds into a song list. Children are keyed by
 * segment name, so the same name under one parent maps to a single child.
 */
package de.privarel.foldermusicplayer.model.filetree;

import de.privarel.foldermusicplayer.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Branch {
    private Branch parent = null;
    private String name = null;
    private Map<String, Branch> children = new HashMap<String, Branch>();

    public Branch getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public Map<String, Branch> getChildren() {
        return children;
    }

    public boolean containsMusic() {
        return isContainsMusic();
    }

    public boolean isLeaf() {
        return false;
    }

    public void setParent(Branch parent) {
        this.parent = parent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(Map<String, Branch> children) {
        this.children = children;
    }

    public Branch getChild(String name) {
        return children.get(name);
    }

    /**
     * The new node replaces any existing child of this name, so callers check getChild first.
     */
    public Branch addChild(String name) {
        Branch b = new Branch();
        b.setName(name);
        b.setParent(this);
        children.put(name,b);
        return b;
    }

    public boolean isContainsMusic() {
        return true;
    }

    /**
     * Returns root when the path has no segments after the leading separator, and null as soon as
     * one segment has no matching child.
     */
    public static Branch findElement(String path, Branch root) {
        String[] arr = path.split(File.separator);
        Branch currentElement = root;

        // arr[0] is the empty segment before the leading separator
        for(int i = 1; i < arr.length; i++) {
            Branch childElement =  currentElement.getChild(arr[i]);
            if(childElement == null) {
                currentElement = null;
                break;
            } else {
                currentElement = childElement;
            }
        }
        return currentElement;
    }

    public static void addElement(Song song, Branch root) {
        String[] pathArr = song.getPath().split(File.separator);
        Branch currentElement = root;
        // The loop stops before the last segment, which is the file name: for "/music/rock/a.mp3"
        // it walks or creates "music" and "rock", then the leaf "a.mp3" is attached to "rock".
        for(int i = 1; i < pathArr.length-1; i++) {
            Branch childElement = currentElement.getChild(pathArr[i]);
            if(childElement == null) {
                childElement = currentElement.addChild(pathArr[i]);
            }
            currentElement = childElement;
        }

        Leaf l = new Leaf();
        l.setSong(song);
        l.setName(pathArr[pathArr.length-1]);
        l.setParent(currentElement);
        // A second song with the same path replaces the earlier leaf.
        currentElement.getChildren().put(pathArr[pathArr.length-1], l);
    }

    public static List<Song> getSongs(String path, Branch root) {
        List<Song> songList = new ArrayList<>();
        Branch e = findElement(path, root);
        // A Leaf yields just its own song; any other node yields every leaf beneath it.
        if(e.isLeaf()) {
            songList.add(((Leaf) e).getSong());
        } else {
            List<Branch> leafList = new ArrayList<Branch>();
            getLeafs(e, leafList);
            for(Branch b : leafList)
                songList.add(((Leaf) b).getSong());
        }

        return songList;
    }

    // Collects all leaves below e, visiting children in case-insensitive name order
    private static void getLeafs(Branch e, List<Branch> branchList) {
        List<Branch> list = new ArrayList<Branch>();
        list.addAll(e.getChildren().values());
        Collections.sort(list, new Comparator<Branch>() {
            @Override
            public int compare(Branch lhs, Branch rhs) {
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
        });
        for(Branch child : list) {
            // Recursing as soon as a folder is met puts its songs at the point where its name
            // sorts among its siblings.
            if(child.isLeaf())
                branchList.add(child);
            else
                getLeafs(child, branchList);
        }
    }
}
