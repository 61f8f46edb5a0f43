/*
 * Part of the school server's stand-in: profiles, student and teacher lists, batches and courses.
 */
package schoolserver;

class Profiles {

    static void register(final SchoolServer server) {
    }
}
