/*
 * Pickup entity on the map, identified by its pickup type and position; it counts as dead once
 * pickedUp is set to true.
 */
package com.norvomex.ctz.objects.cores;

import com.norvomex.ctz.objects.enums.PickupType;
import com.norvomex.game.engine.Entity;

public class PickupCore extends Entity {

    public PickupType type;

    public boolean pickedUp;

    public PickupCore(PickupType type) {
        super();
        this.type = type;
        pickedUp = false;
    }

    @Override
    public boolean isDead() {
        return pickedUp;
    }


    /**
     * equals and hashCode both use only type and position, so two pickups of the same type on the
     * same point compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PickupCore that = (PickupCore) o;

        return type == that.type && getPosition().equals(that.getPosition());

    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + getPosition().hashCode();
        return result;
    }
}
