/*
 * Empty subclass that adds nothing to UIPanel and only gives the panel its own type.
 */
package com.fs.starfarer.campaign.comms;

import com.fs.starfarer.ui.UIPanel;

public class CommInterfacePanel extends UIPanel {
}
