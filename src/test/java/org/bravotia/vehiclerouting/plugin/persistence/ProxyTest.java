/*
 * Checks how Hibernate proxies for the persistence entities behave: getReference returns the proxy
 * class, writes through a proxy reach the database, and a missing row surfaces only on first
 * access. Each step runs in its own entity manager and transaction, so later steps read committed
 * rows.
 */
package org.bravotia.vehiclerouting.plugin.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.function.Consumer;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Persistence;

import org.hibernate.Hibernate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProxyTest {
    private static EntityManagerFactory entityManagerFactory;

    @BeforeAll
    static void open() {
        entityManagerFactory = Persistence.createEntityManagerFactory("vehiclerouting");
    }

    @AfterAll
    static void close() {
        entityManagerFactory.close();
    }

    /**
     * A fresh entity manager per call means an empty persistence context, so getReference yields a
     * proxy instead of the instance persisted earlier; commit flushes any changes made in work.
     */
    private static void inTransaction(Consumer<EntityManager> work) {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        entityManager.getTransaction().begin();
        work.accept(entityManager);
        entityManager.getTransaction().commit();
        entityManager.close();
    }

    @Test
    void locationReferenceLoadsOnFirstGetter() {
        inTransaction(em -> em.persist(new LocationEntity(1, new BigDecimal("50.0755381"), new BigDecimal("-14.4378005"), "Square")));
        inTransaction(em -> {
            LocationEntity location = em.getReference(LocationEntity.class, 1L);
            assertEquals(LocationEntityHibernateProxy.class, location.getClass());
            // Hibernate hands the interceptor no identifier getter when getId is not public, so
            // this first call loads the row.
            assertEquals(1L, location.getId());
            assertEquals(new BigDecimal("50.0755381"), location.getLatitude());
            assertEquals(new BigDecimal("-14.4378005"), location.getLongitude());
            assertEquals("Square", location.getDescription());
        });
    }

    @Test
    void vehicleUpdatedThroughItsProxy() {
        inTransaction(em -> em.persist(new VehicleEntity(7, "Van", 3)));
        inTransaction(em -> {
            VehicleEntity vehicle = em.getReference(VehicleEntity.class, 7L);
            assertEquals(VehicleEntityHibernateProxy.class, vehicle.getClass());
            assertEquals(7L, vehicle.getId());
            // getId did not load the row, so the setters below are the first access that
            // initializes the proxy.
            assertFalse(Hibernate.isInitialized(vehicle));
            vehicle.setName("Truck");
            vehicle.setCapacity(5);
        });
        // A new context, so find reads the committed row and shows that the setters' changes were
        // flushed.
        inTransaction(em -> {
            VehicleEntity vehicle = em.find(VehicleEntity.class, 7L);
            assertEquals("Truck", vehicle.getName());
            assertEquals(5, vehicle.getCapacity());
        });
    }

    @Test
    void missingRowThrowsFromFirstGetter() {
        inTransaction(em -> {
            VehicleEntity vehicle = em.getReference(VehicleEntity.class, 404L);
            // getReference ran no query for id 404; the failure appears only when the getter makes
            // the proxy load.
            assertThrows(EntityNotFoundException.class, vehicle::getName);
        });
    }
}
