/*
 * Outcome of a unit's shot attempt, covering blockers, range, shields and dead units.
 */
package com.norvomex.ctz.objects.enums;

public enum ShotResult {
    BLOCKED_BY_WORLD,
    BLOCKED_BY_OTHER_ENEMY,
    HIT_ENEMY,
    TARGET_OUT_OF_RANGE,
    NO_SHOT_ATTEMPTED,
    CAN_HIT_ENEMY,
    ENEMY_ALREADY_DEAD,
    SHOT_INVALID,
    UNIT_DEAD,
    ENEMY_UNIT_SHIELDED,
    FRIENDLY_UNIT_SHIELDED
}
