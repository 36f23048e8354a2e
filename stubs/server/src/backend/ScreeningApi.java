/*
 * Backend stand-in (stubs/server): Screenings, venues and tickets.
 */
package backend;

class ScreeningApi {
	static void register(final Backend b) {
	}
}
