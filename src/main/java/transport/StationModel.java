package transport;

/**
 * One bus stop of a route section, as listed by stations_select.
 */
public class StationModel {
    /**
     * station_id can be set but has no getter in this class. Only station_name is read back.
     */
    private String station_id;
    private String station_name;

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }
}
