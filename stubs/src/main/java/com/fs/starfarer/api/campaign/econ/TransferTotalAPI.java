/* Stand-in for the maker's modding API: the total of one commodity moved to or from one market. */
package com.fs.starfarer.api.campaign.econ;

public interface TransferTotalAPI {
}
