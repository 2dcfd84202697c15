package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Stand-in for the drag-sort-listview library's DragSortListView, which is not served as a jar:
 * a plain ListView where pressing a row and releasing over another row calls
 * {@link DropListener#drop(int, int)}; as with the library's default controller, a touch on a row
 * drags it rather than scrolling the list. Only the members the app uses.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    /**
     * Unlike the library, this stub draws no floating copy of the held row and shifts no rows
     * while dragging. Only the final drop reaches the listener.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = position;
                break;
            case MotionEvent.ACTION_MOVE:
                // The held row is dragged, the list stays still; near its top or bottom edge it
                // scrolls on, so that every row can be reached.
                if (dragFrom != INVALID_POSITION) {
                    int edge = getHeight() / 6;
                    scrollListBy(ev.getY() < edge ? -edge / 4 : ev.getY() > getHeight() - edge ? edge / 4 : 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dropListener != null && dragFrom != INVALID_POSITION
                        && position != INVALID_POSITION && position != dragFrom) {
                    dropListener.drop(dragFrom, position);
                }
                dragFrom = INVALID_POSITION;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
