/*
 * Maps each side to a player index, a display color and sprite paths derived from the lowercased
 * constant name; NONE is used where no side applies.
 */
package com.norvomex.ctz.objects.enums;

import com.norvomex.files.PathUtils;

import java.awt.Color;

public enum Team {
    AMBER(0, Color.orange), BLUE(1, Color.cyan), NONE(-1, Color.LIGHT_GRAY);

    private int playerIndex;
    private String controlPointSpritePath;
    private String unitSpritePrefix;
    private Color color;

    Team(int playerIndex, Color color) {
        this.playerIndex = playerIndex;
        // For example, BLUE yields Sprites/control_blue.png and the unit prefix Sprites/unit_blue
        // under the resources directory; NONE gets paths as well.
        this.controlPointSpritePath = PathUtils.RESOURCES_DIR_PATH + "Sprites/control_" + this.name().toLowerCase() + ".png";
        this.unitSpritePrefix = PathUtils.RESOURCES_DIR_PATH + "Sprites/unit_" + this.name().toLowerCase();
        this.color = color;
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public String getControlPointSpritePath() {
        return controlPointSpritePath;
    }

    public String getUnitSpritePrefix() {
        return unitSpritePrefix;
    }

    /**
     * Only 0 and 1 map to a team; any other index, including -1, returns NONE.
     */
    public static Team fromPlayerIndex(int ord) {
        switch (ord) {
            case 0:
                return AMBER;
            case 1:
                return BLUE;
            default:
                return NONE;
        }
    }

    /**
     * Swaps AMBER and BLUE; NONE maps to NONE.
     */
    public static Team opposite(Team team) {
        switch (team) {
            case BLUE:
                return AMBER;
            case AMBER:
                return BLUE;
            default:
                return NONE;
        }
    }

    public Color getColor() {
        return color;
    }
}
