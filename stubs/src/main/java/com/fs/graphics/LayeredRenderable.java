/* Stand-in for the maker's drawing library: something drawn by a LayeredRenderer in each of its
   active layers. */
package com.fs.graphics;

import java.util.EnumSet;

public interface LayeredRenderable<L extends Enum<L>, V> {
	EnumSet<L> getActiveLayers();
	void render(L layer, V viewport);
}
