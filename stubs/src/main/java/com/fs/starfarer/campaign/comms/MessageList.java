/* Plain stand-in for the campaign UI's list of received messages. */
package com.fs.starfarer.campaign.comms;

public class MessageList {
}
