/*
 * Server-side wrapper over a PickupCore. doPickup applies the pickup type's effect to the
 * collecting unit's core and then marks the pickup as taken, and the getters read from the core.
 */
package com.norvomex.ctz.server.objects;

import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.objects.enums.PickupType;
import com.norvomex.ctz.objects.interfaces.IPickup;
import com.norvomex.game.SidedServerModel;
import com.norvomex.game.engine.Point;

public class PickupServer extends SidedServerModel<PickupCore> implements IPickup {

	public PickupServer(PickupCore pickupCore) {
		super(pickupCore);
	}

	public void doPickup(UnitServer server) {
		// doPickup does not check pickedUp itself, so each call applies the effect again.
		core.type.onPickup(server.getCore());
		core.pickedUp = true;
	}

	@Override
	public Point getPosition() {
		return core.getPosition();
	}

	@Override
	public PickupType getPickupType() {
		return core.type;
	}
}
