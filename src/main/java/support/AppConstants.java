/*
 * Holds shared string keys and fixed values used across the app: the preferences file and entry
 * names, intent extra names, web link addresses, the request header name and the network timeout
 * settings. Interface fields are implicitly public static final, so callers such as the attendance
 * screen import them statically.
 */
package support;

public interface AppConstants {
     String SHARE_KEY = "SHARE_KEY" ;
     String AUTH_KEY = "AUTH_KEY";
     String USERNAME = "USERNAME";
     String IMAGE_MODE = "IMAGE_MODE";
     String IMAGE_URL = "IMAGE_URL";

     String NOTIFICATION_INTENT = "NOTIFICATION_INTENT";
     String MAIL_INTENT = "MAIL_INTENT";
     String STUDENT_PROFILE_JSON = "STUDENT_PROFILE_JSON";
     String PARENT_PROFILE_JSON = "PARENT_PROFILE_JSON";
     String TEACHER_PROFILE_JSON = "TEACHER_PROFILE_JSON";

     String STUDENT_JSON_DATA = "STUDENT_JSON_DATA";
     String PARENT_JSON_DATA = "PARENT_JSON_DATA";
     String TEACHER_JSON_DATA = "TEACHER_JSON_DATA";

     String STUDENT_UID = "STUDENT_UID";
     String PARENT_UID = "PARENT_UID";
     String TEACHER_UID = "TEACHER_UID";

     String INTENT_MAIL_DASHBOARD = "INTENT_MAIL_DASHBOARD";
     String INTENT_STUDENT_DASHBOARD = "INTENT_STUDENT_DASHBOARD";
     String INTENT_STUDENT_MODULE = "INTENT_STUDENT_MODULE";
     String INTENT_TEACHER_PROFILE ="INTENT_TEACHER_PROFILE";
     String INTENT_ADMIN_MODULE="INTENT_ADMIN_MODULE";

     String HELP_LINK = "http://school-app.example/wiki/";
     /**
      * Header name under which the stored auth key is sent with each API request.
      */
     String AUTH_TAG= "Authorization-Key";
     String ABOUT_US= "http://school-app.example";
     String PRIVACY_LINK = "http://school-app.example/privacy/";

     /* RETRY POLICY*/
     int RETRY_TIME = 17000;
     /**
      * Passed with RETRY_TIME to Volley's DefaultRetryPolicy, giving a 17000 ms (17 s) timeout and
      * zero retries, so a request is attempted only once.
      */
     int NUMBER_OF_RETRY = 0;

}
