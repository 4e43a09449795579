/*
 * Stores one Song at the end of a path in the tree; Branch tells it apart by isLeaf returning
 * true, then casts to read the song.
 */
package de.privarel.foldermusicplayer.model.filetree;

import de.privarel.foldermusicplayer.model.Song;

public class Leaf extends Branch {
    private Song song;

    @Override
    public boolean isLeaf() {
        return true;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }
}
