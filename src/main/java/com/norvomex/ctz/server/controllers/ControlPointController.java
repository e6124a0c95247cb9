/*
 * Keeps every control point on the server, with mainframes also held in their own list, and gives
 * each one an AWT view and a console view. Each update advances every control point's state and
 * then, for each team other than NONE, sets its respawn right in the UnitController. A team may
 * respawn only while it controls at least one mainframe. If no mainframe was ever added, every
 * team loses respawn on each update.
 */
package com.norvomex.ctz.server.controllers;

import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.objects.ControlPointServer;
import com.norvomex.ctz.server.views.awt.ControlPointAwtView;
import com.norvomex.ctz.server.views.console.ControlPointConsoleView;
import com.norvomex.game.engine.drawing2.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ControlPointController {

    private List<ControlPointServer> serverControlPoints = new ArrayList<>();
    private List<ControlPointServer> mainframes = new ArrayList<>();
    private List<View<ControlPointServer, ?>> views = new LinkedList<>();
    private UnitController unitController;

    public ControlPointController(final UnitController unitController) {
        this.unitController = unitController;
    }

    public void addEntity(final ControlPointServer controlPoint) {
        serverControlPoints.add(controlPoint);
        if (controlPoint.isMainframe()) {
            mainframes.add(controlPoint);
        }
        views.add(new ControlPointAwtView(controlPoint));
        views.add(new ControlPointConsoleView(controlPoint));
    }

    /**
     * Point states are updated before ownership is checked, so respawn rights follow this tick's
     * controllers rather than last tick's.
     */
    public void updateControlPointStates() {
        for (final ControlPointServer controlPointServer : serverControlPoints) {
            controlPointServer.updateState();
        }

        for (final Team team : Team.values()) {
            if (team != Team.NONE) {
                // For example, if AMBER holds one of two mainframes and BLUE holds neither, AMBER
                // is set to respawn and BLUE is not.
                if (!teamOwnsMainframe(mainframes, team)) {
                    unitController.setTeamCanRespawn(team, false);
                } else {
                    unitController.setTeamCanRespawn(team, true);
                }
            }
        }
    }

    private boolean teamOwnsMainframe(List<ControlPointServer> mainframes, final Team team) {
        for (final ControlPointServer mainframe : mainframes) {
            if (mainframe.getControllingTeam() == team) {
                return true;
            }
        }
        return false;
    }

    public ControlPointServer[] getEntities() {
        // Returns a new array each call, so changing the array does not change the controller's
        // list.
        return serverControlPoints.toArray(new ControlPointServer[0]);
    }
}
