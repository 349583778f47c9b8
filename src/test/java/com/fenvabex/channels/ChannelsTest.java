/*
 * Checks channel handling: the current channel read from the manifest, legality of channel names,
 * and which stores count as foreign.
 */
package com.fenvabex.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvabex.StandInApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ChannelsTest {

    @Test
    public void currentChannelComesFromTheManifestAndNamesAreMatchedByValue() {
        // The manifest gives TAPTAP; names match only when exactly equal, so GOOGLEPLAY without
        // the underscore fails, and null is not legal.
        assertEquals("TAPTAP", Channels.getCurrentChannel());
        assertTrue(Channels.isLegalChannel("GOOGLE_PLAY"));
        assertFalse(Channels.isLegalChannel("GOOGLEPLAY"));
        assertTrue(Channels.isLegalChannel("MD_TAPTAP"));
        assertFalse(Channels.isLegalChannel(null));
    }

    @Test
    public void onlyTheListedStoresAreForeign() {
        // CAFE_BAZAAR is foreign, while TAPTAP and the MD_ channel are not.
        assertTrue(Channels.isForeignChannel("CAFE_BAZAAR"));
        assertFalse(Channels.isForeignChannel("TAPTAP"));
        assertFalse(Channels.isForeignChannel("MD_OPPO"));
    }
}
