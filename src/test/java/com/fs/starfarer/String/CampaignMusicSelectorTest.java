/*
 * Tests that CampaignMusicSelector takes its music set from the campaign state token's memory.
 * With no token it uses the default set passed to it. A "$musicSetId" in the token's memory
 * overrides that default. Unsetting the value brings the default back on the next refresh.
 * Changing the set clears the current track until refresh picks a new one.
 */
package com.fs.starfarer.String;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.loading.ResourceLoaderState;

import org.junit.After;
import org.junit.Test;

public class CampaignMusicSelectorTest {

	@After
	public void tearDown() {
		// CampaignEngine keeps one shared instance, so it is dropped after the test to leave the
		// next test a fresh one.
		CampaignEngine.resetInstance();
	}

	@Test
	public void setFollowsTheStateTokenAndChangingItStopsTheTrack() throws Exception {
		ResourceLoaderState.loadAll();
		CampaignMusicSelector selector = new CampaignMusicSelector(null, "music_campaign");
		selector.refresh();
		assertEquals("music_campaign", selector.musicSet.getId());
		assertFalse(selector.singleTrack);
		assertTrue(selector.currentTrack.startsWith("music/campaign_"));

		// a token may name its own set; this one has a single track
		SectorEntityToken station = ((BaseLocation) CampaignEngine.getInstance().createStarSystem("Corvus")).createToken(0, 0);
		station.getMemoryWithoutUpdate().set("$musicSetId", "music_combat");
		// Setting the token switches the set at once and leaves currentTrack null. The following
		// refresh then plays the set's only track.
		selector.setCampaignStateToken(station);
		assertEquals("music_combat", selector.musicSet.getId());
		assertTrue(selector.singleTrack);
		assertNull(selector.currentTrack);
		selector.refresh();
		assertEquals("music/combat_1.ogg", selector.currentTrack);

		station.getMemoryWithoutUpdate().unset("$musicSetId");
		// Unsetting the value changes nothing until refresh reads the token's memory again.
		selector.refresh();
		assertEquals("music_campaign", selector.musicSet.getId());
	}
}
