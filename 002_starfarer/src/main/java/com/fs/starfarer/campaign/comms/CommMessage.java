/*
 * Holds one campaign comm message: its text metadata, three paragraph sections, display colors,
 * icons, location and click action, plus links to an event, a market and a star system. Most
 * members are plain accessors, but a few fill in values when read: the subject color, the tags,
 * and the market id, which falls back to the market of the attached event's target. Section
 * contents are built by calling MessageSection's add methods on the objects that getSection1 to
 * getSection3 return, because those getters hand out the live sections. createTestMessage
 * assembles a randomized sample message.
 */
package com.fs.starfarer.campaign.comms;

import static com.fs.starfarer.GameColors.HEADING_COLOR;
import static com.fs.starfarer.GameColors.HIGHLIGHT_COLOR;
import static com.fs.starfarer.GameColors.TEXT_COLOR;

import com.fs.starfarer.api.campaign.OnMessageDeliveryScript;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.MessageParaAPI;
import com.fs.starfarer.api.campaign.comm.MessageSectionAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.api.util.Highlights;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class CommMessage implements DoNotObfuscate, CommMessageAPI {
	private String type;
	private String shortType;
	private String sender;
	private String sound = null;
	private String subject;
	private String note;
	private Color noteColor;
	/**
	 * The three sections are created up front and no member of this class replaces them, so the
	 * section getters never return null and callers fill the sections in place.
	 */
	private MessageSection section1 = new MessageSection();
	private MessageSection section2 = new MessageSection();
	private MessageSection section3 = new MessageSection();
	private String smallIcon;
	private String image;
	
	private String channel;
	
	private String locationString;
	/**
	 * Defaults to NOTHING rather than null, so a message that never sets an action still returns a
	 * value from getAction.
	 */
	private MessageClickAction action = MessageClickAction.NOTHING;
	private Object customData = null; // campaign event plugin, typically
	
	/**
	 * Generated once when the object is built and then final, so every constructed message gets
	 * its own id and keeps it.
	 */
	private final String id = Misc.genUID();
	private boolean addToIntelTab = false;
	private long timeSent;
	private long timeReceived;
	private String deliveredBy;
	
	private String starSystemId;
	private Vector2f locInHyper = null;
	private Highlights subjectHighlights = null;
	
	/**
	 * Null until the first addTag; hasTag, getTags and removeTag all treat null as an empty set.
	 */
	private Set<String> tags = null;
	
	private Color subjectColor;
	private OnMessageDeliveryScript onDelivery;
	
	private String marketId = null;
	
	private List<CampaignEventPlugin.PriceUpdatePlugin> priceUpdates = null;
	
	/**
	 * Starts as an empty HashMap, but setCustomMap stores whatever map it is given, so passing
	 * null there makes getCustomMap return null.
	 */
	private Map<String, Object> customMap = new HashMap<String, Object>();
	
	private boolean showInCampaignList = true;
	
	private SectorEntityToken centerMapOnEntity = null;
	
	public CommMessage() {
	}
	
	public CommMessage(String subject) {
		this.subject = subject;
	}
	
	public CommMessage(String subject, Color subjectColor) {
		this.subject = subject;
		this.subjectColor = subjectColor;
	}
	
	/**
	 * The icon argument is stored as the small icon; the subject color stays unset and so reads
	 * back as TEXT_COLOR.
	 */
	public CommMessage(String type, String subject, String icon) {
		this.type = type;
		this.subject = subject;
		this.smallIcon = icon;
	}

	public SectorEntityToken getCenterMapOnEntity() {
		return centerMapOnEntity;
	}

	public void setCenterMapOnEntity(SectorEntityToken centerMapOnEntity) {
		this.centerMapOnEntity = centerMapOnEntity;
	}

	public Vector2f getLocInHyper() {
		return locInHyper;
	}

	public void setLocInHyper(Vector2f locInHyper) {
		this.locInHyper = locInHyper;
	}

	public boolean isShowInCampaignList() {
		return showInCampaignList;
	}

	public void setShowInCampaignList(boolean showInCampaignList) {
		this.showInCampaignList = showInCampaignList;
	}

	public Color getSubjectColor() {
		// Falls back to TEXT_COLOR when no color was given, as with every constructor except the
		// one that takes a color.
		if (subjectColor == null) return TEXT_COLOR;
		return subjectColor;
	}

	public void setSubjectColor(Color subjectColor) {
		this.subjectColor = subjectColor;
	}

	public OnMessageDeliveryScript getOnDelivery() {
		return onDelivery;
	}

	public void setOnDelivery(OnMessageDeliveryScript onDelivery) {
		this.onDelivery = onDelivery;
	}

	public String getId() {
		return id;
	}
	
	public boolean isAddToIntelTab() {
		return addToIntelTab;
	}

	public void setAddToIntelTab(boolean addToIntelTab) {
		this.addToIntelTab = addToIntelTab;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getShortType() {
		return shortType;
	}

	public void setShortType(String shortType) {
		this.shortType = shortType;
	}

	public String getDeliveredBy() {
		return deliveredBy;
	}

	public void setDeliveredBy(String deliveredBy) {
		this.deliveredBy = deliveredBy;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public long getTimeSent() {
		return timeSent;
	}

	public void setTimeSent(long timeSent) {
		this.timeSent = timeSent;
	}

	public long getTimeReceived() {
		return timeReceived;
	}

	public void setTimeReceived(long timeReceived) {
		this.timeReceived = timeReceived;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public MessageSectionAPI getSection1() {
		return section1;
	}

	public MessageSectionAPI getSection2() {
		return section2;
	}

	public MessageSectionAPI getSection3() {
		return section3;
	}
	
	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getSmallIcon() {
		return smallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}

	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}

	public String getStarSystemId() {
		return starSystemId;
	}
	
	public StarSystemAPI getStarSystem() {
		// Only the id is stored; the system is looked up from the campaign engine on each call,
		// and a null id skips the lookup.
		if (getStarSystemId() == null) return null;
		return CampaignEngine.getInstance().getStarSystem(getStarSystemId());
	}
	
	public void setStarSystemId(String starSystemId) {
		this.starSystemId = starSystemId;
	}

	public String getLocationString() {
		return locationString;
	}

	public void setLocationString(String locationString) {
		this.locationString = locationString;
	}
	
	
	public MessageClickAction getAction() {
		return action;
	}

	public void setAction(MessageClickAction action) {
		this.action = action;
	}
	
	public Highlights getSubjectHighlights() {
		return subjectHighlights;
	}

	public void setSubjectHighlights(Highlights subjectHighlights) {
		this.subjectHighlights = subjectHighlights;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Object getCustomData() {
		return customData;
	}

	public void setCustomData(Object customData) {
		this.customData = customData;
	}
	
	public CampaignEventPlugin getEvent() {
		// customData is untyped; only a CampaignEventPlugin is returned here, and any other value
		// or null gives null.
		if (customData instanceof CampaignEventPlugin) {
			return (CampaignEventPlugin) customData;
		}
		return null;
	}
	
	/**
	 * One heading-plus-body entry; either part may be null, since the heading-only and body-only
	 * add methods in MessageSection leave one of them unset.
	 */
	public static class MessagePara implements DoNotObfuscate, MessageParaAPI {
		private String heading;
		private String body;
		private Color headingColor;
		private Color bodyColor;
		public String getHeading() {
			return heading;
		}
		public void setHeading(String heading) {
			this.heading = heading;
		}
		public String getBody() {
			return body;
		}
		public void setBody(String body) {
			this.body = body;
		}
		public Color getHeadingColor() {
			return headingColor;
		}
		public void setHeadingColor(Color headingColor) {
			this.headingColor = headingColor;
		}
		public Color getBodyColor() {
			return bodyColor;
		}
		public void setBodyColor(Color bodyColor) {
			this.bodyColor = bodyColor;
		}
	}
	
	public static class MessageSection implements DoNotObfuscate, MessageSectionAPI {
		private String title;
		private List<MessageParaAPI> body = new ArrayList<MessageParaAPI>();
		/**
		 * Empty arrays rather than null, so readers can loop over highlights and colors without a
		 * null check; the setters store whatever array is passed, null included.
		 */
		private String[] highlights = new String[0];
		private Color[] highlightColors = new Color[0];
		
		public String getTitle() {
			return title;
		}
		public List<MessageParaAPI> getBody() {
			return body;
		}
		/**
		 * Looks only at paragraphs, so a section with a title but no paragraphs still counts as
		 * empty.
		 */
		public boolean isEmpty() {
			return body.isEmpty();
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String[] getHighlights() {
			return highlights;
		}
		public void setHighlights(String[] highlights) {
			this.highlights = highlights;
		}
		public Color[] getHighlightColors() {
			return highlightColors;
		}
		public void setHighlightColors(Color[] highlightColors) {
			this.highlightColors = highlightColors;
		}
		public void addFirstPara(String heading, Color headingColor,
				String body, Color bodyColor) {
			MessagePara mp = new MessagePara();
			mp.heading = heading;
			mp.headingColor = headingColor;
			mp.body = body;
			mp.bodyColor = bodyColor;
			// Inserting at index 0 shifts existing paragraphs down, so repeated calls put the
			// latest first: adding A first and then B first gives B, A.
			this.body.add(0, mp);
		}
		public void addPara(String heading, Color headingColor,
				String body, Color bodyColor) {
			MessagePara mp = new MessagePara();
			mp.heading = heading;
			mp.headingColor = headingColor;
			mp.body = body;
			mp.bodyColor = bodyColor;
			this.body.add(mp);
		}
		
		public void addPara(String heading, Color headingColor,
				String body) {
			MessagePara mp = new MessagePara();
			mp.heading = heading;
			mp.headingColor = headingColor;
			mp.body = body;
			// The body color defaults to TEXT_COLOR when the caller supplies only the heading
			// color.
			mp.bodyColor = TEXT_COLOR;
			this.body.add(mp);
		}
		
		public void addPara(String heading,
				String body) {
			MessagePara mp = new MessagePara();
			mp.heading = heading;
			// Both colors take the shared defaults, HEADING_COLOR for the heading and TEXT_COLOR
			// for the body.
			mp.headingColor = HEADING_COLOR;
			mp.body = body;
			mp.bodyColor = TEXT_COLOR;
			this.body.add(mp);
		}
		
		public void addHeading(String heading, Color headingColor) {
			MessagePara mp = new MessagePara();
			mp.heading = heading;
			mp.headingColor = headingColor;
			// Heading-only entry: the body stays null while the body color is still set to
			// TEXT_COLOR.
			mp.body = null;
			mp.bodyColor = TEXT_COLOR;
			this.body.add(mp);
		}
		
		public void addFirstHeading(String heading, Color headingColor) {
			MessagePara mp = new MessagePara();
			mp.heading = heading;
			mp.headingColor = headingColor;
			mp.body = null;
			mp.bodyColor = TEXT_COLOR;
			// Same heading-only entry as addHeading, but inserted at the front like addFirstPara.
			this.body.add(0, mp);
		}
		
		public void addPara(String body) {
			MessagePara mp = new MessagePara();
			// Body-only entry, with both the heading and its color left null.
			mp.heading = null;
			mp.headingColor = null;
			mp.body = body;
			mp.bodyColor = TEXT_COLOR;
			this.body.add(mp);
		}
		
	}
	
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Color getNoteColor() {
		return noteColor;
	}

	public void setNoteColor(Color noteColor) {
		this.noteColor = noteColor;
	}
	
	public boolean hasTag(String tag) {
		if (tags == null) return false;
		return tags.contains(tag);
	}
	
	public void addTag(String tag) {
		if (tags == null) {
			tags = new HashSet<String>();
		}
		tags.add(tag);
	}
	
	public void removeTag(String tag) {
		// Once the last tag is removed, the set drops back to null, the same state as before any
		// tag was added.
		if (tags == null) return;
		tags.remove(tag);
		if (tags.isEmpty()) {
			tags = null;
		}
	}
	
	public Collection<String> getTags() {
		// With no tags, a new empty list is returned, so adding to it changes nothing; otherwise
		// the live set is returned and edits to it reach the message.
		if (tags == null) return new ArrayList<String>();
		return tags;
	}
	
	public void clearTags() {
		// Unlike removeTag, this keeps the emptied set instead of nulling it; hasTag and getTags
		// give the same results either way.
		if (tags != null) {
			tags.clear();
		}
	}

	public Map<String, Object> getCustomMap() {
		return customMap;
	}

	public void setCustomMap(Map<String, Object> customMap) {
		this.customMap = customMap;
	}
	
	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}
	
	public String getMarketId() {
		// An explicit id wins; otherwise the id comes from the market of the attached event's
		// target. Example: with marketId null and an event whose target has a market, that
		// market's id is returned; with no event, no target or no market, null is returned.
		if (marketId == null) {
			CampaignEventPlugin ev = getEvent();
			if (ev != null) {
				CampaignEventTarget target = ev.getEventTarget();
				if (target != null && target.getMarket() != null) {
					return target.getMarket().getId();
				}
			}
		}
		return marketId;
	}
	
	public MarketAPI getMarket() {
		String id = getMarketId();
		if (id == null) return null;
		// Resolved through the engine's economy on each call; returns null when getMarketId yields
		// no id.
		return CampaignEngine.getInstance().getEconomy().getMarket(id);
	}
	
	public List<CampaignEventPlugin.PriceUpdatePlugin> getPriceUpdates() {
		return priceUpdates;
	}

	public void setPriceUpdates(List<CampaignEventPlugin.PriceUpdatePlugin> priceUpdates) {
		this.priceUpdates = priceUpdates;
	}

	/**
	 * Builds a randomized sample message flagged for the intel tab; each call draws fresh random
	 * values, so two calls usually differ.
	 */
	public static CommMessage createTestMessage() {
		CommMessage msg = new CommMessage();
		msg.setAddToIntelTab(true);
		// Math.random returns a value in [0, 1), so this branch is taken about 75% of the time.
		if ((float) Math.random() > 0.25f) {
			msg.type = "新闻报道";
			msg.shortType = "新闻";
		} else {
			msg.type = "紧急公告";
			msg.shortType = "公告";
		}
		if ((float) Math.random() > 0.5f) {
			msg.sender = "霸主广播服务";
		} else {
			msg.sender = "自由新闻网络";
		}
		// One draw picks the topic: values above 0.8, 0.6, 0.4 and 0.2 select the first four cases
		// and the rest fall to the last, so each band covers about one fifth of the range.
		float pick = (float) Math.random();
		if (pick > 0.8f) {
			msg.subject = "Asharu 食品短缺";
			msg.starSystemId = "Corvus";
			msg.locationString = "Asharu";
			msg.getSection1().addPara("在 Asharu 出现的粮食短缺已引起 Corvus 各界的广泛关注。由于食品价格不断上涨，有传闻说一个"
									+ "救援舰队被安排在附近准备出发。");
		} else if (pick > 0.6) {
			msg.subject = "Sindria 食品短缺";
			msg.starSystemId = "Askonia";
			msg.locationString = "Sindria";
			msg.getSection1().addPara("在 Asharu 出现的粮食短缺已引起 Corvus 各界的广泛关注。由于食品价格不断上涨，有传闻说一个"
									+ "救援舰队被安排在附近准备出发。");
		} else if (pick > 0.4f) {
			msg.subject = "海盗活动提高";
			msg.starSystemId = "Valhalla";
			msg.locationString = "超空间";
		} else if (pick > 0.2f) {
			msg.subject = "Cruor 工业设备短缺";
			msg.starSystemId = "Askonia";
			msg.locationString = "Cruor";
		} else {
			msg.subject = "New Maxios 的有机物库存量过剩";
			msg.starSystemId = "Magec";
			msg.locationString = "New Maxios";
		}
		// The same highlight text and color are set whichever topic was chosen.
		Highlights h = new Highlights();
		h.setText("Food");
		h.setColors(HIGHLIGHT_COLOR);
		msg.setSubjectHighlights(h);
		
		
		// Added for every topic, so the first two cases, which already added a paragraph, end with
		// two paragraphs in section 1 and the others with one.
		msg.getSection1().addPara("在 Asharu 出现的粮食短缺已引起 Corvus 各界的广泛关注。由于食品价格不断上涨，有传闻说一个"
				+ "救援舰队被安排在附近准备出发。");
		
		String[] spriteIds = new String[] {
				"graphics/hullmods/expanded_missile_racks.png",
				"graphics/hullmods/automated_repair_unit.png",
				"graphics/hullmods/targeting_core.png",
				"graphics/hullmods/extended_shields.png",
				"graphics/hullmods/heavy_armor.png",
		};
		String[] imageIds = new String[] {
				"graphics/illustrations/cargo_loading.jpg",
				"graphics/illustrations/space_wreckage_compressed.jpg",
				"graphics/illustrations/hull_breach.jpg",
				"graphics/illustrations/entering_hyperspace.jpg",
				"graphics/illustrations/exiting_hyperspace.jpg",
				"graphics/illustrations/city_from_above.jpg",
				"graphics/illustrations/desert_moons_ruins.jpg",
				"graphics/illustrations/quartermaster.jpg"
		};
		// Math.random() * length lies in [0, length), so the cast always gives a valid index: 0.99
		// times 5 is 4.95, which truncates to 4, the last sprite.
		msg.smallIcon = spriteIds[(int) (Math.random() * spriteIds.length)];
		msg.image = imageIds[(int) (Math.random() * imageIds.length)];
		return msg;
	}

}
