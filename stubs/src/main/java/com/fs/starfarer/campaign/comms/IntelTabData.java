/* Plain stand-in for the saved state of the intel tab (selection and filters): it holds no
 * entries in this build, so a clean-up finds nothing to drop. */
package com.fs.starfarer.campaign.comms;

import com.fs.starfarer.api.campaign.IntelDataAPI;

public class IntelTabData implements IntelDataAPI {

	public void performCleanup() {
	}
}
