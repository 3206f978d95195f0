/* Plain stand-in for the engine's per-frame advance context, handed by the frame loop to the
 * campaign and on to its locations and tooltips; nothing in this build reads from it. */
package com.fs.starfarer.util.advance;

public class AdvanceContext {
}
