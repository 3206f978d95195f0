/* Plain stand-in for the refit screen's saved variants (the player's own loadouts, used for
 * autofitting), kept by variant id. */
package com.fs.starfarer.coreui.refit.auto;

import com.fs.starfarer.api.campaign.AutofitVariantsAPI;
import com.fs.starfarer.loading.specs.HullVariantSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SavedVariantData implements AutofitVariantsAPI {

	private Map<String, HullVariantSpec> variants = new LinkedHashMap<String, HullVariantSpec>();

	public HullVariantSpec getSavedVariant(String variantId) {
		return variants.get(variantId);
	}

	public Collection<String> getAllSavedVariantIds() {
		return new ArrayList<String>(variants.keySet());
	}
}
