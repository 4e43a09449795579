package de.privarel.foldermusicplayer.widgets;

/**
 * Listener for drag and drop events.
 */
public interface DragNDropListener
{
    /**
     * Called when an item is picked up.
     */
    void onPick(int[] position);

    /**
     * Called when a picked item is dropped.
     */
    void onDrop(int[] from, int[] to);

    /**
     * Called while an item is being dragged.
     */
    void onDrag(float x, float y);
}
