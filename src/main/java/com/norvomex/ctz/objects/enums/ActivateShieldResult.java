/*
 * Outcome of a unit's shield-activation attempt, from not attempted to complete.
 */
package com.norvomex.ctz.objects.enums;

public enum ActivateShieldResult {
    NO_SHIELD_ACTIVATION_ATTEMPTED,
    NO_SHIELDS_AVAILABLE,
    SHIELD_ACTIVATION_VALID,
    SHIELD_ACTIVATION_COMPLETE,
    UNIT_DEAD
}
