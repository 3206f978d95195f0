/*
 * Holds the whole campaign sector: hyperspace and the list of star systems, factions, economy,
 * player fleet and character, clock, memory, scripts and event listeners, and it also serves as
 * the factory for campaign objects. A single static instance is installed into Global as both the
 * sector and the factory, and most callers reach it through getInstance. Each frame the UI layer
 * calls advance, which ticks managers, the economy, memories and locations, then runs engine-level
 * scripts. The engine registers itself as change listener on every location's object repository,
 * so objectAdded and objectRemoved keep the id-to-entity map in step with entity adds and
 * removals. Deserialization passes through readResolve, which rebuilds transient state and fills
 * in missing fields before the engine is used again.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.anim.AnimationManager;
import com.fs.graphics.util.Fader;
import com.fs.profiler.Profiler;
import com.fs.starfarer.sound.SoundPlayer;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.FactoryAPI;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.AutofitVariantsAPI;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.CampaignProgressIndicatorAPI;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.FleetStubAPI;
import com.fs.starfarer.api.campaign.GenericPluginManagerAPI;
import com.fs.starfarer.api.campaign.IntelDataAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.NascentGravityWellAPI;
import com.fs.starfarer.api.campaign.OnMessageDeliveryScript;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.PlayerMarketTransaction;
import com.fs.starfarer.api.campaign.PluginPickerAPI;
import com.fs.starfarer.api.campaign.ReputationActionResponsePlugin;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.comm.MessagePriority;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerUtil;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.campaign.rules.RuleAPI;
import com.fs.starfarer.api.campaign.rules.RuleTokenReplacementGeneratorPlugin;
import com.fs.starfarer.api.campaign.rules.RulesAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.OfficerDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.CrewCompositionAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.DevMenuOptions;
import com.fs.starfarer.api.loading.CampaignPingSpec;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.HintPanelAPI;
import com.fs.starfarer.api.util.FaderUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.TimeoutTracker;
import com.fs.starfarer.campaign.accidents.AccidentReport;
import com.fs.starfarer.campaign.ai.ModularFleetAI;
import com.fs.starfarer.campaign.comms.MessageList;
import com.fs.starfarer.campaign.comms.CommMessage;
import com.fs.starfarer.campaign.comms.v2.IntelManager;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.PlanetConditionMarket;
import com.fs.starfarer.campaign.events.CampaignEventManager;
import com.fs.starfarer.campaign.fleet.Battle;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CampaignFleetMemberView;
import com.fs.starfarer.campaign.fleet.CampaignFloatingText;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.CrewComposition;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.fleet.FleetStub;
import com.fs.starfarer.campaign.fleet.NoFuelDriftScript;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.campaign.rules.Rules;
import com.fs.starfarer.campaign.ui.MessageDisplay;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.coreui.map.CourseWidget;
import com.fs.starfarer.coreui.refit.auto.SavedVariantData;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.FighterWingSpecStore;
import com.fs.starfarer.loading.WeaponSpecStore;
import com.fs.starfarer.loading.HullVariantSpecStore;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.rpg.ImportantPeople;
import com.fs.starfarer.rpg.OfficerData;
import com.fs.starfarer.rpg.Person;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.newui.CoreUI;
import com.fs.starfarer.ui.DialogParent;
import com.fs.starfarer.ui.UIDialog;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.starfarer.util.advance.AdvanceContext;
import com.fs.util.DoNotObfuscate;
import com.fs.util.container.repo.ObjectRepository;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.log4j.Logger;
import org.lwjgl.util.vector.Vector2f;

/**
 * One object answers both the SectorAPI and FactoryAPI roles, which is why setInstance registers
 * the same reference in Global twice. As ObjectRepository.ChangeListener it receives the add and
 * remove callbacks of hyperspace and every star system it created, and feeds them into idToEntity.
 */
public class CampaignEngine implements DoNotObfuscate, SectorAPI, FactoryAPI, ObjectRepository.ChangeListener {

   @SuppressWarnings("unused")
   private static Logger log = Logger.getLogger(CampaignEngine.class);
   
   /**
    * Engine-side view of the campaign UI: CampaignUIAPI plus hooks the engine and UI code use
    * internally. When no real UI has been set, getCampaignUI returns an implementation whose
    * methods do nothing and return false, null or empty values.
    */
   public static interface CampaignUI extends CampaignUIAPI {
      void setEngine(CampaignEngine engine);

      void addMessage(String message);
      void addMessage(String message, Color color);

      void clearMessages();

      boolean isShowingDialog();

      void showAccidentReport(AccidentReport report);

      void showNoise(float x, float y, float duration);

      void followEntity(SectorEntityToken entity, boolean removeFormationFleets);
      void setMovementDestination(float worldX, float worldY);
      void startBattle(BattleCreationContext context);

      void setDialogType(CampaignState.DialogType type);
      CampaignState.DialogType getDialogType();

      void dialogDismissed(UIDialog dialog, int action);

      DialogParent getDialogParent();
      
      MessageList getMessageList();

      void setDisallowPlayerInteractionsForOneFrame();

      float getZoomFactor();

      void suppressMusic(float seconds);

      CourseWidget getCourseWidget();
      
      CoreUI getCore();

      boolean isFollowingDirectCommand();
      void setFollowingDirectCommand(boolean follow);
   }
   
   /**
    * States of the per-fleet jump script built in doHyperspaceTransition. A normal jump runs
    * START, MOVING_TO_POINT, WARPING_OUT, FADE_OUT, SWITCHING_LOCATIONS, FADE_IN, WARPING_IN,
    * FINISH. Without a jump location START goes straight to WARPING_OUT; non-player fleets skip
    * both fades; ABORT is only entered from MOVING_TO_POINT.
    */
   public static enum TransitionState implements DoNotObfuscate {
      START, MOVING_TO_POINT, WARPING_OUT, FADE_OUT, SWITCHING_LOCATIONS, FADE_IN, WARPING_IN, FINISH, ABORT,
   }
   
   /**
    * Only stored and returned by the accessors at the end of the class; nothing else in this class
    * reads it.
    */
   private boolean isFastForwardIteration = false;

   private Hyperspace hyperspace;
   private List<StarSystem> starSystems;
   
   /**
    * Set through setRespawnLocation; respawnCoordinates has no setter, so callers change its
    * components through the vector returned by getRespawnCoordinates.
    */
   private LocationAPI respawnLocation = null;
   private Vector2f respawnCoordinates = new Vector2f();
   /**
    * Markets made by createMarket and createConditionMarket are bound to this economy instance.
    */
   private Economy economy = new Economy(false);
   
   private ImportantPeople importantPeople = new ImportantPeople();

   /**
    * Indicators added directly by addPingInternal. render draws them over the location, and
    * advance ticks them and drops any that report canCleanUp, but only when unpaused and not in
    * fast advance.
    */
   private List<ActionIndicator> pings;
   
   /**
    * The same "normal" default is restored by readResolve when a loaded engine has no difficulty.
    */
   private String difficulty = "normal";
   
   /**
    * Counter behind genUID; it is a non-transient field, so it is saved with the engine and
    * continues from where it left off after loading.
    */
   private long nextId = 0L;
   
   /**
    * Returns the counter in lowercase hex, then increments it: successive calls give "0", "1", ...
    * "9", "a", and the 256th call gives "ff". Ids are unique per engine only while nextId is never
    * reset, and the increment is not synchronized.
    */
   public String genUID() {
      String id = Long.toHexString(nextId);
      nextId++;
      return id;
   }
   
   private IntelManager intelManager = new IntelManager();
   
   /**
    * Field initializers such as economy, importantPeople, intelManager and characterData run
    * before this body, so only the collections and managers without initializers are created here.
    */
   public CampaignEngine() {
      starSystems = new ArrayList<StarSystem>();
      
      hyperspace = new Hyperspace();
      // Hooking the hyperspace repository first means any entity added to hyperspace from now on
      // is mirrored into idToEntity through objectAdded.
      hyperspace.getObjects().setListener(this);
      // Display name of hyperspace; the same object is also the one getAllLocations appends last.
      hyperspace.setName("超空间");
      
      factionManager = new FactionManager();
      animationManager = new AnimationManager();
      tooltipManager = new TooltipManager();
      
      scripts = new ArrayList<EveryFrameScript>();
      transientScripts = new ArrayList<EveryFrameScript>();
      listeners = new ArrayList<CampaignEventListener>();
      transientListeners = new ArrayList<CampaignEventListener>();
      // Listeners held here expire after a number of days counted down in advance while the game
      // is unpaused.
      listenersWithTimeout = new TimeoutTracker<CampaignEventListener>();
      
      campaignHelp = new CampaignHelpManager();
      
      eventManager = new CampaignEventManager();
      
      pings = new ArrayList<ActionIndicator>();
      
      // Permanent engine-level script, so it lives in the saved scripts list and runs through the
      // script loop at the end of advance.
      addScript(new NoFuelDriftScript());
   }
   
   /**
    * Drawn once from Misc.random when the engine is created; a new engine gets a new seed unless
    * setPlayerBattleSeed overwrites it.
    */
   private long playerBattleSeed = Misc.random.nextLong();
   public long getPlayerBattleSeed() {
      return playerBattleSeed;
   }
   
   public void setPlayerBattleSeed(long playerBattleSeed) {
      this.playerBattleSeed = playerBattleSeed;
   }
   
   private String seedString = null;
   public String getSeedString() {
      return seedString;
   }
   
   public void setSeedString(String seedString) {
      this.seedString = seedString;
   }
   
   public Economy getEconomy() {
      return this.economy;
   }

   /**
    * The current engine; getInstance creates one lazily and setInstance replaces it.
    */
   private static CampaignEngine instance;
   /**
    * Weak keys: an engine drops out of this map once nothing else refers to it, and the values are
    * only placeholder objects so the map works as a weak set.
    */
   public static WeakHashMap<CampaignEngine, java.lang.Object> allInstances = new WeakHashMap<CampaignEngine, java.lang.Object>();
   
   /**
    * Clears only the static field; Global still refers to the old engine and allInstances keeps
    * its entry until getInstance or setInstance replaces them.
    */
   public static void resetInstance() {
      instance = null;
   }
   
   /**
    * Lazy creation goes through setInstance so Global's sector and factory point at the new engine
    * as well.
    */
   public static CampaignEngine getInstance() {
      if (instance == null) {
         setInstance(new CampaignEngine());
      }
      return instance;
   }
   
   public static WeakHashMap<CampaignEngine, java.lang.Object> getAllInstances() {
      return allInstances;
   }
   
   public static void setAllInstances(WeakHashMap<CampaignEngine, java.lang.Object> allInstances) {
      CampaignEngine.allInstances = allInstances;
   }
   
   /**
    * Saved dev-menu options are dropped only when a different engine is installed. Global
    * registration and destroying the combat engine happen on every call, even when the same engine
    * is passed again. A null instance clears Global and is not added to allInstances.
    */
   public static void setInstance(CampaignEngine instance) {
      if (CampaignEngine.instance != instance) {
         DevMenuOptions.savedOptions = null;
      }
      CampaignEngine.instance = instance;
      Global.setSector(CampaignEngine.instance);
      Global.setFactory(CampaignEngine.instance);
      CombatEngine.destroyInstance();
      if (instance != null) {
         allInstances.put(instance, new java.lang.Object());
      }
   }
   
   public static boolean hasInstance() {
      return instance != null;
   }
   
   /**
    * Never returns null: with no UI set, each call builds a fresh anonymous object, so state set
    * on it (for example a fader from getSharedFader) is not kept between calls. Callers that chain
    * into its results, such as getCourseWidget or getCore, receive null in that case.
    */
   public CampaignUI getCampaignUI() {
      if (campaignUI == null) return new CampaignUI() {
         public void addMessage(String message) {}
         public void addMessage(String message, Color color) {}
         public void addMessage(String message, Color color, String highlight, Color highlightColor) {}
         public void addMessage(String message, String highlight, Color highlightColor) {}
         public void clearMessages() {}
         public boolean isShowingDialog() {return false;
         }
         public void showAccidentReport(AccidentReport report) {
         }
         public void showNoise(float x, float y, float duration) {
         }
         public void setEngine(CampaignEngine engine) {
         }
         public void followEntity(SectorEntityToken entity, boolean removeFormationFleets) {
         }
         public void setMovementDestination(float worldX, float worldY) {
         }
         public void startBattle(BattleCreationContext context) {
         }
         public void setDialogType(CampaignState.DialogType type) {
         }
         public CampaignState.DialogType getDialogType() {
            return null;
         }
         public void dialogDismissed(UIDialog dialog, int action) {
         }
         public DialogParent getDialogParent() {
            return null;
         }
         public MessageDisplay getMessageDisplay() {
            // A new MessageDisplay is made on every call, so nothing shown through it persists.
            return new MessageDisplay();
         }
         public void addMessage(CommMessage message) {
         }
         public MessageList getMessageList() {
            return null;
         }
         public void setDisallowPlayerInteractionsForOneFrame() {
         }
         public FaderUtil getSharedFader() {
            // Also a new fader per call, so fading progress made on one returned object is not
            // seen by the next caller.
            return new FaderUtil(0f, 0.5f, 0.5f, true, true);
         }
         public void suppressMusic(float seconds) {
         }
         public float getZoomFactor() {
            return 1f;
         }
         public boolean showConfirmDialog(String text, String okText, String cancelText, float pos1, float pos2, Script confirm, Script cancel) {
            return false;
         }
         public boolean showConfirmDialog(String text, String okText, String cancelText, Script confirm, Script cancel) {
            return false;
         }
         public boolean isShowingMenu() {
            return false;
         }
         public void resetViewOffset() {
         }
         public void addMessage(String message, Color textColor, String highlight1, String highlight2, 
               Color highlight1Color, Color highlight2Color) {
         }
         public void addMessage(String message, Color textColor, String highlight1, String highlight2,
               String highlight3, Color highlight1Color, Color highlight2Color, Color highlight3Color) {
         }
         public void addMessage(CommMessageAPI message) {
         }
         public List<HullModSpecAPI> getAvailableHullModsCopy() {
            return new ArrayList<HullModSpecAPI>();
         }
         public List<String> getAvailableHullModIds() {
             return null;
         }
         public boolean isHullModAvailable(String id) {
            return false;
         }
         public CourseWidget getCourseWidget() {
            return null;
         }
         public CoreUI getCore() {
            return null;
         }
         public void addMessage(IntelInfoPlugin message) {
         }
         public void addMessage(IntelInfoPlugin message, CommMessageAPI.MessageClickAction action) {
         }
         public void addMessage(IntelInfoPlugin message, CommMessageAPI.MessageClickAction action, java.lang.Object actionData) {
         }
         public boolean isFollowingDirectCommand() {
            return false;
         }
         public void setFollowingDirectCommand(boolean follow) {
         }
         public HintPanelAPI getHintPanel() {
            return null;
         }
         public void quickLoad() {
         }
         public CoreUITabId getCurrentCoreTab() {
            return null;
         }
         public void cmdCodex() {
         }
         public void cmdExitWithoutSaving() {
         }
         public void cmdLoad() {
         }
         public void cmdSave() {
         }
         public void cmdSaveAndExit() {
         }
         public void cmdSaveCopy() {
         }
         public void cmdSettings() {
         }
         public void clearLaidInCourse() {
         }
         public boolean showPlayerFactionConfigDialog() {
            return false;
         }
         public void showHelpPopupIfPossible(String categoryId) {
         }
         public boolean isFastForward() {
            return false;
         }
         public SectorEntityToken getCurrentCourseTarget() {
            return null;
         }
         public float getLastLegDistance(SectorEntityToken target) {
            return 0;
         }
         public String getNameForCourseTarget(SectorEntityToken target, boolean highlightForManualTravel) {
            return null;
         }
         public SectorEntityToken getNextStepForCourse(SectorEntityToken target) {
            return null;
         }
         public void layInCourseForNextStep(SectorEntityToken target) {
         }
         public boolean isPlayerFleetFollowingMouse() {
            return false;
         }
         public void showCoreUITab(CoreUITabId id) {
         }
         public void showCoreUITab(CoreUITabId id, java.lang.Object param) {
         }
         public void showMessageDialog(String text) {
         }
         public boolean showInteractionDialog(SectorEntityToken target) {
            return false;
         }
         public InteractionDialogAPI getCurrentInteractionDialog() {
            return null;
         }
         public boolean showInteractionDialog(InteractionDialogPlugin plugin, SectorEntityToken context) {
            return false;
         }
      };
      
      return campaignUI;
   }
   
   /**
    * Goes through the static instance and the course widget, so it needs a real UI set with
    * setCampaignUI; without one getCourseWidget returns null.
    */
   public void layInCourseFor(SectorEntityToken target) {
      CampaignEngine.getInstance().getCampaignUI().getCourseWidget().layInCourseForNextStep(target);
   }
   
   public String getDifficulty() {
      return difficulty;
   }
   
   public void setDifficulty(String difficulty) {
      this.difficulty = difficulty;
   }
   
   public CampaignHelpManager getCampaignHelp() {
      return campaignHelp;
   }
   
   /**
    * Persistent mod data lives inside modAndPluginData, so it is saved and loaded along with the
    * engine.
    */
   public Map<String, java.lang.Object> getPersistentData() {
      return modAndPluginData.getPersistentData();
   }
   
   public void registerPlugin(CampaignPlugin plugin) {
      modAndPluginData.addPlugin(plugin);
   }
   public void unregisterPlugin(String id) {
      modAndPluginData.removePlugin(id);
   }
   public List<CampaignPlugin> getPlugins() {
      return modAndPluginData.getPlugins();
   }
   public ModAndPluginData getModAndPluginData() {
      return modAndPluginData;
   }
   /**
    * The same ModAndPluginData object acts as plugin store and plugin picker;
    * adjustPlayerReputation also asks it to pick reputation response plugins.
    */
   public PluginPickerAPI getPluginPicker() {
      return modAndPluginData;
   }
   
   /**
    * Created on first access by getUIData; advance calls getUIData every frame, so after the first
    * frame it always exists.
    */
   private CampaignUIPersistentData uiData;
   public CampaignUIPersistentData getUIData() {
      if (uiData == null) {
         uiData = new CampaignUIPersistentData();
      }
      return uiData;
   }
   
   public void setCampaignUI(CampaignUI campaignUI) {
      this.campaignUI = campaignUI;
   }
   
   /**
    * When the map is missing it is rebuilt from all locations first, so the new object may already
    * be in it and the put just overwrites the same key. Objects that are not SectorEntityToken are
    * ignored; a second entity with an id already present replaces the first in the map.
    */
   public void objectAdded(java.lang.Object object) {
      if (idToEntity == null) rebuildIDToEntityMap();
      if (!(object instanceof SectorEntityToken)) return;
      SectorEntityToken entity = (SectorEntityToken) object;
      idToEntity.put(entity.getId(), entity);
   }
   /**
    * Removes by id, so if two entities ever shared an id, removing one also drops the map entry of
    * the other; getEntityById then falls back to scanning the locations.
    */
   public void objectRemoved(java.lang.Object object) {
      if (idToEntity == null) rebuildIDToEntityMap();
      if (!(object instanceof SectorEntityToken)) return;
      SectorEntityToken entity = (SectorEntityToken) object;
      idToEntity.remove(entity.getId());
   }
   
   
   /**
    * Transient, so it is not saved; readResolve creates a new one after loading.
    */
   private transient TooltipManager tooltipManager;
   public TooltipManager getTooltipManager() {
      return tooltipManager;
   }
   
   /**
    * advance calls this every frame, and readResolve attaches no repository listeners, so this is
    * what hooks a loaded engine's hyperspace and star systems back into objectAdded and
    * objectRemoved.
    */
   public void readdChangeListeners() {
      hyperspace.getObjects().setListener(this);
      for (StarSystem system : starSystems) {
         system.getObjects().setListener(this);
      }
   }
   
   /**
    * Long.MIN_VALUE marks that no player battle has been recorded yet; any real timestamp compares
    * as later.
    */
   private long lastPlayerBattleTimestamp = Long.MIN_VALUE;
   private boolean lastPlayerBattleWon = false;
   
   public long getLastPlayerBattleTimestamp() {
      return lastPlayerBattleTimestamp;
   }
   public void setLastPlayerBattleTimestamp(long lastPlayerBattleTimestamp) {
      this.lastPlayerBattleTimestamp = lastPlayerBattleTimestamp;
   }
   public boolean isLastPlayerBattleWon() {
      return lastPlayerBattleWon;
   }
   public void setLastPlayerBattleWon(boolean lastPlayerBattleWon) {
      this.lastPlayerBattleWon = lastPlayerBattleWon;
   }
   
   /**
    * Read from the player character data, so replacing characterData through setCharacterData also
    * changes this answer.
    */
   public boolean isIronMode() {
      return characterData.isIronMode();
   }
   
   private FactionManager factionManager;
   public FactionManager getFactionManager() {
      return factionManager;
   }
   public List<FactionAPI> getAllFactions() {
      return getFactionManager().getAllFactions();
   }
   public Faction getFaction(String name) {
      return getFactionManager().getFaction(name);
   }

   /**
    * The player faction is looked up by the fixed id "player", the same id adjustPlayerReputation
    * treats specially.
    */
   public Faction getPlayerFaction() {
      return getFaction("player");
   }
   
   /**
    * Set by setSkipNextRender and consumed by render, which skips exactly one frame and clears the
    * flag.
    */
   private transient boolean skipNextRender = false;
   /**
    * Transient frame counter, back at 0 after loading; it only increases while unpaused and sets
    * which non-current location advance updates on a given frame.
    */
   private transient long frame = 0;

   //-------------------------------------------------------------
   
   private String saveDirName = "default";
   
   /**
    * Starts as a 1000 by 1000 viewport until setViewport is called; the jump script changes its
    * alpha multiplier to fade the view out and back in during player jumps.
    */
   private CombatViewport viewport = new CombatViewport(0,0,1000,1000);
   private CampaignFleet playerFleet;
   private PlayerCharacterData characterData = new PlayerCharacterData();
   
   /**
    * Both are transient, so after loading they are null until setListener and setCampaignUI are
    * called again; getCampaignUI covers the null UI meanwhile.
    */
   private transient CampaignListener listener;
   private transient CampaignUI campaignUI;
   
   private CampaignClock clock = new CampaignClock();
   private boolean paused = false;
   /**
    * Starts true; while it stays set the addPing methods add nothing and return null.
    */
   private boolean isInNewGameAdvance = true;
   /**
    * Switches advance between its normal path, where non-current locations are updated in turn,
    * and its fast path, where every location is updated every call.
    */
   private boolean isInFastAdvance = false;
   
   private SavedVariantData savedVariantData = new SavedVariantData();
   
   
   
   private AnimationManager animationManager;
   
   private BaseLocation currentLocation;
   
   private ModAndPluginData modAndPluginData = new ModAndPluginData();
   
   /**
    * Saved with the engine; transientScripts is not saved and is recreated empty by readResolve.
    * Both lists are run by the script loop at the end of advance.
    */
   private List<EveryFrameScript> scripts;
   private transient List<EveryFrameScript> transientScripts;
   
   private CampaignHelpManager campaignHelp;
   
   private CampaignEventManager eventManager;
   
   public AnimationManager getAnimationManager() {
      return animationManager;
   }
   
   public String getSaveDirName() {
      return saveDirName;
   }
   
   public void setSaveDirName(String saveDirName) {
      this.saveDirName = saveDirName;
   }
   
   public CampaignClock getClock() {
      return clock;
   }
   
   public CampaignListener getListener() {
      return listener;
   }
   
   public void setListener(CampaignListener listener) {
      this.listener = listener;
   }
   
   public void setPaused(boolean paused) {
      this.paused = paused;
   }
   
   public void setViewport(float x, float y, float width, float height) {
      viewport.set(x, y, width, height);
   }
   
   public CombatViewport getViewport() {
      return viewport;
   }
   
   public CampaignEventManager getEventManager() {
      return eventManager;
   }
   
   /**
    * Unlike addListener there is no duplicate check, so adding the same script twice makes it
    * advance twice per frame.
    */
   public void addScript(EveryFrameScript script) {
      scripts.add(script);
   }
   
   /**
    * Matches with isInstance, so a subclass of theClass counts; removeScriptsOfClass instead needs
    * the exact class.
    */
   public boolean hasScript(Class<?> theClass) {
      for (EveryFrameScript s : scripts) {
         if (theClass.isInstance(s)) return true;
      }
      return false;
   }
   
   public boolean hasTransientScript(Class<?> theClass) {
      for (EveryFrameScript s : transientScripts) {
         if (theClass.isInstance(s)) return true;
      }
      return false;
   }
   
   public void addTransientScript(EveryFrameScript script) {
      transientScripts.add(script);
   }
   
   /**
    * Three separate listener stores; getAllListeners concatenates them for every report method.
    */
   private List<CampaignEventListener> listeners;
   private transient List<CampaignEventListener> transientListeners;
   private TimeoutTracker<CampaignEventListener> listenersWithTimeout;
   
   /**
    * Duplicates are rejected only within this list, as decided by contains; a listener also added
    * as transient or with a timeout is still called once per store it is in.
    */
   public void addListener(CampaignEventListener listener) {
      if (!listeners.contains(listener)) {
         listeners.add(listener);
      }
   }
   /**
    * When the listener is already tracked the call does nothing, so its remaining timeout is not
    * extended. The timeout is in days and only counts down while unpaused.
    */
   public void addListenerWithTimeout(CampaignEventListener listener, float daysTimeout) {
      if (!listenersWithTimeout.contains(listener)) {
         listenersWithTimeout.set(listener, daysTimeout);
      }
   }
   public void addTransientListener(CampaignEventListener listener) {
      if (!transientListeners.contains(listener)) {
         transientListeners.add(listener);
      }
   }
   /**
    * Removes from all three stores, so the caller does not need to know which add method was used.
    */
   public void removeListener(CampaignEventListener listener) {
      listeners.remove(listener);
      transientListeners.remove(listener);
      listenersWithTimeout.remove(listener);
   }
   
   /**
    * Compares by identity, not equals, and keeps scanning after a match, so every occurrence of
    * the same script object is removed.
    */
   public void removeTransientScript(EveryFrameScript script) {
      Iterator<EveryFrameScript> iter = transientScripts.iterator();
      while (iter.hasNext()) {
         EveryFrameScript next = iter.next();
         if (next == script) iter.remove();
   
      }
   }
   
   /**
    * Returns the live list; advance iterates over a copy, so scripts may add or remove scripts
    * through these lists while they run.
    */
   public List<EveryFrameScript> getScripts() {
      return scripts;
   }
   public List<EveryFrameScript> getTransientScripts() {
      return transientScripts;
   }
   public void removeScript(EveryFrameScript script) {
      Iterator<EveryFrameScript> iter = scripts.iterator();
      while (iter.hasNext()) {
         EveryFrameScript next = iter.next();
         if (next == script) iter.remove();
   
      }
   }
   
   /**
    * Exact class comparison: instances of subclasses stay, unlike the isInstance match in
    * hasScript.
    */
   public void removeScriptsOfClass(Class clazz) {
      Iterator<EveryFrameScript> iter = scripts.iterator();
      while (iter.hasNext()) {
         EveryFrameScript next = iter.next();
         if (next.getClass() == clazz) iter.remove();
   
      }
   }
   public void removeTransientScriptsOfClass(Class clazz) {
      Iterator<EveryFrameScript> iter = transientScripts.iterator();
      while (iter.hasNext()) {
         EveryFrameScript next = iter.next();
         if (next.getClass() == clazz) iter.remove();
      }
   }
   

   /**
    * With no containing location the fleet is removed from the current location instead, so a
    * current location must exist for that case.
    */
   public void removeFleet(CampaignFleet fleet) {
      if (fleet.getContainingLocation() != null) {
         fleet.getContainingLocation().removeObject(fleet);
      } else {
         getCurrentLocation().removeObject(fleet);
      }
   }
   
   public void autoResolveBattle(CampaignFleet f1, CampaignFleet f2) {
      Profiler.begin("自动战斗");
   }
   
   public boolean isPaused() {
      return paused;
   }
   
   /**
    * Transient, so null after loading; null means the map must be rebuilt, which happens lazily in
    * the change callbacks, getEntityById, or advance when unpaused.
    */
   private transient Map<String, SectorEntityToken> idToEntity = null;

   public CampaignFleet getPlayerFleet() {
      return playerFleet;
   }
   
   public CharacterStats getPlayerStats() {
      return characterData.getPerson().getStats();
   }
   
   public PersonAPI getPlayerPerson() {
      return characterData.getPerson();
   }
   
   public ImportantPeople getImportantPeople() {
      return importantPeople;
   }
   
   /**
    * The cast means only a CampaignFleet may be passed. The fleet's AI is cleared and the player
    * person becomes its commander and, when present, the flagship's captain; passing null only
    * clears the field.
    */
   public void setPlayerFleet(CampaignFleetAPI fleet) {
      this.playerFleet = (CampaignFleet) fleet;
      
      if (fleet != null) {
         fleet.setAI(null);
         if (fleet.getFlagship() != null) {
            fleet.getFlagship().setCaptain(getCharacterData().getPerson());
         }
         fleet.setCommander(getCharacterData().getPerson());
      }
   }

   public PlayerCharacterData getCharacterData() {
      return characterData;
   }
   
   public void setCharacterData(PlayerCharacterData characterData) {
      this.characterData = characterData;
   }
   
   private GenericPluginManager genericPlugins = new GenericPluginManager();

   public GenericPluginManagerAPI getGenericPlugins() {
      return genericPlugins;
   }
   
   public IntelManager getIntelManager() {
      return intelManager;
   }
   
   private ListenerManager listenerManager = new ListenerManager();
   public ListenerManagerAPI getListenerManager() {
      return listenerManager;
   }

   /**
    * Deserialization hook: transient managers and lists are created anew, and fields that are null
    * in the loaded data are filled with the defaults the constructor or initializers would give.
    * idToEntity stays null so it is rebuilt lazily, and transient listeners and scripts start
    * empty, so code that added them must add them again.
    */
   java.lang.Object readResolve() {
      if (genericPlugins == null) {
         genericPlugins = new GenericPluginManager();
      }
      if (listenerManager == null) {
         listenerManager = new ListenerManager();
      }
      if (intelManager == null) {
         intelManager = new IntelManager();
      }
      
      tooltipManager = new TooltipManager();
      
      transientScripts = new ArrayList<EveryFrameScript>();
      
      if (listeners == null) {
         listeners = new ArrayList<CampaignEventListener>();
      }
      transientListeners = new ArrayList<CampaignEventListener>();

      
      if (savedVariantData == null) {
         savedVariantData = new SavedVariantData();
      }
      if (importantPeople == null) {
         importantPeople = new ImportantPeople();
      }
      if (modAndPluginData == null) {
         modAndPluginData = new ModAndPluginData();
      }
      if (scripts == null) {
         scripts = new ArrayList<EveryFrameScript>();
      }
      if (campaignHelp == null) {
         campaignHelp = new CampaignHelpManager();
      }
      if (eventManager == null) {
         eventManager = new CampaignEventManager();
      }
      if (pings == null) {
         pings = new ArrayList<ActionIndicator>();
      }
      if (difficulty == null) {
         difficulty = "normal";
      }
      return this;
   }
   /**
    * Serializes the engine as itself, so saving and loading go through readResolve on this same
    * class.
    */
   java.lang.Object writeReplace() {
      return this;
   }

   public Hyperspace getHyperspace() {
      return hyperspace;
   }
   
   /**
    * The old location is captured before assignment so the change report gets both; setting the
    * same location again reports nothing. The cast means the location must be a BaseLocation.
    */
   public void setCurrentLocation(LocationAPI location) {
      BaseLocation oldLocation = currentLocation;
      currentLocation = (BaseLocation) location;
      if (oldLocation != currentLocation) {
         ListenerUtil.reportCurrentLocationChanged(oldLocation, currentLocation);
      }
   }
   
   /**
    * The listener is hooked before the system is listed, so entities added to the new system go
    * through objectAdded. Names are not checked for duplicates; getStarSystem returns the first
    * match.
    */
   public StarSystemAPI createStarSystem(String name) {
      StarSystem system = new StarSystem(name);
      system.getObjects().setListener(this);
      starSystems.add(system);
      return system;
   }

   /**
    * Detaches the engine from the system's repository before dropping the system, so later changes
    * inside it no longer reach idToEntity.
    */
   public void removeStarSystem(StarSystemAPI system) {
      ((StarSystem)system).getObjects().setListener(null);
      starSystems.remove(system);
   }
   
   /**
    * Star systems in list order followed by hyperspace, in a new list each call.
    */
   public List<LocationAPI> getAllLocations() {
      List<LocationAPI> all = new ArrayList<LocationAPI>(getStarSystems());
      all.add(hyperspace);
      return all;
   }
   
   /**
    * A copy, so callers can change the returned list without changing the engine's own star system
    * list.
    */
   public List<StarSystemAPI> getStarSystems() {
      return new ArrayList<StarSystemAPI>(starSystems);
   }
   
   /**
    * Case-insensitive match on the base name returning the first system found; a null name never
    * matches, so the result is null.
    */
   public StarSystemAPI getStarSystem(String name) {
      for (StarSystem system : starSystems) {
         if (name != null && name.toLowerCase().equals(system.getBaseName().toLowerCase())) return system;
      }
      return null;
   }

   
   /**
    * Skips weapons marked as system weapons either by AI hint or by weapon type, leaving the ids
    * of the rest in the order WeaponSpecStore yields them.
    */
   public List getAllWeaponIds() {
      List list = new ArrayList();
      for (String id : WeaponSpecStore.getIds()) {
         BaseWeaponSpec spec = WeaponSpecStore.getSpec(id);
         if (spec.getAIHints().contains(WeaponAPI.AIHints.SYSTEM) ||
               spec.getType() == WeaponAPI.WeaponType.SYSTEM) continue;
         
         list.add(id);
      }
      
      return list;
   }
   
   /**
    * Keeps only empty-hull variants that are not fighters, and leaves out the two shuttlepod
    * variant ids by name.
    */
   public List getAllEmptyVariantIds() {
      List list = new ArrayList();
      for (String id : HullVariantSpecStore.getIds()) {
         HullVariantSpec spec = SpecStore.getSpec(HullVariantSpec.class, id);
         if (spec.isFighter()) continue;
         if (!spec.isEmptyHullVariant()) continue;
         
         if (spec.getHullVariantId().equals("shuttlepod_xfer") ||
             spec.getHullVariantId().equals("shuttlepod_Hull")) {
            continue;
         }
         
         list.add(id);
      }
      
      return list;
   }
   
   /**
    * Unlike the weapon and variant lists, every fighter wing id is returned without filtering.
    */
   public List getAllFighterWingIds() {
      List list = new ArrayList();
      for (String id : FighterWingSpecStore.getIds()) {
         FighterWingSpec spec = SpecStore.getSpec(FighterWingSpec.class, id);
         list.add(id);
      }
      
      return list;
   }
   
   /**
    * getCampaignUI never returns null, so with no UI set the message goes to the no-op
    * implementation and is dropped.
    */
   public void addMessage(String message) {
      if (getCampaignUI() != null)
         getCampaignUI().addMessage(message);
   }
   
   public void addMessage(String message, Color mainColor) {
      if (getCampaignUI() != null) 
         getCampaignUI().addMessage(message, mainColor);
   }
   
   public SavedVariantData getSavedVariantData() {
      return savedVariantData;
   }
   
   public AutofitVariantsAPI getAutofitVariants() {
      return savedVariantData;
   }
   
   /**
    * Delegates to savedVariantData, which getAutofitVariants also exposes under its API type.
    */
   public HullVariantSpec getSavedVariant(String variantId) {
      return savedVariantData.getSavedVariant(variantId);
   }
   
   public Collection<String> getAllSavedVariantIds() {
      return savedVariantData.getAllSavedVariantIds();
   }

   /**
    * Finds the closest visible, clickable entity near a point in the current location.
    * @param x X coordinate of the point.
    * @param y Y coordinate of the point.
    * @return
    */
   public CampaignEntity findClosest(float x, float y) {
      // A maxDist of 0 leaves only each entity's own radius as the limit, so the point has to lie
      // inside an entity for it to be picked.
      return findClosest(x, y, 0f);
   }
   
   /**
    * Finds the closest visible, clickable entity near a point in the current location.
    * @param x X coordinate of the point.
    * @param y Y coordinate of the point.
    * @param maxDist A cap on how far away the entity can be; an entity's own radius also counts as a cap.
    * @return
    */
   public CampaignEntity findClosest(float x, float y, float maxDist) {
      // Reads the current location and player fleet from the static instance rather than this
      // object; with no current location nothing can be found.
      BaseLocation curr = getInstance().getCurrentLocation();
      if (curr == null) return null;
      
      Vector2f loc = new Vector2f(x,y);
      List list = curr.getObjects().getList(CampaignEntity.class);
      float minDist = Float.MAX_VALUE;
      float minRad = Float.MAX_VALUE;
      CampaignEntity closest = null;
      
      // Filters out the player fleet, terrain, non-clickable, hidden or unseen entities, entities
      // seen only as sensor contacts, and custom entities set not to show, before any distance is
      // measured.
      for (CampaignEntity entity : (List<CampaignEntity>)list) {
         if (entity == getInstance().getPlayerFleet()) continue;
         if (entity.hasTag("terrain")) continue;
         if (entity.hasTag("non_clickable")) continue;
         if (!entity.isVisibleToPlayerFleet()) continue;
         if (entity.isHidden()) continue;
         
         SectorEntityToken.VisibilityLevel visibility = entity.getVisibilityLevelToPlayerFleet();
         if (visibility == SectorEntityToken.VisibilityLevel.SENSOR_CONTACT) continue;
         if (visibility == SectorEntityToken.VisibilityLevel.NONE) continue;
         
         // checks if there's a hook that hides this entity from the campaign map
         if (entity instanceof CustomCampaignEntity) {
            if (!((CustomCampaignEntity)entity).isShowInCampaign()) continue;
         }
         
         float rad = entity.getRadius();
         float dist = Utils.getDistance(loc, entity.getLocation());
         // Ranks by distance plus radius, the distance to the entity's far edge. Example with the
         // point at the origin: a planet of radius 100 whose center is 50 away scores 150, a fleet
         // of radius 10 whose center is 80 away scores 90, so the fleet wins even though the point
         // is inside the planet. The first candidate compares against MAX_VALUE plus MAX_VALUE,
         // which is infinity, so it always passes this test.
         if (dist + rad >= minDist + minRad) continue;
         
         // A candidate still has to be within maxDist or within its own radius, whichever is
         // larger; one that ranks better but lies outside both does not become closest.
         if (dist < Math.max(maxDist, entity.getRadius())) {
            minDist = dist;
            minRad = rad;
            closest = entity;
         }
      }
      return closest;
   }

   public FleetMemberAPI createFleetMember(FleetMemberType memberType, String variantOrWingId) {
      FleetMember member = new FleetMember(0, variantOrWingId, memberType);
      return member;
   }
   
   public FleetMemberAPI createFleetMember(FleetMemberType type, ShipVariantAPI variant) {
      FleetMember member = new FleetMember(0, (HullVariantSpec) variant, type);
      return member;
   }
   
   public CargoAPI createCargo(boolean forPlayer) {
      return new CargoData(forPlayer);
   }
   
   /**
    * A non-null cargo must be a CargoData because of the cast; null builds a stack not tied to any
    * cargo.
    */
   public CargoStackAPI createCargoStack(CargoAPI.CargoItemType type, java.lang.Object data, CargoAPI cargo) {
      if (cargo != null) {
         return new CargoItemStack(type, data, (CargoData) cargo);
      }
      return new CargoItemStack(type, data, null);
   }
   
   public CrewCompositionAPI createCrewComposition() {
      return new CrewComposition();
   }
   
   public FleetStubAPI createStub() {
      return new FleetStub();
   }
   
   public CommMessageAPI createMessage() {
      return new CommMessage();
   }

   public JumpPointAPI createJumpPoint(String destinationName, String customId) {
      return new JumpPoint(destinationName, customId);
   }
   
   public CampaignProgressIndicatorAPI createProgressIndicator(String text, SectorEntityToken owner, float duration) {
      return new CampaignProgressIndicator(text, owner, duration);
   }
   
   public OrbitAPI createCircularOrbit(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays) {
      // The orbit starts with no orbiting entity; the chained calls set its period in days and its
      // starting angle.
      return new CircularOrbit(null, focus, orbitRadius).setPeriod(orbitDays).setCurrAngle(angle);
   }
   
   public OrbitAPI createCircularOrbitPointingDown(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays) {
      return new CircularOrbitPointDown(null, focus, orbitRadius).setPeriod(orbitDays).setCurrAngle(angle);
   }
   
   public OrbitAPI createCircularOrbitWithSpin(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays, float spin) {
      // The spin value is passed twice to the constructor, and the angle goes in through the
      // constructor instead of setCurrAngle.
      return new CircularOrbitWithSpin(null, focus, orbitRadius, angle, spin, spin).setPeriod(orbitDays);
   }
   
   public void doHyperspaceTransition(CampaignFleetAPI fleetObj, SectorEntityToken focus, JumpPointAPI.JumpDestination dest) {
      // Same jump with no delay before the fleet may start warping out.
      doHyperspaceTransition(fleetObj, focus, dest, 0f);
   }

   public void doHyperspaceTransition(final CampaignFleetAPI fleetObj, final SectorEntityToken jumpLocation, final JumpPointAPI.JumpDestination dest, final float initialDelay) {
      final CampaignFleet fleet = (CampaignFleet) fleetObj;
      // A fleet already in a transition is left alone, so repeated calls do not stack jump
      // scripts.
      if (fleet.isInHyperspaceTransition()) return;
      fleet.setInJumpTransition(true);
      fleet.setJumpDestination(dest);
      // The fleet's map indicator fades out now and is faded back in when the fleet changes
      // location or the jump aborts.
      fleet.getIndicator().getFader().fadeOut();
      
      // Decided once at the start: only the player's jump gets screen fades and a change of
      // current location.
      final boolean playerTransition = fleet.isPlayerFleet();
      
      // The jump runs as a permanent engine-level script, advanced by the script loop of advance
      // until isDone reports true.
      addScript(new BaseScript() {
         /**
          * Time that has to pass before the fleet can begin warping out at the jump point.
          */
         float untilCanWarpOut = initialDelay;
         
         // Set in FINISH or ABORT; isDone then clears the fleet's transition flags and destination
         // as a side effect when it sees it.
         boolean done = false;
         
         // advance calls isDone before and after each script advance, so this cleanup runs on the
         // same frame the script is removed.
         public boolean isDone() {
            if (done) {
               fleet.setInJumpTransition(false);
               fleet.setInJumpTransitionWarpOutStage(false);
               fleet.setJumpDestination(null);
            }
            return done;
         }
         
         float elapsedWarpingOut = 0f;
         float elapsedWarpingIn = 0f;
         
         TransitionState state = TransitionState.START;
         
         // Fleet member views that have started their warp-out or warp-in; one view is added per
         // tracker interval, and the set is cleared between phases.
         Set<CampaignFleetMemberView> warping = new HashSet<CampaignFleetMemberView>();
         // Spacing between one ship starting to warp and the next; the time fed to it is scaled by
         // warpRateMult, so the spacing shrinks as more ships start.
         IntervalTracker tracker = new IntervalTracker(0.05f, 0.2f);
         
         private Color getColorForView(CampaignFleetMemberView view) {
            return view.getMember().getHullSpec().getHullStyle().getJitterColor();
         }
         // Sound volume grows with hull size, from 0.5 for fighters to 1 for capital ships; any
         // other size also gets 1.
         private float getVolumeForView(CampaignFleetMemberView view) {
            ShipAPI.HullSize size = view.getMember().getHullSpec().getHullSize();
            switch (size) {
               case FIGHTER:
                  return 0.5f;
               case FRIGATE:
                  return 0.6f;
               case DESTROYER:
                  return 0.7f;
               case CRUISER:
                  return 0.8f;
               case CAPITAL_SHIP:
                  return 1f;
            }
            return 1f;
         }
         private float getPitch() {
            // Random pitch spread evenly around 1 by plus or minus 0.05: a random value of 0.2
            // gives 1 + (0.2 - 0.5) * 0.1 = 0.97.
            return 1f + ((float)Math.random() - 0.5f) * 0.1f;
         }
         
         // Time spent in MOVING_TO_POINT, compared against the abort limits below.
         float elapsedForMove = 0f;
         
         public void advance(float amount) {
            Profiler.begin("Hyperspace transition script");

            Collection<CampaignFleetMemberView> views = fleet.getFleetView().getViews();            
            
            // Refreshed every frame of the transition so the fleet does not engage; FINISH
            // shortens it to 1.
            fleet.setNoEngaging(30f);
            // The states are checked with plain if statements in order, not else-if, so one
            // advance call can pass through several states; START opens the destination jump point
            // and applies the acceleration multiplier of 0.1 while leaving that state on the same
            // call.
            if (state == TransitionState.START) {
               if (dest.getDestination() instanceof JumpPoint) {
                  ((JumpPoint) dest.getDestination()).open();
               }
               fleet.getStats().addTemporaryModMult(0.1f, 
                     "going_through_jump_point", "通过跳跃点", 10f, fleet.getStats().getAccelerationMult());
            }
            
            // With no jump location there is nothing to fly to; forcing the interval makes the
            // first ship start warping out later in this same call.
            if (state == TransitionState.START && jumpLocation == null) {
               warping.clear();
               state = TransitionState.WARPING_OUT;
               tracker.forceIntervalElapsed();
            } else if (state == TransitionState.START) {
               warpRateMult = 1f;
               warping.clear();
               state = TransitionState.MOVING_TO_POINT;
            }
            
            // The fleet is steered to the jump point every frame. The arrival radius is the fleet
            // radius, widened to 1000 in fast advance and to 500 when the fleet is outside the
            // current location, and the initial delay must also have run out.
            if (state == TransitionState.MOVING_TO_POINT) {
               untilCanWarpOut -= amount;
               fleet.setMoveDestinationOverride(jumpLocation.getLocation().x, jumpLocation.getLocation().y);
               float dist = Utils.getDistance(jumpLocation.getLocation(), fleet.getLocation());
               float threshold = fleet.getRadius();
               if (CampaignEngine.this.isInFastAdvance()) {
                  threshold = 1000f;
               } else if (!fleet.isInCurrentLocation()) {
                  threshold = 500f;
               }
               if (dist <= threshold && untilCanWarpOut <= 0f) {
                  state = TransitionState.WARPING_OUT;
                  tracker.forceIntervalElapsed();
               }
               
               elapsedForMove += amount;
               // Gives up when the fleet takes too long: 2 seconds plus the initial delay
               // normally, 30 seconds in any mode. Example: an initial delay of 1 means a fleet
               // not at the point after 3 seconds goes to ABORT. The state check keeps a fleet
               // that just arrived this frame from aborting.
               if ((elapsedForMove > 2f + initialDelay && !CampaignEngine.this.isInFastAdvance()) || 
                   (elapsedForMove > 30f)) {
                  if (state == TransitionState.MOVING_TO_POINT) {
                     state = TransitionState.ABORT;
                  }
               }
            }
            
            // Also marks the fleet as being in the warp-out stage, which ABORT and isDone clear
            // again.
            if (state == TransitionState.WARPING_OUT) {
               elapsedWarpingOut += amount;
               if (jumpLocation != null) {
                  fleet.setMoveDestinationOverride(jumpLocation.getLocation().x, jumpLocation.getLocation().y);
               }
               fleet.setInJumpTransitionWarpOutStage(true);
               // Once every view has started, the phase waits until none of the current views are
               // still jittering; views no longer in the fleet count as finished. Finished views
               // are hidden with an alpha of 0 so they stay gone until warp-in.
               if (warping.size() >= views.size()) {
                  boolean all = true;
                  for (CampaignFleetMemberView view : warping) {
                     if (view.isJittering() && views.contains(view)) {
                        all = false;
                     } else {
                        view.setExtraAlphaMult(0f); // views done warping out stay hidden
                     }
                  }
                  // Five seconds in this state ends it even if some views are still jittering;
                  // that time counts from the start of WARPING_OUT, including the staggered
                  // starts.
                  if (all || elapsedWarpingOut > 5f) {
                     warpRateMult = 1f;
                     warping.clear();
                     // The player's jump darkens the screen first: fader.fadeIn raises the
                     // brightness that FADE_OUT subtracts from the viewport alpha. Other fleets
                     // switch locations on the next check in this same call.
                     if (playerTransition) {
                        state = TransitionState.FADE_OUT;
                        fader.fadeIn();
                        CampaignEngine.getInstance().getCampaignUI().showNoise(0.5f, 0.25f, 1.5f);
                     } else {
                        state = TransitionState.SWITCHING_LOCATIONS;
                     }
                  }
               } else {
                  // Each elapsed interval starts exactly one more view because of the break, and
                  // each start raises warpRateMult by 10 percent; after five starts the tracker
                  // runs about 1.1^5 = 1.61 times faster.
                  tracker.advance(amount * warpRateMult);
                  if (tracker.intervalElapsed()) {
                     for (CampaignFleetMemberView view : views) {
                        if (warping.contains(view)) continue;
                        // Sounds and jitter are only produced when the fleet is in the location
                        // being viewed; the start sound plays once, for the first view.
                        if (warping.isEmpty() && 
                              CampaignEngine.getInstance().getCurrentLocation() == fleet.getContainingLocation()) {
                           SoundPlayer.playSound("warp_out_start", 1f, 1f, fleet.getLocation(), fleet.getVelocity());
                        }
                        warping.add(view);
                        warpRateMult *= 1.10f;
                        if (CampaignEngine.getInstance().getCurrentLocation() == fleet.getContainingLocation()) {
                           view.setJitter(1f, 0f, getColorForView(view), 7, 15f);
                           SoundPlayer.playSound("ship_warp_out", getPitch(), getVolumeForView(view), view.getAbsoluteLocation(), view.getAbsoluteVelocity());
                        }
                        break;
                     }
                  }
               }
            }
            
            if (state == TransitionState.FADE_OUT) {
               if (jumpLocation != null) {
                  fleet.setMoveDestinationOverride(jumpLocation.getLocation().x, jumpLocation.getLocation().y);
               }
               fader.advance(amount);
               // Viewport alpha follows one minus the fader brightness, so the view goes fully
               // dark when the fader is fully faded in.
               viewport.setAlphaMult(1f - fader.getBrightness());
               if (fader.isFadedIn()) {
                  state = TransitionState.SWITCHING_LOCATIONS;
               }
            }
            
            if (state == TransitionState.SWITCHING_LOCATIONS) {
               // The destination entity's own location becomes the fleet's new location.
               SectorEntityToken focus = dest.getDestination();
               LocationAPI newLocation = focus.getContainingLocation();
               LocationAPI oldLocation = fleet.getContainingLocation();
               if (playerTransition) {
                  // For the player the current location changes before the fleet is moved, so
                  // location-change listeners fire while the fleet is still in the old location.
                  Global.getSector().setCurrentLocation(newLocation);
               }
               oldLocation.removeEntity(fleet);
               newLocation.addEntity(fleet);
               // Forcing the indicator out before fading it in restarts the fade from zero in the
               // new location.
               fleet.getIndicator().getFader().forceOut();
               fleet.getIndicator().getFader().fadeIn();
               
               // Arrival spot is a random angle and a random distance between the destination's
               // min and max distance: with min 200, max 400 and a random value of 0.5 the fleet
               // lands 300 units from the destination entity.
               float locA = (float) Math.random() * 360f;
               float locR = dest.getMinDistFromToken() + (float) Math.random() * (dest.getMaxDistFromToken() - dest.getMinDistFromToken()); 
               float offsetX = (float) Math.cos(Math.toRadians(locA)) * locR;
               float offsetY = (float) Math.sin(Math.toRadians(locA)) * locR;
               // The orbit is cleared first so it cannot pull the fleet back; the move override on
               // its own spot keeps it from drifting off.
               fleet.setOrbit(null);
               fleet.setLocation(focus.getLocation().x + offsetX, focus.getLocation().y + offsetY);
               fleet.setMoveDestinationOverride(focus.getLocation().x + offsetX, focus.getLocation().y + offsetY);
               
               
               // The player's view fades back in (fader.fadeOut lowers the brightness); other
               // fleets start warping in on this same call through the forced interval.
               if (playerTransition) {
                  state = TransitionState.FADE_IN;
                  fader.fadeOut();
               } else {
                  state = TransitionState.WARPING_IN;
                  tracker.forceIntervalElapsed();
               }
            }
            
            // Mirror of FADE_OUT: warp-in starts only once the viewport is fully visible again.
            if (state == TransitionState.FADE_IN) {
               fader.advance(amount);
               viewport.setAlphaMult(1f - fader.getBrightness());
               if (fader.isFadedOut()) {
                  state = TransitionState.WARPING_IN;
                  tracker.forceIntervalElapsed();
               }
            }
            
            // Mirror of warp-out with the jitter running the other way; each view is made visible
            // again as it starts, and the fleet holds its position until all are in or five
            // seconds have passed.
            if (state == TransitionState.WARPING_IN) {
               elapsedWarpingIn += amount;
               if (warping.size() >= views.size()) {
                  boolean all = true;
                  for (CampaignFleetMemberView view : warping) {
                     if (view.isJittering() && views.contains(view)) {
                        all = false;
                        break;
                     }
                  }
                  if (all || elapsedWarpingIn > 5f) {
                     warpRateMult = 1f;
                     warping.clear();
                     state = TransitionState.FINISH;
                  }
               } else {
                  fleet.setMoveDestinationOverride(fleet.getLocation().x, fleet.getLocation().y);
                  tracker.advance(amount * warpRateMult);
                  if (tracker.intervalElapsed()) {
                     for (CampaignFleetMemberView view : views) {
                        if (warping.contains(view)) continue;
                        if (warping.isEmpty() && 
                              CampaignEngine.getInstance().getCurrentLocation() == fleet.getContainingLocation()) {
                           SoundPlayer.playSound("warp_in_start", 1f, 1f, fleet.getLocation(), fleet.getVelocity());
                        }
                        warping.add(view);
                        warpRateMult *= 1.10f;
                        if (CampaignEngine.getInstance().getCurrentLocation() == fleet.getContainingLocation()) {
                           view.setJitter(0f, 1f, getColorForView(view), 7, 15f);
                           SoundPlayer.playSound("ship_warp_in", getPitch(), getVolumeForView(view), view.getAbsoluteLocation(), view.getAbsoluteVelocity());
                        }
                        view.setExtraAlphaMult(1f);
                        break;
                     }
                  }
               }
            }
            
            // Restores every view and the viewport, lets the fleet engage again soon, stops it in
            // place and reports the jump with the jump location as origin, which is null for jumps
            // started without one.
            if (state == TransitionState.FINISH) {
               for (CampaignFleetMemberView view : views) {
                  view.setExtraAlphaMult(1f);
               }
               viewport.setAlphaMult(1f);
               fleet.setNoEngaging(1f);
               fleet.setMoveDestinationOverride(fleet.getLocation().x, fleet.getLocation().y);
               done = true;
               reportFleetJumped(fleet, jumpLocation, dest);
            }
            
            // Restores visuals and the indicator and stops the fleet where it is; no jump is
            // reported, and isDone clears the remaining transition flags.
            if (state == TransitionState.ABORT) {
               for (CampaignFleetMemberView view : views) {
                  view.setExtraAlphaMult(1f);
               }
               viewport.setAlphaMult(1f);
               fleet.setMoveDestinationOverride(fleet.getLocation().x, fleet.getLocation().y);
               fleet.setInJumpTransitionWarpOutStage(false);
               fleet.getIndicator().getFader().fadeIn();
               done = true;
            }
            Profiler.end();
         }
         
         // Declared after the methods but still initialized when the script object is created; the
         // fader is owned by this one transition.
         float warpRateMult = 1f;
         Fader fader = new Fader(0f, 0.25f, 0.25f);
      });
   }
   
   public BaseLocation getCurrentLocation() {
      return currentLocation;
   }
   
   public LocationAPI getRespawnLocation() {
      return respawnLocation;
   }
   
   public void setRespawnLocation(LocationAPI respawnLocation) {
      this.respawnLocation = respawnLocation;
   }
   
   /**
    * Returned by reference; there is no setter, so the respawn point is changed through this
    * vector.
    */
   public Vector2f getRespawnCoordinates() {
      return respawnCoordinates;
   }
   
   public void reportEventStage(CampaignEventPlugin event, String stageId, MessagePriority priority) {
      // Overloads fill the sender and delivery script with null and pass through to the
      // five-argument version.
      reportEventStage(event, stageId, null, priority);
   }
   
   public void reportEventStage(CampaignEventPlugin event, String stageId, SectorEntityToken sendFrom, MessagePriority priority) {
      reportEventStage(event, stageId, sendFrom, priority, null);
   }
   
   public void reportEventStage(CampaignEventPlugin event, String stageId, SectorEntityToken sendFrom, MessagePriority priority, OnMessageDeliveryScript onDelivery) {
   }
   
   /**
    * The search limit is range times the distance multiplier from settings: a range of 10 with a
    * multiplier of 2 allows 20.
    */
   public SectorEntityToken findNearestFactionOwnedAssetWithinRange(CampaignEventTarget target, String factionId, float range) {
      float maxDist = StarfarerSettings.getDistanceMult() * range;
      Faction faction = getFaction(factionId);
      Vector2f loc;
      // Reference point: the origin for a hyperspace target with no entity, the entity's position
      // for a hyperspace target with one, and otherwise the target location's own position.
      if (target.getEntity() == null && target.getLocation().isHyperspace()) {
         loc = new Vector2f(0f, 0f);
      } else if (target.getLocation().isHyperspace()) {
         loc = target.getEntity().getLocation();
      } else {
         loc = target.getLocation().getLocation();
      }
      
      SectorEntityToken closest = null;
      float minDist = Float.MAX_VALUE;
      // System distances use the system's position, not the asset's, and only systems strictly
      // closer than the best so far are examined.
      for (StarSystemAPI system : getStarSystems()) {
         float dist = Utils.getDistance(system.getLocation(), loc);
         if (dist < minDist) {
            // only the first station of a system is looked at
            Iterator iter = system.getEntitiesWithTag("station").iterator();
            // Within a system only the first station-tagged entity is checked, then every planet;
            // a later matching planet overwrites an earlier match, so the last matching planet of
            // the system wins.
            if (iter.hasNext()) {
               SectorEntityToken station = (SectorEntityToken) iter.next();
               if (station.getFaction() == faction) {
                  minDist = dist;
                  closest = station;
               }
            }
            for (PlanetAPI planet : (List<PlanetAPI>) (List) system.getPlanets()) {
               if (planet.getFaction() == faction) {
                  minDist = dist;
                  closest = planet;
               }
            }
         }
      }
      
      // Hyperspace stations and planets are compared by their own distance to the reference point,
      // against the same running minimum.
      for (SectorEntityToken station : hyperspace.getEntitiesWithTag("station")) {
         if (station.getFaction() == faction && Utils.getDistance(station.getLocation(), loc) < minDist) {
            minDist = Utils.getDistance(station.getLocation(), loc);
            closest = station;
         }
      }
      for (PlanetAPI planet : hyperspace.getPlanets()) {
         if (planet.getFaction() == faction && Utils.getDistance(planet.getLocation(), loc) < minDist) {
            minDist = Utils.getDistance(planet.getLocation(), loc);
            closest = planet;
         }
      }
      
      // Only the final best distance is checked against the limit; with no match minDist is still
      // MAX_VALUE, so the result is null.
      if (minDist > maxDist) return null;
      return closest;
   }
   
   public void updateStarfield(float x, float y, float zoom, float amount) {
      // All of these delegate to the current location, which must have been set with
      // setCurrentLocation first.
      getCurrentLocation().updateStarfield(x, y, zoom, amount);
   }
   
   public void renderBG(float x, float y) {
      Profiler.begin("CampaignEngine rendering bg and stars");
      getCurrentLocation().renderBG(x, y);
      Profiler.end();
   }
   
   public void renderStarfield(float x, float y) {
      Profiler.begin("CampaignEngine rendering starfield");
      getCurrentLocation().renderStarfield(x, y);
      Profiler.end();
   }
   
   public void setSkipNextRender(boolean skipNextRender) {
      this.skipNextRender = skipNextRender;
   }
   
   public boolean isSkipNextRender() {
      return skipNextRender;
   }
   
   /**
    * Draws the current location, then its indicators, then the engine's pings on top of them.
    */
   public void render() {
      // The skip flag is consumed here, so exactly one render is skipped per
      // setSkipNextRender(true).
      if (skipNextRender) {
         skipNextRender = false;
         return;
      }
      
      Profiler.begin("CampaignEngine rendering");
      getCurrentLocation().render(viewport);
      
      boolean disablePing = false;
      if (campaignUI instanceof CampaignState) {
         disablePing = ((CampaignState)campaignUI).isHideUI();
      }
      
      getCurrentLocation().renderIndicators(viewport, false);
      for (ActionIndicator indicator : pings) {
         indicator.render(viewport);
      }
      
      Profiler.end();
   }
   
   public EveryFrameScript addPing(SectorEntityToken entity, CampaignPingSpec spec) {
      // During new-game advance no ping is made and null is returned; otherwise the ping runs as a
      // permanent script and is returned so the caller can remove it.
      if (isInNewGameAdvance()) return null;
      PingScript ping = new PingScript(entity, spec);
      addScript(ping);
      return ping;
   }
   
   public EveryFrameScript addPing(SectorEntityToken entity, String type) {
      if (isInNewGameAdvance()) return null;
      PingScript ping = new PingScript(entity, type);
      addScript(ping);
      return ping;
   }
   
   public EveryFrameScript addPing(SectorEntityToken entity, String type, Color color) {
      if (isInNewGameAdvance()) return null;
      PingScript ping = new PingScript(entity, type, color);
      addScript(ping);
      return ping;
   }
   
   /**
    * Unlike addPing, these append indicators straight to the engine's ping list with no new-game
    * check; advance drops them once they can clean up.
    */
   public void addPingInternal(SectorEntityToken entity, CampaignPingSpec spec) {
      pings.add(new ActionIndicator(entity, spec));
   }
   
   public void addPingInternal(SectorEntityToken entity, String type) {
      pings.add(new ActionIndicator(entity, type, null));
   }
   
   public void addPingInternal(SectorEntityToken entity, String type, Color color) {
      pings.add(new ActionIndicator(entity, type, color));
   }
   
   /**
    * Floating text alpha follows the entity's sensor-contact fader, or its sensor fader brightness
    * when the text is set to show on contact.
    */
   public void renderInScreenCoordsUnderUI() {
      for (CampaignProgressIndicator cp : (List<CampaignProgressIndicator>) getCurrentLocation().getEntities(CampaignProgressIndicator.class)) {
         cp.renderOverlay(1f);
      }
      
      for (BaseCampaignEntity entity : (List<BaseCampaignEntity>) getCurrentLocation().getEntities(BaseCampaignEntity.class)) {
         if (entity.getFloatingText() == null) continue;
         for (CampaignFloatingText text : entity.getFloatingText()) {
            float textAlpha = entity.getSensorContactFader().getBrightness();
            if (text.isShowWhenContact()) {
               textAlpha = entity.getSensorFaderBrightness();
            }
            text.renderInScreenCoords(1f * textAlpha);
         }
      }
      
      getPlayerFleet();
   }
   
   /**
    * Tooltips are drawn at full alpha after everything else of the campaign is placed.
    */
   public void renderInScreenCoords() {
      tooltipManager.renderInScreenCoords(1f);
   }
   
   public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) {
      getCurrentLocation().addHitParticle(loc, vel, size, brightness, duration, color);
   }

   /**
    * Runs every frame even while paused; pause only stops parts of the update. Managers, UI data
    * and memories are ticked first, then locations, then engine-level scripts, and the help
    * manager last.
    */
   public void advance(float amount, AdvanceContext ctx) {
      Profiler.begin("CampaignEngine.advance()");
      
      isPaused();
      // The frame counter stops while paused, so the staggered location schedule below picks up
      // where it left off after unpausing.
      if (!isPaused()) {
         frame++;
      }
      
      // Re-hooks the engine on every location repository each frame, which also covers star
      // systems added after a load.
      readdChangeListeners();
      
      if (!isPaused() && idToEntity == null) {
         rebuildIDToEntityMap();
      }
      
      // These managers are ticked on every call, paused or not.
      tooltipManager.advance(amount, ctx);
      
      intelManager.advance(amount);
      eventManager.advance(amount);
      importantPeople.advance(amount);
      
      getUIData().advance(amount);
      
      // The clock converts the real frame time to days; those days drive the listener timeouts.
      float days = getClock().convertToDays(amount);
      
      if (!isPaused()) {
         listenersWithTimeout.advance(days);
      }
      
      // The full economy only moves while unpaused; when paused, only market conditions are
      // advanced.
      if (economy != null && !isPaused()) {
         Profiler.begin("Economy advance");
         economy.advance(amount);
         Profiler.end();
      } else {
         economy.advanceMarketConditionsWhenPaused(amount);
      }
      
      // Memories and factions get zero time while paused, so expiring memory keys do not count
      // down during a pause.
      float memoryAdvance = amount;
      if (isPaused()) memoryAdvance = 0f;
      if (memory != null) {
         memory.advance(memoryAdvance);
      }
      ((Memory) characterData.getMemoryWithoutUpdate()).advance(memoryAdvance);
      
      for (FactionAPI faction : getFactionManager().getAllFactions()) {
         ((Faction)faction).advance(memoryAdvance);
      }
      
      // While paused the player fleet's speed bonus is still refreshed, so shown speeds follow
      // changes made during the pause.
      if (isPaused() && getPlayerFleet() != null) {
         getPlayerFleet().updateSpeedBonus();
      }
      if (!isInFastAdvance()) {
         // The current location gets its paused-safe update every frame; animations, the clock and
         // pings only move while unpaused.
         getCurrentLocation().advanceEvenIfPaused(amount, ctx);
         if (!isPaused()) {
            Profiler.begin("Internal animationManager.advance()");
            animationManager.advanceAll(amount);
            Profiler.end();
            clock.advance(amount);
            
            for (Iterator<ActionIndicator> iter = pings.iterator(); iter.hasNext();) {
               ActionIndicator indicator = iter.next();
               indicator.advance(amount);
               if (indicator.canCleanUp()) {
                  iter.remove();
               }
            }
         }
         
         
         // non-current locations are advanced in turn, each one only every 60th frame
         // with a correspondingly larger time step
         int mod = 0;
         // Non-current locations get fixed slots: hyperspace is slot 0 and star systems take slots
         // 1, 2, ... in list order. A location updates when frame mod 60 equals its slot mod 60,
         // with 60 times the frame time, so on average it keeps pace. Example: frame 61 gives 1,
         // so the first star system updates with 60 * amount.
         int div = 60;
         for (int i = 0; i < 2; i++) {
            if (i == 0) {
               // non-current hyperspace
               if (getCurrentLocation() != hyperspace) {
                  if (frame % div == mod % div) {
                     hyperspace.setActiveThisFrame(true);
                     Profiler.begin("Non-current hyperspace advance");
                     hyperspace.advanceEvenIfPaused(amount * div, ctx);
                     if (!isPaused()) {
                        // The full advance gets no context, unlike the current location's update.
                        hyperspace.advance(amount * div, null);
                     }
                     Profiler.end();
                     
                  } else {
                     // Locations not updated this frame are marked inactive.
                     hyperspace.setActiveThisFrame(false);
                  }
               }
               // Slots advance even for the current location, so the slot of every other location
               // stays the same whichever location is current. With more than 59 star systems,
               // slots wrap and several locations share a frame.
               mod++;
            } else {
               for (BaseLocation loc : starSystems) {
                  if (getCurrentLocation() != loc) {
                     if (frame % div == mod % div) {
                        loc.setActiveThisFrame(true);
                        Profiler.begin("Non-current star system advance");
                        loc.advanceEvenIfPaused(amount * div, ctx);
                        if (!isPaused()) {
                           loc.advance(amount * div, null);
                        }
                        Profiler.end();
                     } else {
                        loc.setActiveThisFrame(false);
                     }
                  }
                  mod++;
               }
            }
         }
         
         // The current location is updated last, with the real frame time, and is marked active
         // every unpaused frame.
         if (!isPaused()) {
            Profiler.begin("Current location advance");
            getCurrentLocation().setActiveThisFrame(true);
            getCurrentLocation().advance(amount, ctx);
            Profiler.end();
         }
      } else {
         // In fast advance every location, including the current one, updates every call with the
         // real frame time and no staggering; pings are not advanced and nothing updates while
         // paused.
         if (!isPaused()) {
            animationManager.advanceAll(amount);
            clock.advance(amount);
            
            hyperspace.setActiveThisFrame(true);
            hyperspace.advanceEvenIfPaused(amount, ctx);
            hyperspace.advance(amount, null);
            for (BaseLocation loc : starSystems) {
               loc.setActiveThisFrame(true);
               loc.advanceEvenIfPaused(amount, ctx);
               loc.advance(amount, null);
            }
         }
      }
      
      Profiler.begin("Engine-level scripts");
      // Iterates over a copy so scripts may add or remove scripts while running. Finished scripts
      // are removed before or right after their advance; scripts that do not run while paused are
      // skipped but kept.
      for (EveryFrameScript script : new ArrayList<EveryFrameScript>(scripts)) {
         if (script.isDone()) {
            scripts.remove(script);
            continue;
         }
         if (!script.runWhilePaused() && isPaused()) continue;
         Profiler.begin("advance()");
         script.advance(amount);
         Profiler.end();
         if (script.isDone()) {
            scripts.remove(script);
         }
         
      }
      
      // Same rules for transient scripts, without the per-script profiling.
      for (EveryFrameScript script : new ArrayList<EveryFrameScript>(transientScripts)) {
         if (script.isDone()) {
            transientScripts.remove(script);
            continue;
         }
         if (!script.runWhilePaused() && isPaused()) continue;
         script.advance(amount);
         if (script.isDone()) {
            transientScripts.remove(script);
         }
      }
      Profiler.end();

      // Help is not advanced during fast advance.
      if (campaignHelp != null && !isInFastAdvance()) {
         campaignHelp.advance(amount);
      }
      
      Profiler.end();
   }
   
   public boolean isInFastAdvance() {
      return isInFastAdvance;
   }

   public void setInFastAdvance(boolean isInFastAdvance) {
      this.isInFastAdvance = isInFastAdvance;
   }

   public boolean isInNewGameAdvance() {
      return isInNewGameAdvance;
   }

   public void setInNewGameAdvance(boolean isInNewGameAdvance) {
      this.isInNewGameAdvance = isInNewGameAdvance;
   }
   
   /**
    * Transient and lazily created, so registered generators are lost on load and must be added
    * again.
    */
   private transient List<RuleTokenReplacementGeneratorPlugin> ruleTokenGenerators = null;
   
   /**
    * Builds a new RulesAPI object on every call; they all share this engine's generator list and
    * the static random of Rules.
    */
   public RulesAPI getRules() {
      return new RulesAPI() {
         public void setRandomForNextRulePick(Random rand) {
            // Rules.random is static, so this affects rule picks made through any engine.
            Rules.random = rand;
         }
         
         public RuleAPI getBestMatching(String content, String condition, 
               InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
            return Rules.pickBestRule(content, condition, dialog, memoryMap);
         }
         public List<RuleAPI> getAllMatching(String content, String condition, 
               InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
            return Rules.getMatchingRules(content, condition, dialog, memoryMap);
         }
         
         public void addTokenReplacementGenerator(RuleTokenReplacementGeneratorPlugin generator) {
            if (ruleTokenGenerators == null) {
               ruleTokenGenerators = new ArrayList<RuleTokenReplacementGeneratorPlugin>();
            }
            ruleTokenGenerators.add(generator);
         }

         // Merges the maps of all generators in registration order; a later generator's value wins
         // for a token both supply.
         public Map<String, String> getTokenReplacements(String ruleId, SectorEntityToken entity, Map<String, MemoryAPI> memoryMap) {
            Map<String, String> result = new HashMap<String, String>();
            
            if (ruleTokenGenerators == null) {
               ruleTokenGenerators = new ArrayList<RuleTokenReplacementGeneratorPlugin>();
            }
            
            for (RuleTokenReplacementGeneratorPlugin gen : ruleTokenGenerators) {
               result.putAll(gen.getTokenReplacements(ruleId, entity, memoryMap));
            }
            return result;
         }
         
         // Longer tokens go first so a token that begins another one cannot replace part of it:
         // with "$name" and "$nameLong", "$nameLong" is replaced before "$name" is tried.
         public String performTokenReplacement(String ruleId, String str, SectorEntityToken entity, Map<String, MemoryAPI> memoryMap) {
            
            Map<String, String> tokenToData = getTokenReplacements(ruleId, entity, memoryMap);
            // longer tokens are replaced first
            List<String> tokens = new ArrayList<String>(tokenToData.keySet());
            Profiler.begin("分类标记");
            Collections.sort(tokens, new Comparator<String>() {
               public int compare(String o1, String o2) {
                  return o2.length() - o1.length();
               }
            });
            Profiler.end();
            for (String token : tokens) {
               String data = tokenToData.get(token);
               // A null value is written as the text "null"; quoteReplacement keeps dollar signs
               // and backslashes in the data literal.
               if (data == null) data = "null";
               str = str.replaceAll("(?s)\\" + token, java.util.regex.Matcher.quoteReplacement(data));
            }
            
            // Memory-based tokens are replaced after the generator tokens, and only when a memory
            // map is given.
            if (memoryMap != null) {
               str = Misc.replaceTokensFromMemory(str, memoryMap);
            }
            return str;
         }
      };
   }
   
   private Memory memory;
   /**
    * Created on first access; every call of getMemory also lets each registered plugin update the
    * global facts, while getMemoryWithoutUpdate skips that step.
    */
   public MemoryAPI getMemory() {
      if (memory == null) {
         memory = new Memory();
      }
      for (CampaignPlugin plugin : getInstance().getModAndPluginData().getPlugins()) {
         plugin.updateGlobalFacts(memory);
      }
      return memory;
   }
   
   public MemoryAPI getMemoryWithoutUpdate() {
      if (memory == null) {
         memory = new Memory();
      }
      return memory;
   }
   
   /**
    * A new memory each call, not stored in the engine.
    */
   public MemoryAPI createMemory() {
      return new Memory();
   }
   
   /**
    * Intel data lives in the UI data, which getUIData creates if needed.
    */
   public IntelDataAPI getIntel() {
      return getUIData().getIntelData();
   }


   /**
    * The map gives a fast path, but its result is only used when the entity is still listed in its
    * containing location. Otherwise hyperspace and then each star system are scanned in order, and
    * null is returned when none has the id.
    */
   public BaseCampaignEntity getEntityById(String id) {
      if (idToEntity == null) rebuildIDToEntityMap();
      
      if (idToEntity.containsKey(id)) {
         BaseCampaignEntity result = (BaseCampaignEntity) idToEntity.get(id);
         if (result.getContainingLocation() != null &&
             result.getContainingLocation().getAllEntities().contains(result)) { // the map may still hold entities that were removed from their location
            return result;
         }
      }
      
      SectorEntityToken entity = hyperspace.getEntityById(id);
      if (entity != null) return (BaseCampaignEntity) entity;
      for (LocationAPI loc : starSystems) {
         entity = loc.getEntityById(id);
         if (entity != null) return (BaseCampaignEntity) entity;
      }
      return null;
   }
   
   /**
    * Hyperspace first, then star systems in list order; for duplicate ids a star system entry
    * overwrites the hyperspace one.
    */
   private void rebuildIDToEntityMap() {
      idToEntity = new HashMap<String, SectorEntityToken>();
      
      for (SectorEntityToken loc : hyperspace.getAllEntities()) {
         idToEntity.put(loc.getId(), loc);
      }
      for (LocationAPI system : starSystems) {
         for (SectorEntityToken loc : system.getAllEntities()) {
            idToEntity.put(loc.getId(), loc);
         }
      }
   }
   
   /**
    * Results come from hyperspace first, then each star system in list order.
    */
   public List<SectorEntityToken> getEntitiesWithTag(String tag) {
      List<SectorEntityToken> result = new ArrayList<SectorEntityToken>();
      
      result.addAll(hyperspace.getEntitiesWithTag(tag));
      for (LocationAPI system : starSystems) {
         result.addAll(system.getEntitiesWithTag(tag));
      }
      return result;
   }
   
   public List<SectorEntityToken> getCustomEntitiesWithTag(String tag) {
      List<SectorEntityToken> result = new ArrayList<SectorEntityToken>();
      
      result.addAll(hyperspace.getCustomEntitiesWithTag(tag));
      for (LocationAPI system : starSystems) {
         result.addAll(system.getCustomEntitiesWithTag(tag));
      }
      return result;
   }
   
   public MarketAPI createMarket(String id, String name, int size) {
      return new Market(id, name, size, economy);
   }
   
   /**
    * Only planet-condition markets are converted; any other market is returned unchanged.
    */
   public MarketAPI convertToRegularMarket(MarketAPI market) {
      if (market instanceof PlanetConditionMarket) {
         return ((PlanetConditionMarket)market).convertToRegular();
      }
      return market;
   }
   public MarketAPI createConditionMarket(String id, String name, int size) {
      return new PlanetConditionMarket(id, name, size, economy);
   }

   
   public CampaignFleetAIAPI createFleetAI(CampaignFleetAPI fleet) {
      return new ModularFleetAI((CampaignFleet)fleet);
   }
   
   /**
    * Combination of listeners, transient listeners and listeners with a timeout.
    * @return
    */
   public List<CampaignEventListener> getAllListeners() {
      // A new list each call, so a listener may remove itself while a report loop runs over it; a
      // listener present in more than one store is called once per store.
      List<CampaignEventListener> result = new ArrayList<CampaignEventListener>(listeners);
      result.addAll(transientListeners);
      result.addAll(listenersWithTimeout.getItems());
      return result;
   }
   
   public CampaignFleetAPI createEmptyFleet(String factionId, String fleetName, boolean aiMode) {
      // Looks the faction up through the static FactionManager instance rather than this engine's
      // factionManager field.
      Faction faction = FactionManager.getInstance().getFaction(factionId);
      CampaignFleet fleet = new CampaignFleet(faction);
      // A fleet AI is attached either way; aiMode only switches the fleet's AI mode flag.
      if (aiMode) {
         fleet.setAIModeNoSync(true);
      }
      fleet.setAI(new ModularFleetAI(fleet));
      fleet.setName(fleetName);
      fleet.getCommander().setFaction(factionId);
      return fleet;
   }
   
   public void reportPlayerMarketTransaction(PlayerMarketTransaction transaction) {
      // Campaign event listeners are told first, then the listener manager through ListenerUtil.
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerMarketTransaction(transaction);
      }
      ListenerUtil.reportPlayerMarketTransaction(transaction);
   }
   
   /**
    * Order: campaign listeners, then each fleet's own listeners over a snapshot of both sides,
    * then the listener manager with a null first argument.
    */
   public void reportBattleOccurred(CampaignFleetAPI fleet, BattleAPI battle) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportBattleOccurred(fleet, battle);
      }
      
      boolean playerInvolved = battle.isPlayerInvolved();
      for (CampaignFleetAPI curr : battle.getSnapshotBothSides()) {
         for (FleetEventListener listener : curr.getEventListeners()) {
            listener.reportBattleOccurred(curr, fleet, battle);
         }
         // aggressive mode that lasts one battle ends after a battle with the player
         if (playerInvolved && curr.getMemoryWithoutUpdate().getBoolean("$cfai_makeAggressiveLastsOneBattle")) {
            curr.getMemoryWithoutUpdate().unset("$cfai_makeAggressive");
         }
      }
      
      ListenerUtil.reportBattleOccurred(null, fleet, battle);
   }
   
   /**
    * These report methods only forward to the combined listener list; they do not go through
    * ListenerUtil.
    */
   public void reportBattleFinished(CampaignFleetAPI fleet, BattleAPI battle) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportBattleFinished(fleet, battle);
      }
   }
   
   public void reportPlayerEngagement(EngagementResultAPI result) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerEngagement(result);
      }
   }
   
   public void reportEncounterLootGenerated(FleetEncounterContextPlugin plugin, CargoAPI loot) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportEncounterLootGenerated(plugin, loot);
      }
   }
   
   public void reportFleetDespawned(CampaignFleetAPI fleet, CampaignEventListener.FleetDespawnReason reason, java.lang.Object param) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportFleetDespawned(fleet, reason, param);
      }
   }
   
   public void reportFleetSpawned(CampaignFleetAPI fleet) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportFleetSpawned(fleet);
      }
   }
   
   public void reportFleetJumped(CampaignFleetAPI fleet, SectorEntityToken origin, JumpPointAPI.JumpDestination destination) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportFleetJumped(fleet, origin, destination);
      }
   }
   
   public void reportFleetReachedEntity(CampaignFleetAPI fleet, SectorEntityToken entity) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportFleetReachedEntity(fleet, entity);
      }
   }
   
   public void reportShowInteractionDialog(InteractionDialogAPI dialog) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportShownInteractionDialog(dialog);
      }
   }
   
   public void reportPlayerOpenedMarket(MarketAPI market) {
      // The economy is stepped before anyone is told, so abilities and listeners see updated
      // markets; the player fleet must exist here.
      getEconomy().nextStep();
      for (String id : getPlayerFleet().getAbilities().keySet()) {
         getPlayerFleet().getAbilities().get(id).fleetOpenedMarket(market);
      }
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerOpenedMarket(market);
      }
      ListenerUtil.reportPlayerOpenedMarket(market);
   }
   
   public void reportPlayerClosedMarket(MarketAPI market) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerClosedMarket(market);
      }
      ListenerUtil.reportPlayerClosedMarket(market);
   }
   
   public void reportPlayerDumpedCargo(CargoAPI cargo) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerDumpedCargo(cargo);
      }
   }
   
   public void reportEconomyTick(int iterIndex) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportEconomyTick(iterIndex);
      }
   }
   
   public void reportEconomyMonthEnd() {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportEconomyMonthEnd();
      }
   }
   
   public void reportPlayerDidNotTakeCargo(CargoAPI cargo) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerDidNotTakeCargo(cargo);
      }
   }
   
   /**
    * Forwarded to campaign listeners, then to the listener manager.
    */
   public void reportPlayerOpenedMarketAndCargoUpdated(MarketAPI market) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerOpenedMarketAndCargoUpdated(market);
      }
      ListenerUtil.reportPlayerOpenedMarketAndCargoUpdated(market);
   }
   
   public void reportPlayerActivatedAbility(AbilityPlugin ability, java.lang.Object param) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerActivatedAbility(ability, param);
      }
   }
   
   public void reportPlayerDeactivatedAbility(AbilityPlugin ability, java.lang.Object param) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerDeactivatedAbility(ability, param);
      }
   }
   
   public void reportPlayerReputationChange(String faction, float delta) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerReputationChange(faction, delta);
      }
   }
   
   public void reportPlayerReputationChange(PersonAPI person, float delta) {
      for (CampaignEventListener listener : getAllListeners()) {
         listener.reportPlayerReputationChange(person, delta);
      }
   }
   
   public ReputationActionResponsePlugin.ReputationAdjustmentResult adjustPlayerReputation(java.lang.Object action, String factionId) {
      // The player faction's reputation with itself is never adjusted: a zero result comes back
      // without asking any plugin.
      if ("player".equals(factionId)) {
         return new ReputationActionResponsePlugin.ReputationAdjustmentResult(0);
      }
      // With no plugin picked for the action the result is zero; otherwise the picked plugin
      // decides the change.
      ReputationActionResponsePlugin plugin = modAndPluginData.pickReputationActionResponsePlugin(action, factionId);
      if (plugin == null) return new ReputationActionResponsePlugin.ReputationAdjustmentResult(0);
      return plugin.handlePlayerReputationAction(action, factionId);
   }
   
   public ReputationActionResponsePlugin.ReputationAdjustmentResult adjustPlayerReputation(java.lang.Object action, PersonAPI person) {
      // Unlike the faction overload, there is no special case here; the picked plugin or a zero
      // result decides.
      ReputationActionResponsePlugin plugin = modAndPluginData.pickReputationActionResponsePlugin(action, person);
      if (plugin == null) return new ReputationActionResponsePlugin.ReputationAdjustmentResult(0);
      return plugin.handlePlayerReputationAction(action, person);
   }
   
   public PersonAPI createPerson() {
      return new Person("steady");
   }
   
   public OfficerDataAPI createOfficerData(PersonAPI person) {
      return new OfficerData((Person)person);
   }
   
   public BattleAPI createBattle(CampaignFleetAPI one, CampaignFleetAPI two) {
      return new Battle(one, two);
   }
   
   public NascentGravityWellAPI createNascentGravityWell(SectorEntityToken anchor, float maxDist) {
      // A positive maxDist is used as given; zero or below derives 30 percent of the anchor's
      // radius, kept between 40 and 150. Radius 100 gives 30, raised to 40; radius 300 gives 90;
      // radius 1000 gives 300, capped at 150.
      if (maxDist <= 0) {
         maxDist = Math.max(40, anchor.getRadius() * 0.3f);
         if (maxDist > 150) maxDist = 150f;
      }
      return new NascentGravityWell(anchor, maxDist);
   }
   

   /**
    * Only stored and read here; the engine's own advance does not consult it.
    */
   public boolean isFastForwardIteration() {
      return isFastForwardIteration;
   }
   
   public void setFastForwardIteration(boolean isFastForwardIteration) {
      this.isFastForwardIteration = isFastForwardIteration;
   }
}
