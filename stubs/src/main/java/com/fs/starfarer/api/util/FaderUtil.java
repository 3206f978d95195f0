/* Stand-in for the maker's modding API: the API's name for the drawing library's fader. */
package com.fs.starfarer.api.util;

import com.fs.graphics.util.Fader;

public class FaderUtil extends Fader {

	public FaderUtil(float brightness, float durationIn, float durationOut, boolean bounceUp, boolean bounceDown) {
		super(brightness, durationIn, durationOut, bounceUp, bounceDown);
	}
}
