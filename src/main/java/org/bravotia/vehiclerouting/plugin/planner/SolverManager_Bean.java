/*
 * Describes SolverManager to the Quarkus ArC container as an application-scoped bean. The
 * constructor stores the dependency suppliers and builds the bean's type set and qualifier set.
 * create resolves each dependency through its provider and constructs the SolverManager. get
 * returns a client proxy rather than the instance itself. Equality rests on a fixed identifier
 * string shared by equals and getIdentifier.
 */
package org.bravotia.vehiclerouting.plugin.planner;

import com.google.common.util.concurrent.ListeningExecutorService;

import io.quarkus.arc.InjectableBean;
import io.quarkus.arc.InjectableReferenceProvider;
import io.quarkus.arc.impl.CreationalContextImpl;
import io.quarkus.arc.impl.EventProvider;
import io.quarkus.arc.impl.FixedValueSupplier;
import io.quarkus.arc.impl.ParameterizedTypeImpl;
import io.quarkus.arc.impl.Sets;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.event.Event;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Default;

import org.optaplanner.core.api.solver.Solver;

/**
 * Implementing Supplier by returning itself lets this bean be passed to other beans as a provider
 * supplier, in the same way this bean receives its own dependencies.
 */
public class SolverManager_Bean implements InjectableBean, Supplier {
    private final Set types;
    private final Set qualifiers;
    /**
     * Lazily built client proxy; the field is volatile so that a proxy written by one thread is
     * seen fully built by other threads.
     */
    private volatile SolverManager_ClientProxy proxy;
    /**
     * Each supplier yields an InjectableReferenceProvider; they are read only in create, so
     * dependencies are resolved only when an instance is actually built.
     */
    private final Supplier solverProviderSupplier;
    private final Supplier publisherProviderSupplier;
    private final Supplier executorProviderSupplier;
    private final Supplier errorEventProviderSupplier;

    /**
     * Reads the field once into a local so that the null check and the return use the same value;
     * there is no lock, so concurrent first calls may each build a proxy, and the last write is
     * kept.
     */
    private SolverManager_ClientProxy proxy() {
        SolverManager_ClientProxy proxy = this.proxy;
        if (proxy == null) {
            proxy = new SolverManager_ClientProxy(this);
            this.proxy = proxy;
        }

        return proxy;
    }

    public Set getQualifiers() {
        return this.qualifiers;
    }

    public Set getTypes() {
        return this.types;
    }

    @Override
    public Class getScope() {
        // Application scope means the container keeps one SolverManager instance and reaches it
        // through the client proxy.
        return ApplicationScoped.class;
    }

    @Override
    public SolverManager create(CreationalContext context) {
        // Dependencies resolve in the order solver, executor, publisher, error event; each one
        // gets a child of the given context, so the objects it creates are tracked under this
        // bean's context.
        InjectableReferenceProvider solverProvider = (InjectableReferenceProvider)this.solverProviderSupplier.get();
        Object solver = solverProvider.get(CreationalContextImpl.child(solverProvider, context));
        InjectableReferenceProvider executorProvider = (InjectableReferenceProvider)this.executorProviderSupplier.get();
        Object executor = executorProvider.get(CreationalContextImpl.child(executorProvider, context));
        InjectableReferenceProvider publisherProvider = (InjectableReferenceProvider)this.publisherProviderSupplier.get();
        Object publisher = publisherProvider.get(CreationalContextImpl.child(publisherProvider, context));
        InjectableReferenceProvider eventProvider = (InjectableReferenceProvider)this.errorEventProviderSupplier.get();
        Object errorEvent = eventProvider.get(CreationalContextImpl.child(eventProvider, context));
        // The resolved objects are cast to the constructor's parameter types; a provider that
        // returns another type fails here with ClassCastException.
        return new SolverManager((Solver)solver, (ListeningExecutorService)executor, (RouteChangedEventPublisher)publisher, (Event)errorEvent);
    }

    @Override
    public SolverManager get(CreationalContext context) {
        // Ignores the context and returns the shared client proxy, not a new SolverManager;
        // creating the instance is left to the container through create.
        return this.proxy();
    }

    public Class getBeanClass() {
        return SolverManager.class;
    }

    /**
     * Never suppressed, so the bean is always eligible for resolution.
     */
    public boolean isSuppressed() {
        return false;
    }

    @Override
    public Object get() {
        return this;
    }

    @Override
    public String getIdentifier() {
        // Fixed identifier that equals compares; it must stay identical to the literal used in
        // equals.
        return "49114b568dfae1c87b13f7be544f72f758fe18e8";
    }

    /**
     * Takes three suppliers; the fourth one, for Event<ErrorEvent>, is built inside this
     * constructor.
     */
    public SolverManager_Bean(Supplier solverProviderSupplier, Supplier executorProviderSupplier, Supplier publisherProviderSupplier) {
        try {
            // Classes are loaded through the thread's context class loader with initialize set to
            // false, so naming them here does not run their static initializers.
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            this.solverProviderSupplier = solverProviderSupplier;
            this.executorProviderSupplier = executorProviderSupplier;
            this.publisherProviderSupplier = publisherProviderSupplier;
            HashSet eventQualifiers = new HashSet();
            eventQualifiers.add(Default.Literal.INSTANCE);
            Type[] eventTypeArguments = new Type[1];
            eventTypeArguments[0] = Class.forName("org.bravotia.vehiclerouting.service.error.ErrorEvent", false, contextClassLoader);
            Class eventClass = Class.forName("javax.enterprise.event.Event", false, contextClassLoader);
            // Builds the type Event<ErrorEvent>; with the Default qualifier, EventProvider
            // supplies the handle used to fire ErrorEvent, and FixedValueSupplier wraps it so
            // create can treat it like the injected suppliers.
            ParameterizedTypeImpl eventType = new ParameterizedTypeImpl(eventClass, eventTypeArguments);
            EventProvider eventProvider = new EventProvider(eventType, eventQualifiers);
            this.errorEventProviderSupplier = new FixedValueSupplier(eventProvider);
            // Bean types SolverEventListener<VehicleRoutingSolution>, EventListener, Object and
            // SolverManager; an injection point of any of these types, with matching qualifiers,
            // can resolve to this bean.
            Object[] elements = new Object[4];
            Type[] listenerTypeArguments = new Type[1];
            listenerTypeArguments[0] = Class.forName("org.bravotia.vehiclerouting.plugin.planner.domain.VehicleRoutingSolution", false, contextClassLoader);
            Class listenerClass = Class.forName("org.optaplanner.core.api.solver.event.SolverEventListener", false, contextClassLoader);
            elements[0] = new ParameterizedTypeImpl(listenerClass, listenerTypeArguments);
            elements[1] = Class.forName("java.util.EventListener", false, contextClassLoader);
            elements[2] = Class.forName("java.lang.Object", false, contextClassLoader);
            elements[3] = Class.forName("org.bravotia.vehiclerouting.plugin.planner.SolverManager", false, contextClassLoader);
            this.types = Sets.of(elements);
            // Default lets unqualified injection points match this bean, and Any lets lookups that
            // ignore qualifiers find it.
            elements = new Object[2];
            elements[0] = Default.Literal.INSTANCE;
            elements[1] = Any.Literal.INSTANCE;
            this.qualifiers = Sets.of(elements);
        } catch (Throwable undeclared) {
            // Any failure in the constructor, such as ClassNotFoundException, is rethrown
            // unchanged even though the constructor declares no checked exceptions.
            throw rethrow(undeclared);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal when it is the same object, or when the other object is an InjectableBean
        // reporting the same identifier; null and objects that are not beans are unequal.
        if (this != o) {
            if (o != null) {
                if (o instanceof InjectableBean) {
                    return "49114b568dfae1c87b13f7be544f72f758fe18e8".equals(((InjectableBean)o).getIdentifier());
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Constant hash, so every instance of this class hashes alike, which is consistent with
        // equals because they all share one identifier.
        return 1864484726;
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Casting to T lets a checked throwable propagate without a throws clause; the
        // RuntimeException return exists only so callers can write throw rethrow(...).
        throw (T) thrown;
    }
}
