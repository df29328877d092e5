/*
 * Runs routing solves on an injected executor and turns their results into events. startSolver
 * queues a solve and returns at once. The constructor registers this object as the solver's
 * listener, so each new best solution found during the solve is passed to the publisher, and a
 * RuntimeException from the solve becomes an ErrorEvent.
 */
package org.bravotia.vehiclerouting.plugin.planner;

import com.google.common.util.concurrent.ListeningExecutorService;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;

import org.bravotia.vehiclerouting.plugin.planner.domain.VehicleRoutingSolution;
import org.bravotia.vehiclerouting.service.error.ErrorEvent;
import org.optaplanner.core.api.solver.Solver;
import org.optaplanner.core.api.solver.event.BestSolutionChangedEvent;
import org.optaplanner.core.api.solver.event.SolverEventListener;

/**
 * Solves routing problems on its executor and publishes each new best solution.
 */
@ApplicationScoped
public class SolverManager implements SolverEventListener<VehicleRoutingSolution> {
    private Solver<VehicleRoutingSolution> solver;
    private ListeningExecutorService executor;
    private RouteChangedEventPublisher publisher;
    private Event<ErrorEvent> errorEvent;

    /**
     * For the client proxy only.
     */
    protected SolverManager() {
    }

    @Inject
    public SolverManager(Solver<VehicleRoutingSolution> solver, ListeningExecutorService executor,
            RouteChangedEventPublisher publisher, Event<ErrorEvent> errorEvent) {
        this.solver = solver;
        this.executor = executor;
        this.publisher = publisher;
        this.errorEvent = errorEvent;
        // Registration happens once, at construction, so every later solve reports through this
        // instance.
        solver.addEventListener(this);
    }

    public void startSolver(VehicleRoutingSolution problem) {
        // The solve runs on the executor's thread, and startSolver returns before it finishes.
        executor.execute(() -> {
            try {
                solver.solve(problem);
            } catch (RuntimeException e) {
                // Only RuntimeExceptions are turned into an event carrying the message, and other
                // throwables are not caught here.
                errorEvent.fire(new ErrorEvent(this, e.getMessage()));
            }
        });
    }

    @Override
    public void bestSolutionChanged(BestSolutionChangedEvent<VehicleRoutingSolution> event) {
        // Called on the solving thread each time the best solution improves.
        publisher.publishSolution(event.getNewBestSolution());
    }
}
