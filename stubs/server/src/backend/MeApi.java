/*
 * Backend stand-in (stubs/server): Me: notices, account and settings.
 */
package backend;

class MeApi {
	static void register(final Backend b) {
	}
}
