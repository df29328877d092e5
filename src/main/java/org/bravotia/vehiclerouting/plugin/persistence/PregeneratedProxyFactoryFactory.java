/*
 * Supplies Hibernate with a ProxyFactoryFactory whose proxies are instances of
 * LocationEntityHibernateProxy or VehicleEntityHibernateProxy. contribute registers the instance
 * as a service. Each ProxyFactory it builds then keeps the entity metadata from postInstantiate,
 * and getProxy uses that metadata to give every new proxy a ByteBuddyInterceptor.
 */
package org.bravotia.vehiclerouting.plugin.persistence;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.bytecode.spi.BasicProxyFactory;
import org.hibernate.bytecode.spi.ProxyFactoryFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.internal.util.ReflectHelper;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.ProxyConfiguration;
import org.hibernate.proxy.ProxyFactory;
import org.hibernate.proxy.pojo.bytebuddy.ByteBuddyInterceptor;
import org.hibernate.service.spi.ServiceContributor;
import org.hibernate.type.CompositeType;

/**
 * Makes Hibernate hand out the proxy classes of this package, each given Hibernate's own lazy
 * initializer, instead of generating proxy classes at runtime.
 */
public class PregeneratedProxyFactoryFactory implements ProxyFactoryFactory, ServiceContributor {
    /**
     * Only these two entity classes have entries, so getProxy depends on persistentClass being one
     * of them.
     */
    private static final Map<Class<?>, Supplier<HibernateProxy>> PROXIES = Map.of(
            LocationEntity.class, LocationEntityHibernateProxy::new,
            VehicleEntity.class, VehicleEntityHibernateProxy::new);

    @Override
    public void contribute(StandardServiceRegistryBuilder serviceRegistryBuilder) {
        // Registers this object itself as the ProxyFactoryFactory service, so Hibernate calls
        // buildProxyFactory on it.
        serviceRegistryBuilder.addService(ProxyFactoryFactory.class, this);
    }

    @Override
    public ProxyFactory buildProxyFactory(SessionFactoryImplementor sessionFactory) {
        // Each factory holds the metadata for one entity. postInstantiate has to run before
        // getProxy, or persistentClass is still null.
        return new ProxyFactory() {
            private String entityName;
            private Class persistentClass;
            private Class[] interfaces;
            private Method getIdentifierMethod;
            private Method setIdentifierMethod;
            private CompositeType componentIdType;

            @Override
            public void postInstantiate(String entityName, Class persistentClass, Set<Class> interfaces,
                    Method getIdentifierMethod, Method setIdentifierMethod, CompositeType componentIdType) {
                this.entityName = entityName;
                this.persistentClass = persistentClass;
                // The interfaces are copied into an array because the interceptor constructor
                // takes an array.
                this.interfaces = interfaces.toArray(new Class[0]);
                this.getIdentifierMethod = getIdentifierMethod;
                this.setIdentifierMethod = setIdentifierMethod;
                this.componentIdType = componentIdType;
            }

            @Override
            public HibernateProxy getProxy(Serializable id, SharedSessionContractImplementor session) {
                // The proxy is created without an interceptor, so it stays unusable until the next
                // statement sets one.
                HibernateProxy proxy = PROXIES.get(persistentClass).get();
                ((ProxyConfiguration) proxy).$$_hibernate_set_interceptor(new ByteBuddyInterceptor(entityName,
                        persistentClass, interfaces, id, getIdentifierMethod, setIdentifierMethod, componentIdType,
                        session, ReflectHelper.overridesEquals(persistentClass)));
                // The interceptor keeps the id and the session, so the entity loads only when a
                // call on the proxy needs its state.
                return proxy;
            }
        };
    }

    @Override
    public BasicProxyFactory buildBasicProxyFactory(Class superClass, Class[] interfaces) {
        return null;
    }

    @Override
    public BasicProxyFactory buildBasicProxyFactory(Class superClass) {
        return null;
    }
}
