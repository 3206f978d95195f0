/* Stand-in for the maker's drawing library: draws its renderables layer by layer, in the order
   of the layer enum, each in the layers it names. */
package com.fs.graphics;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class LayeredRenderer<L extends Enum<L>, V> {
	private final Class<L> layerClass;
	private final EnumMap<L, List<LayeredRenderable<L, V>>> layers;

	public LayeredRenderer(Class<L> layerClass) {
		this.layerClass = layerClass;
		layers = new EnumMap<L, List<LayeredRenderable<L, V>>>(layerClass);
		for (L layer : layerClass.getEnumConstants()) {
			layers.put(layer, new ArrayList<LayeredRenderable<L, V>>());
		}
	}

	public void add(LayeredRenderable<L, V> renderable) {
		if (renderable.getActiveLayers() == null) return;
		for (L layer : renderable.getActiveLayers()) {
			layers.get(layer).add(renderable);
		}
	}

	public void remove(LayeredRenderable<L, V> renderable) {
		for (List<LayeredRenderable<L, V>> list : layers.values()) {
			list.remove(renderable);
		}
	}

	/** Files the renderable again under the layers it names now. */
	public void recompile(LayeredRenderable<L, V> renderable) {
		remove(renderable);
		add(renderable);
	}

	public void render(V viewport) {
		for (L layer : layerClass.getEnumConstants()) {
			for (LayeredRenderable<L, V> renderable : new ArrayList<LayeredRenderable<L, V>>(layers.get(layer))) {
				renderable.render(layer, viewport);
			}
		}
	}
}
