/*
 * Outcome of a unit's pickup attempt during a turn.
 */
package com.norvomex.ctz.objects.enums;

public enum PickupResult {
    NO_PICK_UP_ATTEMPTED,
    NOTHING_TO_PICK_UP,
    PICK_UP_VALID,
    PICK_UP_COMPLETE,
    UNIT_DEAD
}
