/*
 * Each pickup kind binds one effect object, which is applied to the unit that picks it up, and an
 * icon file built from the resources directory.
 */
package com.norvomex.ctz.objects.enums;

import com.norvomex.ctz.objects.cores.UnitCore;
import com.norvomex.ctz.objects.pickups.HealEffect;
import com.norvomex.ctz.objects.pickups.IPickupEffect;
import com.norvomex.ctz.objects.pickups.ShieldEquipEffect;
import com.norvomex.ctz.objects.pickups.WeaponEquipEffect;
import com.norvomex.files.PathUtils;

import java.io.File;

public enum PickupType {
    REPAIR_KIT(new HealEffect(), "health"),
    WEAPON_MINI_BLASTER(new WeaponEquipEffect(WeaponType.MINI_BLASTER), "blaster"),
    WEAPON_SCATTER_GUN(new WeaponEquipEffect(WeaponType.SCATTER_GUN), "scatter"),
    WEAPON_LASER_RIFLE(new WeaponEquipEffect(WeaponType.LASER_RIFLE), "rifle"),
    WEAPON_RAIL_GUN(new WeaponEquipEffect(WeaponType.RAIL_GUN), "sniper"),

    SHIELD(new ShieldEquipEffect(), "shield");

    private IPickupEffect effect;
    private File iconSpriteFile;

    PickupType(IPickupEffect effect, String spriteName) {
        this.effect = effect;
        // The path is resources dir + Sprites/Pickups/ + sprite name + _icon.png, for example
        // Sprites/Pickups/shield_icon.png for SHIELD; creating the File does not touch the disk.
        this.iconSpriteFile = new File(PathUtils.RESOURCES_DIR_PATH + "Sprites/Pickups/" + spriteName + "_icon.png");
    }

    /**
     * One effect instance is shared by every pickup of this type, because enum constants are
     * singletons.
     */
    public void onPickup(UnitCore picker) {
        effect.applyEffect(picker);
    }

    public File getIconSpriteFile() {
        return iconSpriteFile;
    }
}
