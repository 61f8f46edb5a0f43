/*
 * Part of the school server's stand-in: the home screen's feed, the module list and the settings tab.
 */
package schoolserver;

class Home {

    static void register(final SchoolServer server) {
    }
}
