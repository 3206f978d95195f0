/* Stand-in for the maker's modding API: a titled section of paragraphs in a comm message. */
package com.fs.starfarer.api.campaign.comm;

public interface MessageSectionAPI {
	void addPara(String body);
}
