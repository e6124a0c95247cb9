/*
 * Builds a CTZTileWorld from an image file: the constructor reads the image once, and createWorld
 * scans it column by column, decoding each pixel with BitmapPixelInfo. For each pixel it sets the
 * tile, registers spawns, and places control points and pickups from the entity and meta values.
 * When the scan ends it checks spawn counts and attaches a collision cache. An unknown colour or a
 * wrong spawn count aborts the build with InvalidMapFileException.
 */
package com.norvomex.ctz.server.mapping;

import com.norvomex.ctz.objects.CTZTileWorld;
import com.norvomex.ctz.objects.WorldCollisionCache;
import com.norvomex.ctz.objects.enums.PickupType;
import com.norvomex.ctz.objects.enums.Team;
import com.norvomex.ctz.objects.enums.TileType;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.server.CyberTeamZero;
import com.norvomex.ctz.server.IWorldProvider;
import com.norvomex.ctz.server.scoring.CTZScoreEvent;
import com.norvomex.ctz.server.scoring.CTZScoreEventType;
import com.norvomex.exceptions.InvalidMapFileException;
import com.norvomex.game.engine.Point;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class BitmapWorldProvider implements IWorldProvider {

	BufferedImage worldBitmap;
	String bitmapPath;

	public BitmapWorldProvider(String bitmapPath) throws IOException {
		this.bitmapPath = bitmapPath;
		this.worldBitmap = ImageIO.read(new File(bitmapPath));
	}

	@Override
	public CTZTileWorld createWorld() throws InvalidMapFileException {

		CTZTileWorld world = new CTZTileWorld(worldBitmap.getWidth(), worldBitmap.getHeight());

		int numAmberSpawns = 0;
		int numBlueSpawns = 0;

		for (int x = 0; x < worldBitmap.getWidth(); x++) {
			for (int y = 0; y < worldBitmap.getHeight(); y++) {
				int pixel = worldBitmap.getRGB(x, y);
				BitmapPixelInfo bpi = new BitmapPixelInfo(pixel);
				if (bpi.getTile() == null) {
					// One unknown colour rejects the whole map, reporting the opaque colour and
					// its coordinates.
					throw new InvalidMapFileException(bitmapPath, new Color(worldBitmap.getRGB(x, y), false), x, y);
				}
				// Spawn ordinals are mapped onto 0..7, e.g. AMBER_SPAWN_ALPHA (2) gives 0 and
				// BLUE_SPAWN_CHARLIE (8) gives 6. The FLOOR and WALL results (-1, -2) are never
				// used, because those branches come first. Values below 4 are Amber, and % 4 picks
				// the call sign, e.g. 6 % 4 = 2.
				int pttSpawnOrdinal = bpi.getTile().ordinal() - 2;
				if (bpi.getTile() == BitmapPixelInfo.PixelTileType.FLOOR) {
					world.tiles[x][y] = TileType.FLOOR;
				} else if (bpi.getTile() == BitmapPixelInfo.PixelTileType.WALL) {
					world.tiles[x][y] = TileType.WALL;
				} else if (pttSpawnOrdinal < 4) {
					world.tiles[x][y] = TileType.AMBER_SPAWN;
					// A call-sign index is counted only the first time it is seen, so repeated
					// pixels of one spawn colour do not raise the count; createSpawn is still
					// called for each of them.
					if (world.getSpawnPoint(Team.AMBER, pttSpawnOrdinal % 4) == null) {
						numAmberSpawns++;
					}
					world.createSpawn(Team.AMBER, new Point(x, y),
							UnitCallSign.values()[pttSpawnOrdinal % 4]);
				} else {
					world.tiles[x][y] = TileType.BLUE_SPAWN;
					if (world.getSpawnPoint(Team.BLUE, pttSpawnOrdinal % 4) == null) {
						numBlueSpawns++;
					}
					world.createSpawn(Team.BLUE, new Point(x, y),
							UnitCallSign.values()[pttSpawnOrdinal % 4]);
				}

				Point position = new Point(x, y);
				if (bpi.getEntity() == BitmapPixelInfo.EntityType.CONTROL_POINT_NEUTRAL) {
					world.createControlPoint(position, Team.NONE);
				} else if (bpi.getEntity() == BitmapPixelInfo.EntityType.CONTROL_POINT_AMBER) {
					world.createControlPoint(position, Team.AMBER);
					// A control point already owned in the bitmap scores a capture for its team at
					// load time.
					CyberTeamZero.score(Team.AMBER, new CTZScoreEvent(CTZScoreEventType.CONTROL_POINT_CAPTURE));
				} else if (bpi.getEntity() == BitmapPixelInfo.EntityType.CONTROL_POINT_BLUE) {
					world.createControlPoint(position, Team.BLUE);
					CyberTeamZero.score(Team.BLUE, new CTZScoreEvent(CTZScoreEventType.CONTROL_POINT_CAPTURE));
				}
				// Meta values from 1 to the number of pickup types select a pickup, offset by one
				// (meta 1 is the first type). Meta 0 and larger values place nothing.
				if (bpi.getMeta() < PickupType.values().length + 1 && bpi.getMeta() > 0) {
					world.createPickup(position, PickupType.values()[bpi.getMeta() - 1]);
				}

			}
		}
		// Each team needs exactly four distinct spawn indices, which means all four call-sign
		// colours must be present.
		if (numBlueSpawns != 4 || numAmberSpawns != 4) {
			throw new InvalidMapFileException(bitmapPath,
					String.format("There must be exactly 4 spawn points for each team." + 
							" Amber had %d spawns, and Blue had %d.", 
							numAmberSpawns, numBlueSpawns));
		}
		// The cache is built after every tile is set, so it reflects the final layout.
		WorldCollisionCache collisionCache = WorldCollisionCache.createCache(world);
		world.setCollisionCache(collisionCache);
		return world;
	}
}
