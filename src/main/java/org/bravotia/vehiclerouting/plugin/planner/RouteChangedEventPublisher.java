/*
 * Turns a solution into a map from vehicle id to the ordered location ids of its route, and fires
 * it as one RouteChangedEvent.
 */
package org.bravotia.vehiclerouting.plugin.planner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;

import org.bravotia.vehiclerouting.plugin.planner.domain.PlanningLocation;
import org.bravotia.vehiclerouting.plugin.planner.domain.PlanningVehicle;
import org.bravotia.vehiclerouting.plugin.planner.domain.VehicleRoutingSolution;
import org.bravotia.vehiclerouting.service.route.RouteChangedEvent;

/**
 * Publishes a solution's routes as a RouteChangedEvent.
 */
@ApplicationScoped
public class RouteChangedEventPublisher {
    private final Event<RouteChangedEvent> routeChangedEvent;

    @Inject
    public RouteChangedEventPublisher(Event<RouteChangedEvent> routeChangedEvent) {
        this.routeChangedEvent = routeChangedEvent;
    }

    public void publishSolution(VehicleRoutingSolution solution) {
        // LinkedHashMap keeps the vehicles in solution order. Vehicle 1 visiting locations 3 then
        // 5 and vehicle 2 with an empty route gives {1=[3, 5], 2=[]}.
        Map<Long, List<Long>> routes = new LinkedHashMap<>();
        for (PlanningVehicle vehicle : solution.getVehicles()) {
            routes.put(vehicle.getId(), vehicle.getRoute().stream().map(PlanningLocation::getId).collect(Collectors.toList()));
        }
        // Every observer of RouteChangedEvent receives the same map.
        routeChangedEvent.fire(new RouteChangedEvent(this, routes));
    }
}
