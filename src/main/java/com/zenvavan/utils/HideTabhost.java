package com.zenvavan.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zenvavan.constant.GlobalVariable;

public class HideTabhost {

    /**
     * Hides the tab bar of GlobalVariable.mTabHost while the soft keyboard is up and shows it
     * again when the keyboard goes down. The keyboard counts as up when the visible part of the
     * window is more than 15% shorter than the root view.
     */
    public void tabhost(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (GlobalVariable.mTabHost == null || GlobalVariable.mTabHost.getTabWidget() == null) {
                    return;
                }
                View rootView = view.getRootView();
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int rootHeight = rootView.getHeight();
                int visibleHeight = visible.bottom - visible.top;
                boolean keyboardUp = visibleHeight > 0 && rootHeight - visibleHeight > rootHeight * 0.15;
                int visibility = keyboardUp ? View.GONE : View.VISIBLE;
                if (GlobalVariable.mTabHost.getTabWidget().getVisibility() != visibility) {
                    GlobalVariable.mTabHost.getTabWidget().setVisibility(visibility);
                }
            }
        });
    }
}
