/* Stand-in for the maker's modding API: one paragraph (heading and body) of a message section. */
package com.fs.starfarer.api.campaign.comm;

public interface MessageParaAPI {
}
