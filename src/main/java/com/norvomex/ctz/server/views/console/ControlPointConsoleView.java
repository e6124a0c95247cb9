/*
 * Draws a control point in the console as one character, the first letter of its controlling
 * team's name, on the control-point layer; the view joins the console draw loop when built.
 */
package com.norvomex.ctz.server.views.console;

import com.norvomex.ctz.server.objects.ControlPointServer;
import com.norvomex.ctz.server.views.Layer;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.ConsoleContext;

public class ControlPointConsoleView extends View<ControlPointServer, ConsoleContext> {
    public ControlPointConsoleView(ControlPointServer subject) {
        super(subject);
        ConsoleContext.registerDrawLoopObserver(this);
    }

    @Override
    public void drawSubject(ConsoleContext context) {
        context.drawChar(subject.getPosition(), getControlPointChar(), Layer.CONTROL_POINT_LAYER);
    }

    public char getControlPointChar() {
        // For example, a team named BLUE would show as 'B'.
        return subject.getControllingTeam().name().charAt(0);
    }

}
