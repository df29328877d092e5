/*
 * Scores a hand-built solution whose penalties can be counted by hand.
 */
package org.bravotia.vehiclerouting.plugin.planner.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.optaplanner.core.api.score.buildin.hardsoftlong.HardSoftLongScore;

class VehicleRoutingScoreCalculatorTest {
    @Test
    void scoresCapacityAndDistance() {
        PlanningLocation first = new PlanningLocation(1, 10, 20);
        PlanningLocation second = new PlanningLocation(2, 11, 20);
        PlanningLocation third = new PlanningLocation(3, 12, 20);
        PlanningVehicle overloaded = new PlanningVehicle(1, 1);
        overloaded.getRoute().addAll(List.of(first, second, third));
        // An empty route adds neither penalty, since its distance loop never runs.
        PlanningVehicle empty = new PlanningVehicle(2, 1);
        VehicleRoutingSolution solution = new VehicleRoutingSolution(List.of(first, second, third), List.of(overloaded, empty));
        // Hard is −max(0, 3−1) = −2 for the overloaded vehicle plus 0 for the empty one; soft is
        // two one-degree latitude steps at equal longitude, 111,195 m each.
        assertEquals(HardSoftLongScore.of(-2, -2 * 111_195), new VehicleRoutingScoreCalculator().calculateScore(solution));
    }
}
