package de.torratix.rcp.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the host stand-in (AppHost): Robolectric's own shadow of TabHost keeps the tabs in a list
 * of its own and puts the indicators into the host instead of its TabWidget. This shadow replaces
 * it and implements nothing, so TabHost runs its real code, as on a device (robolectric.properties
 * names it).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Likewise for the tab specs, whose real code the real TabHost reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
