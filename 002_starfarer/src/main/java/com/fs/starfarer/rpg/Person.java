/*
 * Models a campaign character: identity, name and gender, portrait, faction-relative rank and
 * post, personality, skills, memory, tags and contact bookkeeping. Rank, post and faction are
 * looked up by id through the running CampaignEngine on each call, so those calls need an engine
 * instance. Memory, the relationship to the player and the tag set are created lazily. The
 * serialization hooks readResolve and writeReplace restore defaults on load and drop a near-zero
 * player relationship on save. Voice is stored in memory under $voice and tracked by an override
 * flag that setImportanceAndVoice consults.
 */
package com.fs.starfarer.rpg;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.PersonImportance;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.characters.PersonalityAPI;
import com.fs.starfarer.api.characters.RelationshipAPI;
import com.fs.starfarer.api.impl.campaign.ids.Ranks;
import com.fs.starfarer.api.loading.ContactTagSpec;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CharacterStats;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.campaign.Relationship;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Person implements PersonAPI, DoNotObfuscate {
	private String id;
	/**
	 * Transient, so it is not saved; readResolve rebuilds it from personalityId after loading, and
	 * both setPersonality overloads keep the two fields in step.
	 */
	private transient Personality personality;
	private String personalityId;
	private FullName name;
	private String portraitSprite;
	private String rankId = Ranks.SPACE_COMMANDER;
	private String postId = Ranks.POST_FLEET_COMMANDER;
	private Memory memory;
	private CharacterStats stats;
	/**
	 * Count of open reasons to contact the player; decrWantsToContactReasons keeps it at zero or
	 * above.
	 */
	private int wantsToContactReasonsCount = 0;
	private float contactWeight = 1f;
	private String factionId = "neutral";
	private String aiCoreId = null;
	/**
	 * Created lazily by getRelToPlayer and set back to null by writeReplace when near zero, so
	 * null means no stored relationship.
	 */
	private Relationship relToPlayer = null;
	private boolean advanced = false;
	private CampaignFleetAPI fleet = null;
	private MarketAPI market = null;
	
	private PersonImportance importance = PersonImportance.MEDIUM;
	
	private HashSet<String> tags = null; // created on demand
	
	public Person() {
		this("steady");
	}
	public Person(String personality) {
		// Each new person gets a generated id prefixed with p_; setId can replace it.
		id = "p_" + Misc.genUID();
		stats = new CharacterStats();
		this.personalityId = personality;
		this.personality = SpecStore.getSpec(Personality.class, personality);
		this.name = new FullName("", "", FullName.Gender.ANY);
		this.portraitSprite = StarfarerSettings.getSpriteName("misc", "default_portrait");
	}
	
	
	
	/**
	 * Returns one string for MALE and another for FEMALE, ANY or any other gender; the three
	 * pronoun getters below follow the same rule.
	 */
	public String getHimOrHer() {
		if (this.getGender() == FullName.Gender.MALE) return "他";
		return "她";
	}
	
	public String getHisOrHer() {
		if (this.getGender() == FullName.Gender.MALE) return "他";
		return "她";
	}
	
	public String getHeOrShe() {
		if (this.getGender() == FullName.Gender.MALE) return "他";
		return "她";
	}
	
	public String getManOrWoman() {
		if (this.getGender() == FullName.Gender.MALE) return "男人";
		return "女人";
	}

	public CampaignFleetAPI getFleet() {
		return fleet;
	}

	public void setFleet(CampaignFleetAPI fleet) {
		this.fleet = fleet;
	}

	public MarketAPI getMarket() {
		return market;
	}

	public void setMarket(MarketAPI market) {
		this.market = market;
	}

	/**
	 * Null when the person has no fleet; otherwise delegates to that fleet's commander stats.
	 */
	public MutableCharacterStatsAPI getFleetCommanderStats() {
		if (fleet == null) return null;
		return fleet.getCommanderStats();
	}
	
	public String getAICoreId() {
		return aiCoreId;
	}

	public void setAICoreId(String aiCoreId) {
		this.aiCoreId = aiCoreId;
	}
	
	public boolean isAICore() {
		if (aiCoreId != null) return true;
		return false;
	}
	
	/**
	 * True only while the portrait equals the settings default sprite that the constructor and
	 * readResolve assign.
	 */
	public boolean isDefault() {
		if (portraitSprite != null && portraitSprite.equals(StarfarerSettings.getSpriteName("misc", "default_portrait"))) return true;
		return false;
	}
	
	/**
	 * Compares by identity with the engine's player person, and returns false instead of failing
	 * when no engine instance exists.
	 */
	public boolean isPlayer() {
		if (CampaignEngine.hasInstance() && 
				CampaignEngine.getInstance().getPlayerPerson() == this) return true;
		return false;
	}
	
	/**
	 * Called by serialization after loading; each null field is filled with the default the
	 * constructor would give, so saves that lack these fields still load into a usable object.
	 */
	Object readResolve() {
		if (stats == null) stats = new CharacterStats();
		if (portraitSprite == null) portraitSprite = StarfarerSettings.getSpriteName("misc", "default_portrait");
		if (name == null) name = new FullName("", "", FullName.Gender.ANY);
		if (personality == null) personality = SpecStore.getSpec(Personality.class, personalityId);
		// Loaded data without an importance falls back to VERY_LOW, not the MEDIUM that new
		// instances start with.
		if (importance == null) importance = PersonImportance.VERY_LOW;
		
		return this;
	}
	
	Object writeReplace() {
		// Called before saving: a relationship within 0.0005 of zero, e.g. 0.0003, is not written,
		// and getRelToPlayer later recreates a fresh one on demand.
		if (relToPlayer != null && Math.abs(relToPlayer.getRel()) < 0.0005f) {
			relToPlayer = null;
		}
		return this;
	}
	
	
	public Faction getFaction() {
		// Resolves the faction by id on every call, so setFaction takes effect immediately and
		// this needs a running CampaignEngine.
		return CampaignEngine.getInstance().getFaction(factionId);
	}
	public void setFaction(String factionId) {
		this.factionId = factionId;
	}
	
	public Relationship getRelToPlayer() {
		if (relToPlayer == null) {
			relToPlayer = new Relationship(new RelationshipAPI.RelationshipTarget(RelationshipAPI.RelationshipTargetType.PLAYER));
		}
		return relToPlayer;
	}

	public void advance(float amount) {
		if (memory != null) memory.advance(amount);
		advanced = true;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}


	/**
	 * Unlike getMemoryWithoutUpdate, lets every campaign plugin refresh person facts in the memory
	 * before returning it, so it needs an engine instance and runs the plugin pass on each call.
	 */
	public Memory getMemory() {
		if (memory == null) {
			memory = new Memory();
		}
		for (CampaignPlugin plugin : CampaignEngine.getInstance().getModAndPluginData().getPlugins()) {
			plugin.updatePersonFacts(this, memory);
		}
		return memory;
	}

	public MemoryAPI getMemoryWithoutUpdate() {
		if (memory == null) {
			memory = new Memory();
		}
		return memory;
	}



	public CharacterStats getStats() {
		if (stats == null) stats = new CharacterStats();
		return stats;
	}
	public void setStats(MutableCharacterStatsAPI stats) {
		// The cast means the argument must be a CharacterStats, otherwise a ClassCastException is
		// thrown.
		this.stats = (CharacterStats) stats;
	}


	public Personality getPersonality() {
		return personality;
	}
	public PersonalityAPI getPersonalityAPI() {
		return personality;
	}
	public void setPersonality(Personality personality) {
		this.personality = personality;
		// Needs a non-null personality; its id is kept so the transient object can be rebuilt
		// after loading.
		this.personalityId = personality.getId();
	}
	public void setPersonality(String personalityId) {
		this.personalityId = personalityId;
		this.personality = SpecStore.getSpec(Personality.class, personalityId);
	}
	public FullName getName() {
		return name;
	}
	public String getNameString() {
		return name.getFullName();
	}
	public void setName(FullName name) {
		this.name = name;
	}
	
	public String getPortraitSprite() {
		return portraitSprite;
	}
	public void setPortraitSprite(String portraitSprite) {
		this.portraitSprite = portraitSprite;
	}
	public String getRank() {
		if (rankId == null) return null;
		// The faction turns the rank id into display text; a null rank id gives null without
		// touching the faction.
		return getFaction().getRank(rankId);
	}
	public String getRankArticle() {
		if (getRank() == null) return " ";
		char c = getRank().charAt(0);
		if (c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u') {
			return " ";
		}
		return " ";
	}	
	public void setRankId(String rankId) {
		this.rankId = rankId;
	}
	public String getPost() {
		if (postId == null) return null;
		return getFaction().getPost(postId);
	}
	public String getPostArticle() {
		if (getPost() == null) return " ";
		char c = getPost().toLowerCase().charAt(0);
		if (c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u') {
			return " ";
		}
		return " ";
	}
	public void setPostId(String postId) {
		this.postId = postId;
	}
	
	public String getRankId() {
		return rankId;
	}
	public String getPostId() {
		return postId;
	}
	public FullName.Gender getGender() {
		return name.getGender();
	}
	public void setGender(FullName.Gender gender) {
		name.setGender(gender);
	}
	public boolean isMale() {
		if (name.getGender() == FullName.Gender.MALE) return true;
		return false;
	}
	public boolean isFemale() {
		if (name.getGender() == FullName.Gender.FEMALE) return true;
		return false;
	}

	public boolean wantsToContactPlayer() {
		if (wantsToContactReasonsCount > 0) return true;
		return false;
	}

	public void incrWantsToContactReasons() {
		wantsToContactReasonsCount++;
	}

	public void decrWantsToContactReasons() {
		// Clamped at zero, so extra decrements leave no debt: after incr, decr, decr, incr the
		// count is 1 and wantsToContactPlayer is true.
		wantsToContactReasonsCount--;
		if (wantsToContactReasonsCount < 0) {
			wantsToContactReasonsCount = 0;
		}
	}

	public float getContactWeight() {
		return contactWeight;
	}

	public void setContactWeight(float contactWeight) {
		this.contactWeight = contactWeight;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean hasTag(String tag) {
		if (tags == null) return false;
		return tags.contains(tag);
	}
	public void addTag(String tag) {
		// The set exists only while it holds tags; removeTag and clearTags set it back to null
		// once it is empty.
		if (tags == null) tags = new HashSet<String>();
		tags.add(tag);
	}
	public void removeTag(String tag) {
		if (tags == null) return;
		tags.remove(tag);
		if (tags.isEmpty()) tags = null;
	}
	public Set<String> getTags() {
		// With no tags a new empty set is returned, so adding to it does not tag the person;
		// otherwise the live set is returned.
		if (tags == null) return new HashSet<String>();
		return tags;
	}
	public void clearTags() {
		if (tags != null) {
			tags.clear();
			tags = null;
		}
	}
	
	
	public List<ContactTagSpec> getSortedContactTags() {
		List<ContactTagSpec> result = new ArrayList<ContactTagSpec>();
		for (String tag : getTags()) {
			// Tags with no matching ContactTagSpec are skipped.
			ContactTagSpec spec = SpecStore.findSpec(ContactTagSpec.class, tag, true);
			if (spec != null) result.add(spec);
		}

		Collections.sort(result, new Comparator<ContactTagSpec>() {
			public int compare(ContactTagSpec o1, ContactTagSpec o2) {
				// signum keeps small gaps in order: sort values 2.5 and 2.0 differ by 0.5, which a
				// plain int cast would turn into 0, while signum gives 1.
				return (int) Math.signum(o1.getSort() - o2.getSort());
			}
		});
		return result;
	}
	
	public List<String> getSortedContactTagStrings() {
		List<String> result = new ArrayList<String>();
		for (ContactTagSpec tag : getSortedContactTags()) {
			result.add(tag.getName());
		}
		return result;		
	}

	
	
	
	
	
	public PersonImportance getImportance() {
		return importance;
	}

	public void setImportance(PersonImportance importance) {
		this.importance = importance;
	}
	
	public void setImportanceAndVoice(PersonImportance importance, Random random) {
		// A voice is picked from the faction only while no override is set; setVoice then sets the
		// override, so later calls keep that first voice and only change importance.
		if (voiceOverride == null) {
			setVoice(getFaction().pickVoice(importance, random));
		}
		this.importance = importance;
	}
	
	protected Boolean voiceOverride = null;
	/**
	 * A non-null voice is stored in memory and sets the override; null removes the memory entry
	 * and clears the override.
	 */
	public void setVoice(String voice) {
		if (voice != null) {
			getMemoryWithoutUpdate().set("$voice", voice);
			voiceOverride = true;
		} else {
			getMemoryWithoutUpdate().unset("$voice");
			voiceOverride = null;
		}
	}
	public String getVoice() {
		return getMemoryWithoutUpdate().getString("$voice");
	}
	
	
	@Override
	public String toString() {
		// Joins name, post id and tags, e.g. a name, a post id and its tag list in brackets.
		return getNameString() + ", " + getPostId() + " [" + Misc.getAndJoined(new ArrayList<String>(getTags())) + "]";
	}
}
