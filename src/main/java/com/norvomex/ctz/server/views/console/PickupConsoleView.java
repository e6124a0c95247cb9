/*
 * Draws a pickup that has not been collected as '+' on the pickup layer; once its core reports it
 * picked up, the view takes itself out of the console draw loop instead of drawing.
 */
package com.norvomex.ctz.server.views.console;

import com.norvomex.ctz.server.objects.PickupServer;
import com.norvomex.ctz.server.views.Layer;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.ConsoleContext;

public class PickupConsoleView extends View<PickupServer, ConsoleContext> {
    public PickupConsoleView(PickupServer subject) {
        super(subject);
        ConsoleContext.registerDrawLoopObserver(this);
    }

    @Override
    public void drawSubject(ConsoleContext context) {
        if (subject.getCore().pickedUp) {
            // Unregistering from inside the draw callback means a collected pickup is never drawn
            // again and this view stops being called.
            ConsoleContext.unregisterDrawLoopObserver(this);
        } else {
            context.drawChar(subject.getPosition(), '+', Layer.PICKUP_LAYER);
        }
    }
}
