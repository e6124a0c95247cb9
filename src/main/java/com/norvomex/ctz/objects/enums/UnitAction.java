/*
 * Kinds of action a unit can queue for its next turn.
 */
package com.norvomex.ctz.objects.enums;

public enum UnitAction {
    MOVE,
    SHOOT,
    PICK_UP,
    ACTIVATE_SHIELD
}
