package com.zenvavan;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow never adds the tab indicators to the TabWidget, so MainActivity's
 * getTabWidget().getChildAt(1) would be null. These empty shadows (registered in
 * robolectric.properties) let the platform's real TabHost code run instead.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
