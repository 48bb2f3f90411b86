package com.zenvavan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.zenvavan.constant.GlobalVariable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;


public class SmokeTest extends AppTestBase {
    @Test
    public void splashOpensMainWithServices() {
        Activity splash = launch(SplashScreen.class);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Activity main = followStartedActivity(splash);
        assertTrue(main instanceof MainActivity);
        waitFor(() -> GlobalVariable.expandableListView.getExpandableListAdapter().getGroupCount() > 0);
    }
}
