/*
 * The four call signs that, together with team, identify a unit.
 */
package com.norvomex.ctz.objects.enums;

public enum UnitCallSign {
    ALPHA, BRAVO, CHARLIE, DELTA;
}
