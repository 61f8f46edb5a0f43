/*
 * Part of the school server's stand-in: fees, leaves, logs, achievements, downloads, complaints, timetables and the upload form.
 */
package schoolserver;

class Records {

    static void register(final SchoolServer server) {
    }
}
