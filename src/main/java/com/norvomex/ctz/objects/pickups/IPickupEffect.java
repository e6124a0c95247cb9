/*
 * Contract for pickup effects that change a unit's core state directly.
 */
package com.norvomex.ctz.objects.pickups;

import com.norvomex.ctz.objects.cores.UnitCore;

public interface IPickupEffect {
    public void applyEffect(UnitCore user);
}
