package de.privarel.foldermusicplayer.widgets;

/**
 * Receives pick and drop events for drag and drop.
 */
public interface DragNDropExpandableAdapter {
    void onPick(int[] position);

    void onDrop(int[] from, int[] to);
}
