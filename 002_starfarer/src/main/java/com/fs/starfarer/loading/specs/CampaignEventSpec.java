package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.campaign.CampaignMissionPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.loading.scripts.ScriptStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignEventSpec {

    private String missionId;
    private String pluginScript;
    private String eventScript; // script instantiated as the event plugin
    private String image;
    private int maxOngoing; // events of this type that may run at once; negative for no limit

    /**
     * Reads pluginScript and eventScript with getString, so a JSON object missing either key
     * throws JSONException; image is optional and stays null when absent, maxOngoing is -1 when
     * absent.
     */
    public CampaignEventSpec(String missionId, JSONObject json) throws JSONException {
        this.missionId = missionId;
        pluginScript = json.getString("pluginScript");
        eventScript = json.getString("eventScript");
        image = json.optString("image", null);
        maxOngoing = json.optInt("maxOngoing", -1);
    }

    public CampaignMissionPlugin createMissionPlugin(Object params) {
        return null;
    }

    /**
     * Builds a fresh event plugin on each call from the eventScript class name. Returns null when
     * the instance does not implement CampaignEventPlugin, so callers must check for null.
     */
    public CampaignEventPlugin createEventPlugin(CampaignEventTarget intialTarget) {
        Object plugin = ScriptStore.getScriptInstance(eventScript);

        if (plugin instanceof CampaignEventPlugin) {
            CampaignEventPlugin asPlugin = (CampaignEventPlugin) plugin;
            // The plugin is initialised with this spec's missionId before it is returned, so
            // callers receive it ready to use.
            asPlugin.init(missionId, intialTarget);
            return asPlugin;
        }

        return null;
    }

    public int getMaxOngoing() {
        return maxOngoing;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getPluginScript() {
        return pluginScript;
    }

    public void setPluginScript(String pluginScript) {
        this.pluginScript = pluginScript;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEventScript() {
        return eventScript;
    }

    public void setEventScript(String eventScript) {
        this.eventScript = eventScript;
    }
}
