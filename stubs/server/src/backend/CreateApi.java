/*
 * Backend stand-in (stubs/server): Create: screenings, venues and lines posters.
 */
package backend;

class CreateApi {
	static void register(final Backend b) {
	}
}
