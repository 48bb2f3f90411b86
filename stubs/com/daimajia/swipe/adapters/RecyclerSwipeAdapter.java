// A small stand-in for com.daimajia.swipe (AndroidSwipeLayout), written here because no registry
// serves it.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.WeakHashMap;

/**
 * A RecyclerView adapter whose rows hold a SwipeLayout. Subclasses call mItemManger.bindView from
 * onBindViewHolder so that only one row is open at a time.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected ItemManger mItemManger = new ItemManger();

    /** The id of the SwipeLayout inside the row at position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Remembers the open row. Opening a row closes the one open before it; a recycled row view
     * is opened or closed to match the position it now shows.
     */
    public class ItemManger {

        private int mOpenPosition = RecyclerView.NO_POSITION;
        private SwipeLayout mOpenLayout;
        private final WeakHashMap<SwipeLayout, RowListener> mListeners = new WeakHashMap<>();

        public void bindView(View view, int position) {
            View found = view.findViewById(getSwipeLayoutResourceId(position));
            if (!(found instanceof SwipeLayout)) {
                return;
            }
            SwipeLayout swipeLayout = (SwipeLayout) found;
            RowListener listener = mListeners.get(swipeLayout);
            if (listener == null) {
                listener = new RowListener();
                mListeners.put(swipeLayout, listener);
                swipeLayout.addSwipeListener(listener);
            }
            listener.position = position;
            if (position == mOpenPosition) {
                mOpenLayout = swipeLayout;
                if (!swipeLayout.isOpen()) {
                    swipeLayout.open();
                }
            } else {
                if (mOpenLayout == swipeLayout) {
                    mOpenLayout = null;
                }
                if (swipeLayout.isOpen()) {
                    listener.binding = true;
                    swipeLayout.close();
                    listener.binding = false;
                }
            }
        }

        private class RowListener extends SimpleSwipeListener {
            int position;
            boolean binding;

            @Override
            public void onOpen(SwipeLayout layout) {
                if (mOpenLayout != null && mOpenLayout != layout) {
                    SwipeLayout previous = mOpenLayout;
                    mOpenLayout = null;
                    previous.close();
                }
                mOpenLayout = layout;
                mOpenPosition = position;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // A recycled view closed while binding another position leaves the open position
                // as it was.
                if (binding) {
                    return;
                }
                if (mOpenLayout == layout) {
                    mOpenLayout = null;
                }
                if (mOpenPosition == position) {
                    mOpenPosition = RecyclerView.NO_POSITION;
                }
            }
        }
    }
}
