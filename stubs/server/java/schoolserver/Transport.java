/*
 * Part of the school server's stand-in: the bus device's routes, stops and attendance.
 */
package schoolserver;

class Transport {

    static void register(final SchoolServer server) {
    }
}
