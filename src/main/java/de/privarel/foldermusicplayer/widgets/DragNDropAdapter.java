package de.privarel.foldermusicplayer.widgets;

import android.widget.ListAdapter;

/**
 * List adapter that also receives drag and drop events of {@link de.privarel.foldermusicplayer.widgets.DragNDropListView}.
 */
public interface DragNDropAdapter extends ListAdapter, DragNDropListView.OnItemDragNDropListener {
    public int getDragHandler();
}
