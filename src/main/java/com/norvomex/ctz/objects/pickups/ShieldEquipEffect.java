/*
 * Pickup effect that adds one shield to the unit's shield count.
 */
package com.norvomex.ctz.objects.pickups;

import com.norvomex.ctz.objects.cores.UnitCore;

public class ShieldEquipEffect implements IPickupEffect {
    @Override
    public void applyEffect(UnitCore user) {
        ++user.numShields;
    }
}
