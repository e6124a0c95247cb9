/*
 * Builds navigation data for each PNG map named on the command line and writes it beside the image
 * with a .nac extension. Each map is loaded and wrapped in server objects and console views, then
 * printed once. Its navigation data is then compiled, saved and cleared before the next map
 * starts.
 */
package com.norvomex.ctz.server;

import com.norvomex.communication.sides.Side;
import com.norvomex.ctz.mapping.NavigationCache;
import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.cores.ControlPointCore;
import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.server.mapping.BitmapWorldProvider;
import com.norvomex.ctz.server.objects.ControlPointServer;
import com.norvomex.ctz.server.objects.PickupServer;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.objects.WorldServer;
import com.norvomex.ctz.server.views.console.ControlPointConsoleView;
import com.norvomex.ctz.server.views.console.PickupConsoleView;
import com.norvomex.ctz.server.views.console.WorldConsoleView;
import com.norvomex.files.PathUtils;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.ConsoleContext;

import java.util.ArrayList;
import java.util.List;

//This class is meant to compile the maps provided as an argument
public class RunMapCompiler {

    public static void main(String args[]) throws Exception {
        // Marks the process as server side before any map object is built.
        Side.setCurrentSide(Side.SERVER);
        for(String map: args) {
            // Arguments that do not end in .png are skipped without a message.
            if(map.endsWith(".png")) {
                System.out.println("Working on "+map+"\r\n\r\n\r\n");
                BitmapWorldProvider worldProvider = new BitmapWorldProvider(map);
                CTZTileWorld world = worldProvider.createWorld();
                ConsoleContext consoleContext = new ConsoleContext(System.out);
                consoleContext.clear();
                WorldServer worldServer = new WorldServer(world);
                WorldConsoleView worldConsoleView = new WorldConsoleView(worldServer);
                List<View> entViews = new ArrayList<View>();
                for (PickupCore pickup : world.getPickupCores()) {
                    entViews.add(new PickupConsoleView(new PickupServer(pickup)));
                }
                for (ControlPointCore controlPoint : world.getControlPointCores()) {
                    // Control points get an empty unit array, since no units exist while
                    // compiling.
                    entViews.add(new ControlPointConsoleView(new ControlPointServer(controlPoint,worldServer, new UnitServer[0])));
                }
                consoleContext.print();
                // For maps/foo.png the data goes to maps/foo.nac; the cache is then cleared so the
                // next map starts empty.
                NavigationCache.compileNavigationData(world);
                NavigationCache.saveNavigationData(PathUtils.removeExt(map) + ".nac");
                NavigationCache.clear();
                // The views made for this map are unregistered from ConsoleContext so that later
                // maps do not draw them.
                ConsoleContext.unregisterDrawLoopObserver(worldConsoleView);
                for (View v : entViews) {
                    ConsoleContext.unregisterDrawLoopObserver(v);
                }
            }
        }
    }
}
