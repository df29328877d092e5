package org.bravotia.vehiclerouting.service.route;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * New routes: for each vehicle id, the ids of the locations it visits, in order.
 */
public class RouteChangedEvent extends EventObject {
    private final Map<Long, List<Long>> routes;

    public RouteChangedEvent(Object source, Map<Long, List<Long>> routes) {
        super(source);
        this.routes = routes;
    }

    public Map<Long, List<Long>> getRoutes() {
        return routes;
    }
}
