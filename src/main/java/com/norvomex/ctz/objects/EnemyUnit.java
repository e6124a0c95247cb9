/*
 * Marks enemy units as a distinct type, adding nothing to UnitClient.
 */
package com.norvomex.ctz.objects;

import com.norvomex.ctz.objects.cores.UnitCore;

public class EnemyUnit extends UnitClient {

    public EnemyUnit(UnitCore unit) {
        super(unit);
    }
}
