package com.norvomex.ctz.server.views.awt.effects;

import com.norvomex.game.engine.Point;
import com.norvomex.game.engine.drawing2.View;
import com.norvomex.game.engine.drawing2.contexts.AWTContext;

/**
 * Base for one-shot effects that flag themselves finished once their animation stops.
 */
public abstract class Effect extends View<Point, AWTContext> {

    protected boolean finished;

    public Effect(Point point) {
        super(point);
    }

    /**
     * Tells the caller if this effect is finished or not.
     *
     * @return true once the effect has finished animating
     */
    public boolean isDead() {
        // Set by subclasses in drawSubject just after they unregister from the draw loop.
        return this.finished;
    }

}
