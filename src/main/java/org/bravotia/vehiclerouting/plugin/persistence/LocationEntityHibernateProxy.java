/*
 * Stands in for a LocationEntity that Hibernate has not loaded yet. Every overridden method,
 * including equals, hashCode, clone and toString, passes a reflective Method handle, its arguments
 * and a stub value to Hibernate's InterceptorDispatcher, together with the interceptor held in one
 * instance field. The handles are looked up once in the static initializer and shared by all
 * instances. The interceptor is set on each instance through $$_hibernate_set_interceptor after
 * construction, so a call made before then sees no interceptor.
 */
package org.bravotia.vehiclerouting.plugin.persistence;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import lombok.SneakyThrows;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.hibernate.proxy.ProxyConfiguration;

/**
 * Extends the entity so it can be used wherever a LocationEntity is expected, and implements
 * ProxyConfiguration so Hibernate can attach an interceptor to it.
 */
public class LocationEntityHibernateProxy extends LocationEntity
        implements HibernateProxy, ProxyConfiguration {
    /**
     * Per-instance target for every intercepted call; it stays null until
     * $$_hibernate_set_interceptor runs.
     */
    private ProxyConfiguration.Interceptor $$_hibernate_interceptor;
    /**
     * Shared handles, each assigned once in the static block below; the dispatcher passes the
     * matching handle so the interceptor can tell which call it is carrying out.
     */
    private static final Method getHibernateLazyInitializerMethod;
    private static final Method getDescriptionMethod;
    private static final Method getLongitudeMethod;
    private static final Method equalsMethod;
    private static final Method toStringMethod;
    private static final Method getIdMethod;
    private static final Method writeReplaceMethod;
    private static final Method cloneMethod;
    private static final Method hashCodeMethod;
    private static final Method getLatitudeMethod;

    @SneakyThrows
    @Override
    public boolean equals(Object o) {
        // The fourth argument is the stub value the dispatcher returns when no interceptor is set,
        // here false; the boxed result is cast and then unboxed.
        return (Boolean)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, equalsMethod, new Object[]{o}, false, $$_hibernate_interceptor);
    }

    @SneakyThrows
    @Override
    public int hashCode() {
        return (Integer)ProxyConfiguration.InterceptorDispatcher.intercept(this, hashCodeMethod, new Object[0], 0, $$_hibernate_interceptor);
    }

    @SneakyThrows
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return ProxyConfiguration.InterceptorDispatcher
                .intercept(this, cloneMethod, new Object[0], null, $$_hibernate_interceptor);
    }

    @SneakyThrows
    @Override
    public String toString() {
        return (String)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, toStringMethod, new Object[0], null, $$_hibernate_interceptor);
    }

    /**
     * The getters keep package-private access to match the entity's own getters; the Long result
     * is unboxed, with 0L as the stub value.
     */
    @SneakyThrows
    long getId() {
        return ((Long)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, getIdMethod, new Object[0], 0L, $$_hibernate_interceptor));
    }

    @SneakyThrows
    BigDecimal getLatitude() {
        return (BigDecimal)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, getLatitudeMethod, new Object[0], null, $$_hibernate_interceptor);
    }

    @SneakyThrows
    BigDecimal getLongitude() {
        return (BigDecimal)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, getLongitudeMethod, new Object[0], null, $$_hibernate_interceptor);
    }

    @SneakyThrows
    String getDescription() {
        return (String)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, getDescriptionMethod, new Object[0], null, $$_hibernate_interceptor);
    }

    @SneakyThrows
    public Object writeReplace() {
        return ProxyConfiguration.InterceptorDispatcher
                .intercept(this, writeReplaceMethod, new Object[0], null, $$_hibernate_interceptor);
    }

    @SneakyThrows
    public LazyInitializer getHibernateLazyInitializer() {
        return (LazyInitializer)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, getHibernateLazyInitializerMethod, new Object[0], null, $$_hibernate_interceptor);
    }

    public void $$_hibernate_set_interceptor(ProxyConfiguration.Interceptor interceptor) {
        $$_hibernate_interceptor = interceptor;
    }

    public LocationEntityHibernateProxy() {
    }

    /**
     * Passes all four fields through to the LocationEntity constructor; the interceptor field
     * still starts as null.
     */
    public LocationEntityHibernateProxy(long id, BigDecimal latitude, BigDecimal longitude, String description) {
        super(id, latitude, longitude, description);
    }

    static {
        try {
            // getDeclaredMethod is used for the entity getters and for Object.clone because it
            // also finds non-public methods, which getMethod skips; it searches only the named
            // class, not its supertypes.
            Class[] parameterTypes = new Class[0];
            getHibernateLazyInitializerMethod = HibernateProxy.class.getMethod("getHibernateLazyInitializer", parameterTypes);
            parameterTypes = new Class[]{};
            getDescriptionMethod = LocationEntity.class.getDeclaredMethod("getDescription", parameterTypes);
            parameterTypes = new Class[]{};
            getLongitudeMethod = LocationEntity.class.getDeclaredMethod("getLongitude", parameterTypes);
            parameterTypes = new Class[1];
            parameterTypes[0] = Object.class;
            // equals and hashCode are looked up on Object, so the handle names the root
            // declaration rather than any override in the entity.
            equalsMethod = Object.class.getMethod("equals", parameterTypes);
            parameterTypes = new Class[0];
            toStringMethod = LocationEntity.class.getMethod("toString", parameterTypes);
            parameterTypes = new Class[]{};
            getIdMethod = LocationEntity.class.getDeclaredMethod("getId", parameterTypes);
            parameterTypes = new Class[0];
            writeReplaceMethod = HibernateProxy.class.getMethod("writeReplace", parameterTypes);
            parameterTypes = new Class[]{};
            cloneMethod = Object.class.getDeclaredMethod("clone", parameterTypes);
            parameterTypes = new Class[0];
            hashCodeMethod = Object.class.getMethod("hashCode", parameterTypes);
            parameterTypes = new Class[]{};
            getLatitudeMethod = LocationEntity.class.getDeclaredMethod("getLatitude", parameterTypes);
        } catch (Throwable undeclared) {
            // Any lookup failure, such as NoSuchMethodException after a getter is renamed, is
            // thrown unchanged; because it escapes a static initializer, the JVM wraps any
            // non-Error in ExceptionInInitializerError and the class becomes unusable.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception leave without a throws clause; the
        // RuntimeException return type is never produced and only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
