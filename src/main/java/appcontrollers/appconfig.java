package appcontrollers;

/**
 * The server every call posts to. The "tag" form parameter of each request picks the action.
 */
public class appconfig {

    /**
     * Not final. Each request reads it when it is built.
     */
    public static String api_url = "http://localhost:8585/api";

}
