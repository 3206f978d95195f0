/* Plain stand-in for the saved state of the command tab. */
package com.fs.starfarer.campaign.command;

public class CommandTabData {
}
