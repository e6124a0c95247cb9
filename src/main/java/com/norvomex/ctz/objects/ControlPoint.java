/*
 * Presents a control point by reading its team, mainframe flag, position and name from the core
 * passed to the superclass, and counts living enemy units next to it from the shared enemy array.
 */
package com.norvomex.ctz.objects;

import com.norvomex.ctz.objects.cores.ControlPointCore;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.interfaces.IControlPoint;
import com.norvomex.ctz.utils.PointUtils;
import com.norvomex.game.SidedModel;
import com.norvomex.game.engine.Point;

public class ControlPoint extends SidedModel<ControlPointCore> implements IControlPoint {

    /**
     * The enemy units
     */
    EnemyUnit[] enemyUnits;

    public ControlPoint(ControlPointCore controlPointCore, EnemyUnit[] enemyUnits) {
        super(controlPointCore);
        this.enemyUnits = enemyUnits;
    }

    @Override
    public Team getControllingTeam() {
        return core.controllingTeam;
    }

    @Override
    public boolean isMainframe() {
        return core.isMainframe;
    }

    @Override
    public Point getPosition() {
        return core.getPosition();
    }

    public int getNumEnemyUnitsAround() {
        int count = 0;
        for(EnemyUnit unit : enemyUnits) {
            // A Chebyshev distance of at most one covers the point's own tile and all eight
            // neighbours, diagonals included; units whose health is zero or below are not counted.
            if(unit.getHealth() > 0 && PointUtils.chebyshevDistance(unit.getPosition(), getPosition()) <= 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String getName() {
        return core.name;
    }
}
