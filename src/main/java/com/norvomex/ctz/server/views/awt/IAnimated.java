package com.norvomex.ctz.server.views.awt;

/**
 * Lets a view report whether its sprite is still moving.
 */
public interface IAnimated {
    public boolean isAnimating();
}
