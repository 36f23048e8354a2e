/*
 * Backend stand-in (stubs/server): Salons: browse, follow, post and discuss.
 */
package backend;

class SalonApi {
	static void register(final Backend b) {
	}
}
