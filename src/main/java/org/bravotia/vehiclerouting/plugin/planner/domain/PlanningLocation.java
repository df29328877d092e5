/*
 * Holds a location's id and coordinates in degrees, and gives the great-circle distance to another
 * location in whole metres; the score calculator sums these distances along each route.
 */
package org.bravotia.vehiclerouting.plugin.planner.domain;

/**
 * A location to visit.
 */
public class PlanningLocation {
    private static final double EARTH_RADIUS_IN_METRES = 6_371_000;

    private final long id;
    private final double latitude;
    private final double longitude;

    public PlanningLocation(long id, double latitude, double longitude) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public long getId() {
        return id;
    }

    /**
     * The distance along the earth's surface in metres, by the haversine formula.
     */
    public long getDistanceTo(PlanningLocation other) {
        double latitudeDelta = Math.toRadians(other.latitude - latitude);
        double longitudeDelta = Math.toRadians(other.longitude - longitude);
        double a = Math.pow(Math.sin(latitudeDelta / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(other.latitude)) * Math.pow(Math.sin(longitudeDelta / 2), 2);
        // The haversine central angle times the radius, rounded to a long: one degree of latitude
        // at equal longitude gives 6,371,000 × π/180 ≈ 111,194.9, so 111,195.
        return Math.round(EARTH_RADIUS_IN_METRES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }
}
