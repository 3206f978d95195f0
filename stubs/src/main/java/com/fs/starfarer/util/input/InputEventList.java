/* Plain stand-in for the engine's list of the input events of one frame. */
package com.fs.starfarer.util.input;

import java.util.ArrayList;

public class InputEventList extends ArrayList<InputEvent> {
}
