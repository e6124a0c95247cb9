/*
 * Collects the server's pickups and pairs each one with an AWT view and a console view as it is
 * added. getEntities hands out the pickups as a new array.
 */
package com.norvomex.ctz.server.controllers;

import com.norvomex.ctz.server.objects.PickupServer;
import com.norvomex.ctz.server.views.awt.PickupAwtView;
import com.norvomex.ctz.server.views.console.PickupConsoleView;
import com.norvomex.game.engine.drawing2.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PickupController {

    List<PickupServer> serverPickups = new ArrayList<>();
    private List<View<PickupServer, ?>> views = new LinkedList<>();

    public void addEntity(final PickupServer pickup) {
        serverPickups.add(pickup);
        views.add(new PickupAwtView(pickup));
        views.add(new PickupConsoleView(pickup));
    }

    public PickupServer[] getEntities() {
        return serverPickups.toArray(new PickupServer[0]);
    }
}
