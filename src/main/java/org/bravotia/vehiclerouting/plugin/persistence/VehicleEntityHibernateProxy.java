/*
 * Stands in for a VehicleEntity that Hibernate has not loaded. Reads and writes of name and
 * capacity, the id getter and the Object methods all go through Hibernate's InterceptorDispatcher,
 * each with its reflective Method handle, its arguments and a stub value. One interceptor field
 * per instance, set after construction, receives the calls. The Method handles are static and are
 * resolved once when the class initializes.
 */
package org.bravotia.vehiclerouting.plugin.persistence;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.hibernate.proxy.ProxyConfiguration;

/**
 * Subclassing lets the proxy be passed anywhere a VehicleEntity is expected, while
 * ProxyConfiguration gives Hibernate a way to install the interceptor.
 */
public class VehicleEntityHibernateProxy extends VehicleEntity
        implements HibernateProxy, ProxyConfiguration {
    /**
     * Null until $$_hibernate_set_interceptor is called; until then the dispatcher falls back to
     * the stub values passed in each method.
     */
    private ProxyConfiguration.Interceptor $$_hibernate_interceptor;
    /**
     * Each handle is assigned once in the static block and tells the interceptor which entity
     * method a call stands for.
     */
    private static final Method getHibernateLazyInitializerMethod;
    private static final Method setNameMethod;
    private static final Method getCapacityMethod;
    private static final Method toStringMethod;
    private static final Method getIdMethod;
    private static final Method setCapacityMethod;
    private static final Method equalsMethod;
    private static final Method writeReplaceMethod;
    private static final Method getNameMethod;
    private static final Method cloneMethod;
    private static final Method hashCodeMethod;

    @SneakyThrows
    @Override
    public boolean equals(Object o) {
        // false is the stub value the dispatcher returns when no interceptor is set; otherwise the
        // interceptor's Boolean is unboxed.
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
        // Object.clone is protected, so this override keeps protected access and routes it through
        // the interceptor like every other method.
        return ProxyConfiguration.InterceptorDispatcher.intercept(this, cloneMethod, new Object[0], null, $$_hibernate_interceptor);
    }

    @SneakyThrows
    @Override
    public String toString() {
        return (String)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, toStringMethod, new Object[0], null, $$_hibernate_interceptor);
    }

    @SneakyThrows
    public String getName() {
        return (String)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, getNameMethod, new Object[0], null, $$_hibernate_interceptor);
    }

    @SneakyThrows
    public void setName(String name) {
        // Setters are intercepted as well, so the interceptor decides where the write lands; the
        // null stub value is discarded because the method is void.
        ProxyConfiguration.InterceptorDispatcher
                .intercept(this, setNameMethod, new Object[]{name}, null, $$_hibernate_interceptor);
    }

    @SneakyThrows
    public long getId() {
        return ((Long)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, getIdMethod, new Object[0], 0L, $$_hibernate_interceptor));
    }

    @SneakyThrows
    public void setCapacity(int capacity) {
        // The int argument is autoboxed into the Object array, so the interceptor receives an
        // Integer.
        ProxyConfiguration.InterceptorDispatcher.intercept(this, setCapacityMethod, new Object[]{capacity}, null, $$_hibernate_interceptor);
    }

    @SneakyThrows
    public int getCapacity() {
        // The result is cast to Integer and unboxed; 0 is the stub value when no interceptor is
        // attached.
        return ((Integer)ProxyConfiguration.InterceptorDispatcher
                .intercept(this, getCapacityMethod, new Object[0], 0, $$_hibernate_interceptor));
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

    /**
     * Called by Hibernate after the proxy is instantiated; this is the only place the interceptor
     * field is written.
     */
    public void $$_hibernate_set_interceptor(ProxyConfiguration.Interceptor interceptor) {
        $$_hibernate_interceptor = interceptor;
    }

    public VehicleEntityHibernateProxy() {
    }

    /**
     * Forwards id, name and capacity to the VehicleEntity constructor; the interceptor is still
     * unset afterwards.
     */
    public VehicleEntityHibernateProxy(long id, String name, int capacity) {
        super(id, name, capacity);
    }

    static {
        try {
            // VehicleEntity's accessors are public here, so getMethod finds them, while
            // Object.clone is protected and needs getDeclaredMethod further down.
            Class[] parameterTypes = new Class[0];
            getHibernateLazyInitializerMethod = HibernateProxy.class.getMethod("getHibernateLazyInitializer", parameterTypes);
            parameterTypes = new Class[1];
            parameterTypes[0] = String.class;
            setNameMethod = VehicleEntity.class.getMethod("setName", parameterTypes);
            parameterTypes = new Class[0];
            getCapacityMethod = VehicleEntity.class.getMethod("getCapacity", parameterTypes);
            parameterTypes = new Class[0];
            toStringMethod = VehicleEntity.class.getMethod("toString", parameterTypes);
            parameterTypes = new Class[0];
            getIdMethod = VehicleEntity.class.getMethod("getId", parameterTypes);
            parameterTypes = new Class[1];
            // Integer.TYPE selects the primitive int parameter; Integer.class would not match
            // setCapacity(int) and would raise NoSuchMethodException.
            parameterTypes[0] = Integer.TYPE;
            setCapacityMethod = VehicleEntity.class.getMethod("setCapacity", parameterTypes);
            parameterTypes = new Class[1];
            parameterTypes[0] = Object.class;
            equalsMethod = Object.class.getMethod("equals", parameterTypes);
            parameterTypes = new Class[0];
            writeReplaceMethod = HibernateProxy.class.getMethod("writeReplace", parameterTypes);
            parameterTypes = new Class[0];
            getNameMethod = VehicleEntity.class.getMethod("getName", parameterTypes);
            parameterTypes = new Class[]{};
            cloneMethod = Object.class.getDeclaredMethod("clone", parameterTypes);
            parameterTypes = new Class[0];
            hashCodeMethod = Object.class.getMethod("hashCode", parameterTypes);
        } catch (Throwable undeclared) {
            // A failed lookup is thrown unchanged out of the static initializer, where the JVM
            // wraps any non-Error in ExceptionInInitializerError and class loading fails.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter hides the checked type from the compiler, so the original
        // throwable propagates without being wrapped.
        throw (T) thrown;
    }
}
