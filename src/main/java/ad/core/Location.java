/*
 * Holds a latitude and longitude pair. toArray returns a new two-element array in lat, lon order,
 * and toString renders both values in a fixed text form.
 */
package ad.core;

public class Location {

    public double lat = 0.0;
    public double lon = 0.0;

    public Location(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double[] toArray() {
        return new double[] {lat, lon};
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("JadLocation{");
        sb.append("lat=").append(lat);
        sb.append(", lon=").append(lon);
        sb.append('}');
        return sb.toString();
    }
}
