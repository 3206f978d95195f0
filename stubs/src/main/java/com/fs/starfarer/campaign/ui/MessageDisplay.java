/* Plain stand-in for the campaign UI's message display. */
package com.fs.starfarer.campaign.ui;

public class MessageDisplay {
}
