/*
 * Bundles the locations and vehicles the solver plans over, together with the score it assigns;
 * the vehicles' route lists are the part that changes, while the locations stay fixed.
 */
package org.bravotia.vehiclerouting.plugin.planner.domain;

import java.util.List;

import org.optaplanner.core.api.domain.solution.PlanningEntityCollectionProperty;
import org.optaplanner.core.api.domain.solution.PlanningScore;
import org.optaplanner.core.api.domain.solution.PlanningSolution;
import org.optaplanner.core.api.domain.solution.ProblemFactCollectionProperty;
import org.optaplanner.core.api.domain.valuerange.ValueRangeProvider;
import org.optaplanner.core.api.score.buildin.hardsoftlong.HardSoftLongScore;

/**
 * The routing problem: the locations to visit and the vehicles that visit them.
 */
@PlanningSolution
public class VehicleRoutingSolution {
    /**
     * Also the value range from which the solver draws the elements of each vehicle's route list.
     */
    @ProblemFactCollectionProperty
    @ValueRangeProvider
    private List<PlanningLocation> locations;
    @PlanningEntityCollectionProperty
    private List<PlanningVehicle> vehicles;
    /**
     * Set by the solver from the score calculator's result, and null until the solution is first
     * scored.
     */
    @PlanningScore
    private HardSoftLongScore score;

    private VehicleRoutingSolution() {
    }

    public VehicleRoutingSolution(List<PlanningLocation> locations, List<PlanningVehicle> vehicles) {
        this.locations = locations;
        this.vehicles = vehicles;
    }

    public List<PlanningVehicle> getVehicles() {
        return vehicles;
    }
}
