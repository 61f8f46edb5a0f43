/*
 * Part of the school server's stand-in: attendance and exams.
 */
package schoolserver;

class AttendanceExams {

    static void register(final SchoolServer server) {
    }
}
