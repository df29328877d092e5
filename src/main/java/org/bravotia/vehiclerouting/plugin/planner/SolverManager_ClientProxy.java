/*
 * Stands in for the application-scoped SolverManager. Every call looks up the single instance in
 * the active application context and forwards to it, and the bean passed to the constructor
 * supplies the scope used for that lookup.
 */
package org.bravotia.vehiclerouting.plugin.planner;

import io.quarkus.arc.Arc;
import io.quarkus.arc.ClientProxy;
import io.quarkus.arc.InjectableBean;
import io.quarkus.arc.impl.ClientProxies;

import org.bravotia.vehiclerouting.plugin.planner.domain.VehicleRoutingSolution;
import org.optaplanner.core.api.solver.event.BestSolutionChangedEvent;

/**
 * Client proxy of the application-scoped SolverManager. Each call goes to the one instance in the
 * application context, which the bean creates on first use.
 */
public class SolverManager_ClientProxy extends SolverManager implements ClientProxy {
    private final SolverManager_Bean bean;

    public SolverManager_ClientProxy(SolverManager_Bean bean) {
        this.bean = bean;
    }

    private SolverManager arc$delegate() {
        // The instance is fetched on each call, not cached, so each forwarded call reaches
        // whichever instance the context holds.
        return (SolverManager) ClientProxies.getApplicationScopedDelegate(Arc.container().getActiveContext(bean.getScope()), bean);
    }

    @Override
    public Object arc_contextualInstance() {
        return arc$delegate();
    }

    @Override
    public InjectableBean<?> arc_bean() {
        return bean;
    }

    @Override
    public void startSolver(VehicleRoutingSolution problem) {
        arc$delegate().startSolver(problem);
    }

    @Override
    public void bestSolutionChanged(BestSolutionChangedEvent<VehicleRoutingSolution> event) {
        arc$delegate().bestSolutionChanged(event);
    }
}
