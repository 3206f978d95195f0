/*
 * Checks a comm message's basic accessors against a freshly loaded campaign engine: the built-in
 * test message, star system lookup by id, a market id taken from the event's target, and tag
 * handling. Resources load once for the class, and the engine singleton is reset after each test,
 * so the star system created here does not carry over into other tests.
 */
package com.fs.starfarer.campaign.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.loading.ResourceLoaderState;

public class CommMessageTest {

	@BeforeClass
	public static void load() throws Exception {
		ResourceLoaderState.loadAll();
	}

	@After
	public void reset() {
		CampaignEngine.resetInstance();
	}

	@Test
	public void testMessagesAndTheMarketAndSystemAMessageNames() {
		CommMessage test = CommMessage.createTestMessage();
		assertTrue(test.isAddToIntelTab());
		assertFalse(((CommMessage.MessageSection) test.getSection1()).isEmpty());
		assertTrue(test.getType().equals("新闻报道") || test.getType().equals("紧急公告"));
		assertTrue(test.getSmallIcon().startsWith("graphics/hullmods/"));
		// The system is created as "Corvus", but the message is given "corvus" below; the assert
		// requires both names to resolve to the same system.
		CampaignEngine.getInstance().createStarSystem("Corvus");

		CommMessage message = (CommMessage) CampaignEngine.getInstance().createMessage();
		message.setStarSystemId("corvus");
		assertSame(CampaignEngine.getInstance().getStarSystem("Corvus"), message.getStarSystem());

		// without a market id of its own, a message names the market of its event's target
		JumpPoint entity = new JumpPoint(null, "port");
		entity.setMarket(new Market("port_market", "Port", 3, CampaignEngine.getInstance().getEconomy()));
		final CampaignEventTarget target = new CampaignEventTarget(entity);
		// The proxy implements CampaignEventPlugin with a single real answer: getEventTarget
		// returns the target, and every other method returns null. That is enough for getMarketId
		// to reach the entity's market, "port_market".
		message.setCustomData(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {CampaignEventPlugin.class},
				(proxy, method, args) -> method.getName().equals("getEventTarget") ? target : null));
		assertEquals("port_market", message.getMarketId());
		// A market id set directly on the message takes priority over the one found through the
		// event.
		message.setMarketId("other");
		assertEquals("other", message.getMarketId());

		message.addTag("a");
		assertTrue(message.hasTag("a"));
		message.removeTag("a");
		assertFalse(message.hasTag("a"));
		// The test requires that adding to the collection returned by getTags leaves the message's
		// own tags unchanged.
		message.getTags().add("b");
		assertFalse(message.hasTag("b"));
		// A message built with the plain constructor has no event.
		assertNull(new CommMessage().getEvent());
	}
}
