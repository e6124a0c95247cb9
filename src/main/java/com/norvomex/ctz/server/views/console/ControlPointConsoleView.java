package com.norvomex.ctz.server.views.console;

import com.norvomex.ctz.server.objects.ControlPointServer;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.ConsoleContext;

public class ControlPointConsoleView extends View<ControlPointServer, ConsoleContext> {
    public ControlPointConsoleView(ControlPointServer subject) {
        super(subject);
        ConsoleContext.registerDrawLoopObserver(this);
    }

    @Override
    public void drawSubject(ConsoleContext context) {
        // The last argument looks like a draw layer; 30 sits above tiles (0) and pickups (10) and
        // below units (40).
        context.drawChar(subject.getPosition(), getControlPointChar(), 30);
    }

    public char getControlPointChar() {
        // Shows the first letter of the controlling team's enum name.
        return subject.getControllingTeam().name().charAt(0);
    }

}
