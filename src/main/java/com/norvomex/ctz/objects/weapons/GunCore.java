package com.norvomex.ctz.objects.weapons;

import com.norvomex.ctz.objects.enums.WeaponType;

/**
 * A projectile weapon whose damage and range are determined by its {@link WeaponType}.
 */
public class GunCore extends ProjectileWeaponCore {
    private WeaponType weaponType;

    /**
     * @param weaponType The weapon type we're basing this gun on.
     */
    public GunCore(WeaponType weaponType) {
        this.weaponType = weaponType;
    }

    /**
     * @return The radius in tiles of the landing of the shot within which enemies will be damaged
     */
    @Override
    protected int getAOERadius() {
        // A radius of zero means only a unit standing exactly on the landing point is hit, because
        // findUnitsAffected keeps Chebyshev distance <= 0.
        return 0;
    }

    /**
     * Getter method for the damage the weapon does.
     *
     * @return The damage this weapon delivers.
     */
    public int getDamage() {
        // Damage and range come straight from the weapon type, so two guns of one type always
        // match.
        return weaponType.getDamage();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WeaponType getWeaponType() {
        return weaponType;
    }

    /**
     * Getter method for the weapon's range.
     *
     * @return range of the weapon.
     */
    @Override
    public int getRange() {
        return weaponType.getRange();
    }
}
