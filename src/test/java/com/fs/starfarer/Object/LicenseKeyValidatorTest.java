/*
 * Checks that LicenseKeyValidator.isKeyValid refuses both listed keys, one written in upper case
 * and one in lower case. It also refuses an invented key in the same five-group dashed form.
 */
package com.fs.starfarer.Object;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LicenseKeyValidatorTest {

	@Test
	public void listedKeysAreRefusedWhateverTheirCase() {
		assertFalse(LicenseKeyValidator.isKeyValid("AG5F5-R6QV1-AGJDG-3EAAA"));
		assertFalse(LicenseKeyValidator.isKeyValid("67aya-thtw5-anaas-9acsc"));
	}

	@Test
	public void madeUpKeysAreRefused() {
		assertFalse(LicenseKeyValidator.isKeyValid("ABCDE-FGHIJ-KLMNO-PQRST"));
	}
}
