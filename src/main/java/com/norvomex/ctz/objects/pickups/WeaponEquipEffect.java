/*
 * Pickup effect that sets a unit's weapon to the type given at construction.
 */
package com.norvomex.ctz.objects.pickups;

import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.enums.WeaponType;

public class WeaponEquipEffect implements IPickupEffect {
    WeaponType weaponType;

    public WeaponEquipEffect(WeaponType weaponType) {
        this.weaponType = weaponType;
    }

    @Override
    public void applyEffect(UnitCore user) {
        // Replaces the previous weapon type rather than stacking.
        user.weaponType = weaponType;
    }
}
