package de.privarel.foldermusicplayer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose child rows are moved by drag and drop: a long press picks a child up,
 * and releasing it over another child row drops it there. Positions are {group, child}.
 */
public class DragNDropExpandableListView extends ExpandableListView
{
    private DragNDropExpandableAdapter mAdapter;
    /** Child under the finger when the touch started */
    private int[] mPressedPosition;
    /** Picked child, null while nothing is dragged */
    private int[] mPickedPosition;
    private float mDownY;

    private final Runnable mPick = new Runnable()
    {
        @Override
        public void run()
        {
            mPickedPosition = mPressedPosition;
            mAdapter.onPick(mPickedPosition);
        }
    };

    public DragNDropExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public <T extends ExpandableListAdapter & DragNDropExpandableAdapter> void setDragNDropAdapter(T adapter)
    {
        mAdapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int[] position = getChildPosition(ev);
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mPressedPosition = position;
                mDownY = ev.getY();
                if (position != null && mAdapter != null)
                {
                    postDelayed(mPick, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPickedPosition != null)
                {
                    // A dragged song neither scrolls the list nor presses a row's buttons
                    return true;
                }
                if (Math.abs(ev.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                {
                    removeCallbacks(mPick);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mPick);
                if (mPickedPosition != null)
                {
                    if (position != null)
                    {
                        mAdapter.onDrop(mPickedPosition, position);
                    }
                    mPickedPosition = null;
                    // The row under the finger gets no click from a drop
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mPick);
                mPickedPosition = null;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * @return {group, child} of the child row under the event, or null where there is none
     */
    private int[] getChildPosition(MotionEvent ev)
    {
        long packedPosition = getExpandableListPosition(pointToPosition((int) ev.getX(), (int) ev.getY()));
        if (getPackedPositionType(packedPosition) != PACKED_POSITION_TYPE_CHILD)
        {
            return null;
        }
        return new int[] {getPackedPositionGroup(packedPosition), getPackedPositionChild(packedPosition)};
    }
}
