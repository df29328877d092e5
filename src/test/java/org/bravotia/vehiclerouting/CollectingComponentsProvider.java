/*
 * Registers, for tests, two event observers that push each fired route change or error event onto
 * a static blocking queue, from which tests poll with a timeout.
 */
package org.bravotia.vehiclerouting;

import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bravotia.vehiclerouting.service.error.ErrorEvent;
import org.bravotia.vehiclerouting.service.route.RouteChangedEvent;

/**
 * Collects the events that the planner fires, for the tests.
 */
public class CollectingComponentsProvider implements ComponentsProvider {
    /**
     * Unbounded, so add always succeeds, and shared by every test in the JVM.
     */
    public static final BlockingQueue<RouteChangedEvent> ROUTE_CHANGED_EVENTS = new LinkedBlockingQueue<>();
    public static final BlockingQueue<ErrorEvent> ERROR_EVENTS = new LinkedBlockingQueue<>();

    @Override
    public Components getComponents() {
        // Supplies only observers, each made by VehicleRoutingApplication.observer with its
        // queue's add as the handler; every other component list and map is empty.
        return new Components(List.of(), List.of(
                VehicleRoutingApplication.observer(RouteChangedEvent.class, ROUTE_CHANGED_EVENTS::add),
                VehicleRoutingApplication.observer(ErrorEvent.class, ERROR_EVENTS::add)),
                List.of(), Map.of(), List::of, Map.of(), Set.of());
    }
}
