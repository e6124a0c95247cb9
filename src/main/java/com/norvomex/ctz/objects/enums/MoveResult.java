/*
 * Outcome of a unit's move attempt, including what blocked it.
 */
package com.norvomex.ctz.objects.enums;

public enum MoveResult {
    BLOCKED_BY_WORLD,
    BLOCKED_BY_FRIENDLY,
    BLOCKED_BY_ENEMY,
    NO_MOVE_ATTEMPTED,
    MOVE_COMPLETED,
    MOVE_VALID,
    MOVE_INVALID,
    UNIT_DEAD
}
