/*
 * Backend stand-in (stubs/server): Discover, rankings, film library and search.
 */
package backend;

class DiscoverApi {
	static void register(final Backend b) {
	}
}
