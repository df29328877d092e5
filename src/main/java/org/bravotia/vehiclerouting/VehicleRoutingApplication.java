/*
 * Seeds a database with six fixed locations and two vehicles, reads them back lazily, renames one
 * vehicle, then plans routes for the same data. The main method runs three persistence steps in a
 * fixed order, each with its own EntityManager, and closes the factory before solving. It then
 * starts the ArC container and hands the problem to the SolverManager, whose work runs on the
 * shared EXECUTOR. getComponents is what wires that SolverManager to a solver, the executor and a
 * route publisher, and it prints route and error events through two observers.
 */
package org.bravotia.vehiclerouting;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import io.quarkus.arc.Arc;
import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;
import io.quarkus.arc.InjectableObserverMethod;
import io.quarkus.arc.InjectableReferenceProvider;
import io.quarkus.arc.impl.CreationalContextImpl;
import io.quarkus.arc.impl.EventProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.enterprise.context.BeforeDestroyed;
import javax.enterprise.context.Destroyed;
import javax.enterprise.context.Initialized;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.bravotia.vehiclerouting.plugin.persistence.LocationEntity;
import org.bravotia.vehiclerouting.plugin.persistence.VehicleEntity;
import org.bravotia.vehiclerouting.plugin.planner.RouteChangedEventPublisher;
import org.bravotia.vehiclerouting.plugin.planner.SolverManager;
import org.bravotia.vehiclerouting.plugin.planner.SolverManager_Bean;
import org.bravotia.vehiclerouting.plugin.planner.domain.PlanningLocation;
import org.bravotia.vehiclerouting.plugin.planner.domain.PlanningVehicle;
import org.bravotia.vehiclerouting.plugin.planner.domain.VehicleRoutingScoreCalculator;
import org.bravotia.vehiclerouting.plugin.planner.domain.VehicleRoutingSolution;
import org.bravotia.vehiclerouting.service.error.ErrorEvent;
import org.bravotia.vehiclerouting.service.route.RouteChangedEvent;
import org.optaplanner.core.api.solver.Solver;
import org.optaplanner.core.api.solver.SolverFactory;
import org.optaplanner.core.config.solver.SolverConfig;

/**
 * Registers the planner with ArC, and starts the program: stores locations and vehicles, reads them
 * back through their proxies, then plans their routes.
 */
public class VehicleRoutingApplication implements ComponentsProvider {
    /**
     * The solver's single thread. The start shuts it down to wait for the solve to end.
     */
    static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());

    // id, latitude, longitude, description
    private static final String[][] LOCATIONS = {
            {"1", "50.0755381", "14.4378005", "Wenceslas Square"},
            {"2", "50.0870395", "14.4207652", "Old Town Square"},
            {"3", "50.0864529", "14.4114200", "Charles Bridge"},
            {"4", "50.0904483", "14.4004630", "Prague Castle"},
            {"5", "50.0643091", "14.4178620", "Vysehrad"},
            {"6", "50.0833356", "14.4345950", "Main Station"}};
    /**
     * These same objects are persisted first and later read for ids and capacities, so their order
     * and ids tie the database rows to the planning vehicles.
     */
    private static final VehicleEntity[] VEHICLES = {new VehicleEntity(1, "Van 1", 3), new VehicleEntity(2, "Van 2", 3)};

    public static void main(String[] args) throws InterruptedException {
        // The name must match a persistence unit declared for the project, or the factory cannot
        // be created.
        EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory("vehiclerouting");
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        // All rows go in one transaction, so they become visible together at the commit.
        entityManager.getTransaction().begin();
        for (String[] location : LOCATIONS) {
            entityManager.persist(new LocationEntity(Long.parseLong(location[0]), new BigDecimal(location[1]),
                    new BigDecimal(location[2]), location[3]));
        }
        for (VehicleEntity vehicle : VEHICLES) {
            entityManager.persist(vehicle);
        }
        entityManager.getTransaction().commit();
        entityManager.close();

        // A fresh EntityManager starts with an empty persistence context, so getReference may
        // return a lazy proxy instead of a loaded instance, and printing the class name shows
        // which one came back.
        entityManager = entityManagerFactory.createEntityManager();
        entityManager.getTransaction().begin();
        for (String[] location : LOCATIONS) {
            Object reference = entityManager.getReference(LocationEntity.class, Long.parseLong(location[0]));
            System.out.println(reference.getClass().getSimpleName() + ": " + reference);
        }
        for (VehicleEntity stored : VEHICLES) {
            Object reference = entityManager.getReference(VehicleEntity.class, stored.getId());
            System.out.println(reference.getClass().getSimpleName() + ": " + reference);
        }
        // The name and capacity changes go through this reference, and the commit below flushes
        // them to the database.
        VehicleEntity vehicle = entityManager.getReference(VehicleEntity.class, VEHICLES[1].getId());
        vehicle.setName("Truck 2");
        vehicle.setCapacity(5);
        entityManager.getTransaction().commit();
        entityManager.close();
        // find in a new context reads the row again, so the printout shows "Truck 2" with capacity
        // 5.
        entityManager = entityManagerFactory.createEntityManager();
        System.out.println("Read back: " + entityManager.find(VehicleEntity.class, vehicle.getId()));
        entityManager.close();
        // The factory is closed before solving, so no persistence is used from here on.
        entityManagerFactory.close();

        List<PlanningLocation> locations = new ArrayList<>();
        for (String[] location : LOCATIONS) {
            locations.add(new PlanningLocation(Long.parseLong(location[0]), Double.parseDouble(location[1]),
                    Double.parseDouble(location[2])));
        }
        // Capacities come from the in-memory array, which the update never touched, so Van 2 is
        // planned with capacity 3 and not the stored 5.
        List<PlanningVehicle> vehicles = new ArrayList<>();
        for (VehicleEntity stored : VEHICLES) {
            vehicles.add(new PlanningVehicle(stored.getId(), stored.getCapacity()));
        }
        // The container must be started before container() is used on the next line.
        Arc.initialize();
        // startSolver only queues the solve on EXECUTOR and returns at once.
        Arc.container().instance(SolverManager.class).get().startSolver(new VehicleRoutingSolution(locations, vehicles));
        // shutdown still runs the queued solve, and awaitTermination blocks for up to one minute,
        // which covers the solver's two-second limit.
        EXECUTOR.shutdown();
        EXECUTOR.awaitTermination(1, TimeUnit.MINUTES);
        // The container stays up until the solve has ended, so the route and error observers can
        // still receive events.
        Arc.shutdown();
    }

    @Override
    public Components getComponents() {
        // Each call builds a new solver, which stops after two seconds of solving and scores with
        // VehicleRoutingScoreCalculator.
        InjectableReferenceProvider<Solver<VehicleRoutingSolution>> solver = context -> SolverFactory
                .<VehicleRoutingSolution>create(new SolverConfig()
                        .withSolutionClass(VehicleRoutingSolution.class)
                        .withEntityClasses(PlanningVehicle.class)
                        .withEasyScoreCalculatorClass(VehicleRoutingScoreCalculator.class)
                        .withTerminationSpentLimit(Duration.ofSeconds(2)))
                .buildSolver();
        // Every request gets the same static executor, the one that main shuts down.
        InjectableReferenceProvider<ListeningExecutorService> executor = context -> EXECUTOR;
        // EventProvider adds Any to the qualifiers it is given, so the set must be mutable.
        Set<Annotation> eventQualifiers = new HashSet<>(Set.of(Default.Literal.INSTANCE));
        EventProvider<RouteChangedEvent> eventProvider = new EventProvider<>(RouteChangedEvent.class, eventQualifiers);
        // Each publisher gets its own Event, created under a child of the caller's creational
        // context.
        InjectableReferenceProvider<RouteChangedEventPublisher> publisher = context -> new RouteChangedEventPublisher(
                eventProvider.get(CreationalContextImpl.child(eventProvider, context)));
        // Arc.initialize() refuses events whose qualifiers are not listed here, its own context
        // events among them.
        Set<String> qualifiers = Set.of(Default.class.getName(), Any.class.getName(), Initialized.class.getName(),
                BeforeDestroyed.class.getName(), Destroyed.class.getName());
        // Registers a single bean, SolverManager_Bean, built from the three providers. Its two
        // observers print the route map of each RouteChangedEvent and the message of each
        // ErrorEvent.
        return new Components(List.of(new SolverManager_Bean(() -> solver, () -> executor, () -> publisher)),
                List.of(observer(RouteChangedEvent.class, event -> System.out.println("Routes: " + event.getRoutes())),
                        observer(ErrorEvent.class, event -> System.out.println("Error: " + event.getMessage()))),
                List.of(), Map.of(), List::of, Map.of(), qualifiers);
    }

    /**
     * An observer that passes each event of the type to the action.
     */
    static <T> InjectableObserverMethod<T> observer(Class<T> type, Consumer<T> action) {
        return new InjectableObserverMethod<>() {
            @Override
            public Class<?> getBeanClass() {
                // The observer is reported as belonging to this class.
                return VehicleRoutingApplication.class;
            }

            @Override
            public Type getObservedType() {
                return type;
            }

            @Override
            public String getDeclaringBeanIdentifier() {
                return null;
            }

            @Override
            public void notify(T event) {
                action.accept(event);
            }
        };
    }
}
