/* Stand-in for the maker's utility library: the marker interface that names classes whose names
 * must survive obfuscation. It has no members. */
package com.fs.util;

public interface DoNotObfuscate {
}
