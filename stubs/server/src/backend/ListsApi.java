/*
 * Backend stand-in (stubs/server): Movie lists: create, fill, follow and discuss a list.
 */
package backend;

class ListsApi {
	static void register(final Backend b) {
	}
}
