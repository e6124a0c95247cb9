/*
 * Holds one squad's turn choices. Each unit slot has an action and a target point, both arrays
 * sized NUM_UNITS_PER_SQUAD, so positions 0 to 3 are valid and unset slots read as null.
 */
package com.norvomex.ctz;

import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.game.engine.Point;

public class SquadTurnActionInfo {
    private UnitAction[] unitActions = new UnitAction[Constants.NUM_UNITS_PER_SQUAD];
    private Point[] unitActionTargets = new Point[Constants.NUM_UNITS_PER_SQUAD];

    public UnitAction getAction(int position){
        return unitActions[position];
    }

    public Point getTarget(int position){
        return unitActionTargets[position];
    }

    /**
     * The action and target are set together so the two arrays stay paired by position.
     */
    public void setAction(int position, UnitAction action, Point target){
        unitActions[position] = action;
        unitActionTargets[position] = target;
    }
}
