package org.bravotia.vehiclerouting;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;
import io.quarkus.arc.InjectableObserverMethod;
import io.quarkus.arc.InjectableReferenceProvider;
import io.quarkus.arc.impl.CreationalContextImpl;
import io.quarkus.arc.impl.EventProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.enterprise.context.BeforeDestroyed;
import javax.enterprise.context.Destroyed;
import javax.enterprise.context.Initialized;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;

import org.bravotia.vehiclerouting.plugin.planner.RouteChangedEventPublisher;
import org.bravotia.vehiclerouting.plugin.planner.SolverManager_Bean;
import org.bravotia.vehiclerouting.plugin.planner.domain.PlanningVehicle;
import org.bravotia.vehiclerouting.plugin.planner.domain.VehicleRoutingScoreCalculator;
import org.bravotia.vehiclerouting.plugin.planner.domain.VehicleRoutingSolution;
import org.bravotia.vehiclerouting.service.error.ErrorEvent;
import org.bravotia.vehiclerouting.service.route.RouteChangedEvent;
import org.optaplanner.core.api.solver.Solver;
import org.optaplanner.core.api.solver.SolverFactory;
import org.optaplanner.core.config.solver.SolverConfig;

/**
 * Registers the planner with ArC.
 */
public class VehicleRoutingApplication implements ComponentsProvider {
    /**
     * The solver's single thread.
     */
    static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());

    @Override
    public Components getComponents() {
        InjectableReferenceProvider<Solver<VehicleRoutingSolution>> solver = context -> SolverFactory
                .<VehicleRoutingSolution>create(new SolverConfig()
                        .withSolutionClass(VehicleRoutingSolution.class)
                        .withEntityClasses(PlanningVehicle.class)
                        .withEasyScoreCalculatorClass(VehicleRoutingScoreCalculator.class)
                        .withTerminationSpentLimit(Duration.ofSeconds(2)))
                .buildSolver();
        InjectableReferenceProvider<ListeningExecutorService> executor = context -> EXECUTOR;
        // EventProvider adds Any to the qualifiers it is given, so the set must be mutable.
        Set<Annotation> eventQualifiers = new HashSet<>(Set.of(Default.Literal.INSTANCE));
        EventProvider<RouteChangedEvent> eventProvider = new EventProvider<>(RouteChangedEvent.class, eventQualifiers);
        InjectableReferenceProvider<RouteChangedEventPublisher> publisher = context -> new RouteChangedEventPublisher(
                eventProvider.get(CreationalContextImpl.child(eventProvider, context)));
        // Arc.initialize() refuses events whose qualifiers are not listed here, its own context
        // events among them.
        Set<String> qualifiers = Set.of(Default.class.getName(), Any.class.getName(), Initialized.class.getName(),
                BeforeDestroyed.class.getName(), Destroyed.class.getName());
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
