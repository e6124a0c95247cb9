/*
 * Server-side wrapper that forwards every IWorld query unchanged to the wrapped world. The
 * provider constructor builds that world first, so an invalid map fails at construction with
 * InvalidMapFileException. Its only method of its own is canMoveFromPointInDirection, a fixed-flag
 * form of the pass check.
 */
package com.norvomex.ctz.server.objects;

import com.norvomex.ctz.objects.cores.ControlPointCore;
import com.norvomex.ctz.objects.cores.PickupCore;
import com.norvomex.ctz.objects.enums.Direction;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.ctz.objects.interfaces.IUnit;
import com.norvomex.ctz.objects.interfaces.IWorld;
import com.norvomex.ctz.server.IWorldProvider;
import com.norvomex.exceptions.InvalidMapFileException;
import com.norvomex.game.SidedServerModel;
import com.norvomex.game.engine.Point;

import java.util.List;

public class WorldServer extends SidedServerModel<IWorld> implements IWorld {

	public WorldServer(IWorld world) {
		super(world);
	}

	public WorldServer(IWorldProvider worldProvider) throws InvalidMapFileException {
		// createWorld runs once here; with BitmapWorldProvider, a bad pixel or a wrong spawn count
		// throws before the wrapper exists.
		this(worldProvider.createWorld());
	}

	@Override
	public Point getSpawnPoint(Team team, int index) {
		return core.getSpawnPoint(team, index);
	}

	@Override
	public IUnit getClosestShootableEnemyInDirection(
			IUnit shooter, IUnit[] enemies, Direction rayDirection, int range) {
		return core.getClosestShootableEnemyInDirection(shooter, enemies, rayDirection, range);
	}

	@Override
	public List<ControlPointCore> getControlPointCores() {
		return core.getControlPointCores();
	}

	@Override
	public List<PickupCore> getPickupCores() {
		return core.getPickupCores();
	}

	@Override
	public TileType getTile(Point point) {
		return core.getTile(point);
	}

	@Override
	public boolean canPassFromPointInDirection(Point start, Direction direction, boolean blockMovement, boolean blockBullets) {
		return core.canPassFromPointInDirection(start, direction, blockMovement, blockBullets);
	}

	@Override
	public int rayCastDistance(Point source, Direction direction, boolean blockMovement, boolean blockBullets, int maxDistance) {
		return core.rayCastDistance(source, direction, blockMovement, blockBullets, maxDistance);
	}

	@Override
	public int getHeight() {
		return core.getHeight();
	}

	@Override
	public int getWidth() {
		return core.getWidth();
	}

	@Override
	public boolean isWithinBounds(Point point) {
		return core.isWithinBounds(point);
	}

	public boolean canMoveFromPointInDirection(Point start, Direction direction) {
		// The movement flag is set and the bullet flag cleared, so movers need not pass the flag
		// pair on every call.
		return core.canPassFromPointInDirection(start, direction, true, false);
	}

	@Override
	public boolean canShooterShootTarget(Point a, Point b, int shotRange) {
		return core.canShooterShootTarget(a, b, shotRange);
	}

	@Override
	public Direction getNextDirectionInPath(Point start, Point destination) {
		return core.getNextDirectionInPath(start, destination);
	}
}
