/* Stand-in for the maker's modding API: an error in a rules.csv expression. */
package com.fs.starfarer.api.util;

public class RuleException extends RuntimeException {
	public RuleException(String message) {
		super(message);
	}

	public RuleException(Throwable cause) {
		super(cause);
	}
}
