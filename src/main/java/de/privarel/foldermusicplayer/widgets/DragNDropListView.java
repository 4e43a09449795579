package de.privarel.foldermusicplayer.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows are moved by their drag handle: a touch that starts on a row's handle picks
 * the row up, and releasing it over another row drops it there. Other touches keep the list's
 * ordinary clicks and scrolling.
 */
public class DragNDropListView extends ListView
{
    /**
     * Receives the drag and drop events of {@link DragNDropListView}.
     */
    public interface OnItemDragNDropListener
    {
        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    private DragNDropAdapter mAdapter;
    /** Position of the picked row, INVALID_POSITION while nothing is dragged */
    private int mStartPosition = INVALID_POSITION;

    public DragNDropListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDragNDropAdapter(DragNDropAdapter adapter)
    {
        mAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mAdapter != null)
        {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION)
            {
                View row = getChildAt(position - getFirstVisiblePosition());
                View handle = row.findViewById(mAdapter.getDragHandler());
                if (handle != null)
                {
                    Rect handleRect = new Rect();
                    handle.getDrawingRect(handleRect);
                    offsetDescendantRectToMyCoords(handle, handleRect);
                    if (handleRect.contains((int) ev.getX(), (int) ev.getY()))
                    {
                        // From here on the touch belongs to the list, not to the row's views
                        mStartPosition = position;
                        mAdapter.onItemDrag(this, row, position, getItemIdAtPosition(position));
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (mStartPosition == INVALID_POSITION)
        {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            int endPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (endPosition != INVALID_POSITION)
            {
                mAdapter.onItemDrop(this, getChildAt(endPosition - getFirstVisiblePosition()), mStartPosition, endPosition,
                        getItemIdAtPosition(mStartPosition));
            }
            mStartPosition = INVALID_POSITION;
        }
        else if (ev.getAction() == MotionEvent.ACTION_CANCEL)
        {
            mStartPosition = INVALID_POSITION;
        }
        return true;
    }
}
