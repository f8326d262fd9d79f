/*
 * Builds TabBarActivity through Robolectric's full create, start and resume setup and checks that
 * its tab layout ends up with exactly two tabs.
 */
package com.dordafen.airportinfo;

import static org.junit.Assert.assertEquals;

import com.dordafen.airportcrete.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabBarActivityTest extends AppTestBase {

    @Test
    public void opensTheTabBarLayout() {
        TabBarActivity activity = Robolectric.buildActivity(TabBarActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
    }
}
