/*
 * Read-only client view of a pickup: each getter reads the shared PickupCore at call time, so
 * values follow any later update to that core.
 */
package com.norvomex.ctz.objects;

import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.objects.enums.PickupType;
import com.norvomex.ctz.objects.interfaces.IPickup;
import com.norvomex.game.SidedModel;
import com.norvomex.game.engine.Point;

/**
 * Reads its state from the wrapped PickupCore.
 */
public class Pickup extends SidedModel<PickupCore> implements IPickup {

    public Pickup(PickupCore pickupCore) {
        super(pickupCore);
    }

    @Override
    public Point getPosition() {
        return core.getPosition();
    }

    @Override
    public PickupType getPickupType() {
        // Reads the core field directly, with no check or default applied.
        return core.type;
    }
}
