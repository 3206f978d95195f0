package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.util.DoNotObfuscate;

/**
 * The registry of typed campaign listeners; no typed listener is registered in this build.
 */
public class ListenerManager implements ListenerManagerAPI, DoNotObfuscate {
}
