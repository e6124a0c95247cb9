package com.norvomex.ctz.objects.interfaces;

import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.game.engine.Point;

/**
 * A type of tile that can be controlled and earn points over time.
 */
public interface IControlPoint {
    /**
     * Getter method for the ControlPoint's position.
     *
     * @return The position of the control point.
     */
    Point getPosition();

    /**
     * Getter method for the ControlPoint's name.
     *
     * @return The name of the control point.
     */
    String getName();

    /**
     * Getter method for the ControlPoint's controlling team variable.
     *
     * @return The team that is currently controlling the control point.
     */
    Team getControllingTeam();

    /**
     * This probably isn't needed as a client - you should know where the mainframes are already.
     *
     * @return True if this point is a mainframe.
     */
    boolean isMainframe();
}
