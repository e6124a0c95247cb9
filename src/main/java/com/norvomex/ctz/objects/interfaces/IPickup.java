package com.norvomex.ctz.objects.interfaces;

import com.norvomex.ctz.objects.enums.PickupType;
import com.norvomex.game.engine.Point;

/**
 * A pickup that can be collected to give weapons, shields, or health packs.
 */
public interface IPickup {

    /**
     * Getter method for the Pickup's position.
     *
     * @return The position of the pickup.
     */
    Point getPosition();

    /**
     * Getter method for the PickupType.
     *
     * @return The type of this pickup.
     */
    PickupType getPickupType();
}
