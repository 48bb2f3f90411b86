// A small stand-in for com.daimajia.swipe (AndroidSwipeLayout), written here because no registry
// serves it. It holds only what ItemFragment and RecyclerSwipeAdapter use.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout whose first child is the bottom view and whose last child is the surface. A
 * horizontal drag to the left moves the surface aside and shows the bottom view, which sits at
 * the right edge; the bottom view's width is the reveal distance. On release the row opens when
 * the surface is more than halfway out, otherwise it snaps back closed. A drag to the right closes
 * an open row. The bottom view is INVISIBLE while the row is closed.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        /** The bottom view stays put under the surface. */
        LayDown,
        /** The bottom view slides in from the right edge with the surface. */
        PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    public interface DoubleClickListener {
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    private ShowMode mShowMode = ShowMode.PullOut;
    private boolean mSwipeEnabled = true;
    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private DoubleClickListener mDoubleClickListener;
    private GestureDetector mGestureDetector;

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mDownOffset;
    private boolean mDragging;

    /** Horizontal offset of the surface: 0 closed, -reveal distance open. */
    private int mOffset;
    private boolean mOpen;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        applyOffset(mOffset, false);
    }

    /**
     * A disabled layout ignores drags and leaves touches to its children as a plain FrameLayout.
     */
    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        mDoubleClickListener = listener;
        if (listener != null && mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (mDoubleClickListener != null) {
                        mDoubleClickListener.onDoubleClick(SwipeLayout.this, isOnSurface(e));
                    }
                    return true;
                }
            });
        }
    }

    /** The last child. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** The first child, when there is a surface above it. */
    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    public boolean isOpen() {
        return mOpen;
    }

    /** Opens the row and tells the listeners if it was closed. */
    public void open() {
        settle(true, false);
    }

    /** Closes the row and tells the listeners if it was open. */
    public void close() {
        settle(false, false);
    }

    private int getRevealDistance() {
        View bottom = getBottomView();
        if (bottom == null) {
            return 0;
        }
        return bottom.getWidth() > 0 ? bottom.getWidth() : bottom.getMeasuredWidth();
    }

    private boolean isOnSurface(MotionEvent e) {
        View surface = getSurfaceView();
        if (surface == null) {
            return false;
        }
        float left = surface.getLeft() + surface.getTranslationX();
        float right = surface.getRight() + surface.getTranslationX();
        return e.getX() >= left && e.getX() < right && e.getY() >= surface.getTop() && e.getY() < surface.getBottom();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bottom view is placed against the right edge, where a left swipe uncovers it.
        View bottomView = getBottomView();
        if (bottomView != null) {
            int edge = getWidth() - getPaddingRight();
            bottomView.layout(edge - bottomView.getMeasuredWidth(), bottomView.getTop(), edge, bottomView.getBottom());
        }
        applyOffset(mOpen ? -getRevealDistance() : mOffset, false);
    }

    /**
     * Moves the surface (and, for PullOut, the bottom view) to offset, kept between -reveal
     * distance and 0.
     */
    private void applyOffset(int offset, boolean notify) {
        int reveal = getRevealDistance();
        if (offset < -reveal) {
            offset = -reveal;
        }
        if (offset > 0) {
            offset = 0;
        }
        mOffset = offset;
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        if (bottom != null) {
            bottom.setTranslationX(mShowMode == ShowMode.PullOut ? reveal + offset : 0);
            int visibility = (offset == 0 && !mDragging) ? View.INVISIBLE : View.VISIBLE;
            if (bottom.getVisibility() != visibility) {
                bottom.setVisibility(visibility);
            }
        }
        if (notify) {
            for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
                listener.onUpdate(this, offset, 0);
            }
        }
    }

    /**
     * Moves to the open or closed place. The listeners hear onOpen or onClose when the state
     * changes, or always when always is set (the end of a drag).
     */
    private void settle(boolean open, boolean always) {
        boolean changed = mOpen != open;
        mOpen = open;
        applyOffset(open ? -getRevealDistance() : 0, true);
        if (changed || always) {
            for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
                if (open) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    /**
     * A horizontal move past the touch slop, in a direction that has something to show: left
     * while not fully open, right while not closed.
     */
    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        return (dx < 0 && mDownOffset > -getRevealDistance()) || (dx > 0 && mDownOffset < 0);
    }

    private void startDrag() {
        mDragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            if (mDownOffset == 0) {
                listener.onStartOpen(this);
            } else {
                listener.onStartClose(this);
            }
        }
    }

    private void dragTo(MotionEvent ev) {
        applyOffset(mDownOffset + (int) (ev.getX() - mDownX), true);
    }

    private void release() {
        mDragging = false;
        for (SwipeListener listener : new ArrayList<>(mSwipeListeners)) {
            listener.onHandRelease(this, 0, 0);
        }
        settle(-mOffset * 2 > getRevealDistance(), true);
    }

    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownOffset = mOffset;
        mDragging = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Taking over a drag from a child: the child gets ACTION_CANCEL and the rest of
                // the gesture comes to onTouchEvent.
                if (!mDragging && isSwipe(ev)) {
                    startDrag();
                    dragTo(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A swipe with no moves in between: finish it here, the child gets ACTION_CANCEL.
                if (!mDragging && isSwipe(ev)) {
                    startDrag();
                    dragTo(ev);
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && isSwipe(ev)) {
                    startDrag();
                    cancelOwnPress(ev);
                }
                if (mDragging) {
                    dragTo(ev);
                } else {
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging && isSwipe(ev)) {
                    startDrag();
                    cancelOwnPress(ev);
                }
                if (mDragging) {
                    dragTo(ev);
                    release();
                } else {
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    release();
                } else {
                    super.onTouchEvent(ev);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Ends this view's own pressed state so a drag is not taken as a click. */
    private void cancelOwnPress(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
