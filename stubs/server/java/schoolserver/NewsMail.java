/*
 * Part of the school server's stand-in: news, events, mail.
 */
package schoolserver;

class NewsMail {

    static void register(final SchoolServer server) {
    }
}
