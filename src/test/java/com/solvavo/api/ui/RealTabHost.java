package com.solvavo.api.ui;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets a TabHost run as Android's does (tabs added to its TabWidget, content made by the tab's
 * factory): Robolectric's own ShadowTabHost keeps the tab specs in a list of its own and finds no
 * TabWidget in a host that is not yet in an activity's content, as the tab pane's host is while
 * its tabs are added.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets a tab spec keep its indicator and content as Android's does. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
