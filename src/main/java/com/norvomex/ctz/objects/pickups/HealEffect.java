/*
 * Pickup effect that raises a unit's health by a flat 20 points.
 */
package com.norvomex.ctz.objects.pickups;

import com.norvomex.ctz.objects.cores.UnitCore;

public class HealEffect implements IPickupEffect {
    @Override
    public void applyEffect(UnitCore user) {
        user.health += 20;
    }
}
