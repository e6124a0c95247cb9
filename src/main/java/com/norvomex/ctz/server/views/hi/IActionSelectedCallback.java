/*
 * Receives choices made in a popup menu: a unit's action, with null meaning Standby, or ending the
 * turn.
 */
package com.norvomex.ctz.server.views.hi;

import com.norvomex.ctz.objects.FriendlyUnit;
import com.norvomex.ctz.objects.enums.UnitAction;

public interface IActionSelectedCallback {
    void onActionSelected(FriendlyUnit unit, UnitAction selectedAction);
    void onEndTurnSelected();
}
