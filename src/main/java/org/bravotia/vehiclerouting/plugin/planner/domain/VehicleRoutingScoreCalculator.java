package org.bravotia.vehiclerouting.plugin.planner.domain;

import java.util.List;

import org.optaplanner.core.api.score.buildin.hardsoftlong.HardSoftLongScore;
import org.optaplanner.core.api.score.calculator.EasyScoreCalculator;

/**
 * Hard: minus each visit beyond a vehicle's capacity. Soft: minus the metres driven from each visit
 * to the next.
 */
public class VehicleRoutingScoreCalculator implements EasyScoreCalculator<VehicleRoutingSolution, HardSoftLongScore> {
    @Override
    public HardSoftLongScore calculateScore(VehicleRoutingSolution solution) {
        long hard = 0;
        long soft = 0;
        for (PlanningVehicle vehicle : solution.getVehicles()) {
            List<PlanningLocation> route = vehicle.getRoute();
            hard -= Math.max(0, route.size() - vehicle.getCapacity());
            for (int i = 1; i < route.size(); i++) {
                soft -= route.get(i - 1).getDistanceTo(route.get(i));
            }
        }
        return HardSoftLongScore.of(hard, soft);
    }
}
