/*
 * A vehicle with an id and a capacity, whose route is the solver's list variable.
 */
package org.bravotia.vehiclerouting.plugin.planner.domain;

import java.util.ArrayList;
import java.util.List;

import org.optaplanner.core.api.domain.entity.PlanningEntity;
import org.optaplanner.core.api.domain.variable.PlanningListVariable;

/**
 * A vehicle and the locations it visits, in order.
 */
@PlanningEntity
public class PlanningVehicle {
    private long id;
    private int capacity;
    /**
     * The solver fills and reorders this list from the solution's locations; nothing here stops it
     * growing past capacity, which only the score calculator penalizes.
     */
    @PlanningListVariable
    private List<PlanningLocation> route = new ArrayList<>();

    private PlanningVehicle() {
    }

    public PlanningVehicle(long id, int capacity) {
        this.id = id;
        this.capacity = capacity;
    }

    public long getId() {
        return id;
    }

    public int getCapacity() {
        return capacity;
    }

    public List<PlanningLocation> getRoute() {
        return route;
    }
}
