/*
 * Weapon stats: each type has a range, a damage value, a HUD sprite file and a display name.
 */
package com.norvomex.ctz.objects.enums;

import com.norvomex.files.PathUtils;

import java.io.File;

public enum WeaponType {
    /**
     * Arguments run range, damage, sprite name, display name.
     */
    MINI_BLASTER(5, 4, "blaster", "Blaster"),

    SCATTER_GUN(2, 25, "scatter", "Scatter Gun"),

    LASER_RIFLE(4, 8, "rifle", "Laser Rifle"),

    // Long range
    RAIL_GUN(10, 6, "sniper", "Rail Gun Sniper");

    private int range;
    private int damage;
    private File fullResSpriteFile;
    private String humanName;

    WeaponType(int range, int damage, String spriteName, String humanName) {
        this.range = range;
        this.damage = damage;
        // The path is resources dir + Sprites/Weapons/ + sprite name + _hud.png, for example
        // Sprites/Weapons/sniper_hud.png for RAIL_GUN.
        this.fullResSpriteFile = new File(PathUtils.RESOURCES_DIR_PATH + "Sprites/Weapons/" + spriteName + "_hud.png");
        this.humanName = humanName;
    }

    /**
     * Returns the HUD sprite files in declaration order, so index i matches values()[i]; for
     * example, index 0 is the blaster's sprite.
     */
    public static File[] getWeaponSprites() {
        File[] sprites = new File[WeaponType.values().length];
        for (int i = 0; i < values().length; i++)
            sprites[i] = values()[i].getFullResSpriteFile();
        return sprites;
    }

    public int getRange() {
        return range;
    }

    public int getDamage() {
        return damage;
    }

    public File getFullResSpriteFile() {
        return fullResSpriteFile;
    }

    public String getHumanName() {
        return humanName;
    }
}
