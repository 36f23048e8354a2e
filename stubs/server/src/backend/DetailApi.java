/*
 * Backend stand-in (stubs/server): Movie detail: information, want-to-see, scoring and comments.
 */
package backend;

class DetailApi {
	static void register(final Backend b) {
	}
}
