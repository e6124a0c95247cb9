/*
 * Draws each unit in the console as a single letter on the unit layer, built from its call sign
 * and team; the view joins the console draw loop when built.
 */
package com.norvomex.ctz.server.views.console;

import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.server.objects.UnitServer;
import com.norvomex.ctz.server.views.Layer;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.ConsoleContext;

public class UnitConsoleView extends View<UnitServer, ConsoleContext> {
    public UnitConsoleView(UnitServer subject) {
        super(subject);
        ConsoleContext.registerDrawLoopObserver(this);
    }

    @Override
    public void drawSubject(ConsoleContext context) {
        context.drawChar(subject.getPosition(), getUnitIcon(), Layer.UNIT_LAYER);
    }

    public char getUnitIcon() {
        // The letter is the lowercase first letter of the call sign, shifted four characters for
        // BLUE. A call sign starting with A gives 'a' for any other team and 'a' + 4 = 'e' for
        // BLUE.
        int teamOffset = subject.getTeam() == Team.BLUE ? 4 : 0;
        return (char) (subject.getCallSign().name().toLowerCase().charAt(0) + teamOffset);
    }

}
