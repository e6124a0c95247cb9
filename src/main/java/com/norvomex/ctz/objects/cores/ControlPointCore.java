/*
 * Holds a named control point entity whose controlling team starts as NONE; isMainframe defaults
 * to false, and the point is never reported dead.
 */
package com.norvomex.ctz.objects.cores;

import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.game.engine.Entity;

public class ControlPointCore extends Entity {

    public Team controllingTeam;
    public String name;
    public boolean isMainframe;

    public ControlPointCore(String name) {
        this.controllingTeam = Team.NONE;
        this.name = name;
    }

    @Override
    public boolean isDead() {
        return false;
    }

}
