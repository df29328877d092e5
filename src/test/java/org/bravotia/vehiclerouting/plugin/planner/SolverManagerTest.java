/*
 * Boots the CDI container once and drives the solver manager bean through the events that
 * CollectingComponentsProvider queues. One test waits for a route update placing all five
 * locations within capacity; the other starts a problem with no locations and waits for an error
 * event.
 */
package org.bravotia.vehiclerouting.plugin.planner;

import static org.bravotia.vehiclerouting.CollectingComponentsProvider.ERROR_EVENTS;
import static org.bravotia.vehiclerouting.CollectingComponentsProvider.ROUTE_CHANGED_EVENTS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.quarkus.arc.Arc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.enterprise.util.TypeLiteral;

import org.bravotia.vehiclerouting.plugin.planner.domain.PlanningLocation;
import org.bravotia.vehiclerouting.plugin.planner.domain.PlanningVehicle;
import org.bravotia.vehiclerouting.plugin.planner.domain.VehicleRoutingSolution;
import org.bravotia.vehiclerouting.service.error.ErrorEvent;
import org.bravotia.vehiclerouting.service.route.RouteChangedEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.optaplanner.core.api.solver.event.SolverEventListener;

class SolverManagerTest {
    private static SolverManager solverManager;

    @BeforeAll
    static void initialize() {
        Arc.initialize();
        solverManager = Arc.container().instance(SolverManager.class).get();
    }

    @AfterAll
    static void shutdown() {
        Arc.shutdown();
    }

    @Test
    void solvesAndPublishesRoutes() throws InterruptedException {
        assertInstanceOf(SolverManager_ClientProxy.class, solverManager);
        // The same client proxy also resolves as the solver event listener type, so one bean
        // serves both types.
        assertSame(solverManager, Arc.container()
                .instance(new TypeLiteral<SolverEventListener<VehicleRoutingSolution>>() {}).get());
        List<PlanningLocation> locations = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            // i % 3 / 100.0 groups as (i % 3) / 100.0, so longitudes are 14.01, 14.02, 14.00,
            // 14.01, 14.02 and latitudes run from 50.01 to 50.05.
            locations.add(new PlanningLocation(i, 50 + i / 100.0, 14 + i % 3 / 100.0));
        }
        // Two vehicles of capacity 3 give six slots for five locations, so a route set with no
        // hard penalty exists.
        solverManager.startSolver(new VehicleRoutingSolution(locations,
                List.of(new PlanningVehicle(1, 3), new PlanningVehicle(2, 3))));
        // Intermediate events may leave locations unassigned, so events are skipped until a
        // complete one arrives; the loop ends when ten seconds pass without an event.
        for (RouteChangedEvent event; (event = ROUTE_CHANGED_EVENTS.poll(10, TimeUnit.SECONDS)) != null; ) {
            List<Long> visited = new ArrayList<>();
            event.getRoutes().values().forEach(visited::addAll);
            if (visited.size() == 5 && event.getRoutes().values().stream().allMatch(route -> route.size() <= 3)) {
                // Five visits that sort to 1 through 5 mean each location appears exactly once.
                assertEquals(List.of(1L, 2L, 3L, 4L, 5L), visited.stream().sorted().toList());
                return;
            }
        }
        throw new AssertionError("no complete routes within the solver's termination");
    }

    @Test
    void failedSolveBringsErrorEvent() throws InterruptedException {
        solverManager.startSolver(new VehicleRoutingSolution(List.of(), List.of(new PlanningVehicle(1, 3))));
        ErrorEvent event = ERROR_EVENTS.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        assertTrue(event.getMessage().contains("empty"), event.getMessage());
    }
}
