/*
 * Decodes one ARGB pixel of a map bitmap into a tile type, an optional entity type and a meta
 * value taken from the pixel's alpha. Two static tables, filled once in the static initializer,
 * are keyed by the pixel's colour with alpha forced to 255, so alpha never affects the lookup and
 * is kept only as meta. A colour missing from a table leaves that field null, and the caller must
 * check it.
 */
package com.norvomex.ctz.server.mapping;

import com.norvomex.exceptions.InvalidMapFileException;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class BitmapPixelInfo {

	public enum EntityType {
		CONTROL_POINT_AMBER,
		CONTROL_POINT_NEUTRAL,
		CONTROL_POINT_BLUE,
		PICKUP,
	}
	
	// tile types
	public enum PixelTileType {
		WALL,
		FLOOR,
		/**
		 * The declaration order of the spawn constants matters: BitmapWorldProvider subtracts 2
		 * from the ordinal, so the Amber spawns become 0..3 and the Blue spawns 4..7.
		 */
		AMBER_SPAWN_ALPHA,
		AMBER_SPAWN_BRAVO,
		AMBER_SPAWN_CHARLIE,
		AMBER_SPAWN_DELTA,
		BLUE_SPAWN_ALPHA,
		BLUE_SPAWN_BRAVO,
		BLUE_SPAWN_CHARLIE,
		BLUE_SPAWN_DELTA
	}

	/**
	 * Keys are Color.getRGB values, which always carry alpha 0xFF, so only opaque lookups can
	 * match.
	 */
	static private Map<Integer, PixelTileType> colorToTileTypeMap;
	static private Map<Integer, EntityType> colorToEntityTypeMap;
	private int meta;
	private PixelTileType tile;
	private EntityType entity;

	static {
		// initialize color to tile map
		colorToTileTypeMap = new HashMap<Integer, PixelTileType>();
		colorToTileTypeMap.put(Color.BLACK.getRGB(), PixelTileType.WALL);
		colorToTileTypeMap.put(Color.WHITE.getRGB(), PixelTileType.FLOOR);
		
		colorToTileTypeMap.put(new Color(255, 255, 0).getRGB(), PixelTileType.AMBER_SPAWN_ALPHA);
		colorToTileTypeMap.put(new Color(255, 255, 50).getRGB(), PixelTileType.AMBER_SPAWN_BRAVO);
		colorToTileTypeMap.put(new Color(255, 255, 100).getRGB(), PixelTileType.AMBER_SPAWN_CHARLIE);
		colorToTileTypeMap.put(new Color(255, 255, 150).getRGB(), PixelTileType.AMBER_SPAWN_DELTA);
		
		colorToTileTypeMap.put(new Color(0, 0, 255).getRGB(), PixelTileType.BLUE_SPAWN_ALPHA);
		colorToTileTypeMap.put(new Color(0, 50, 255).getRGB(), PixelTileType.BLUE_SPAWN_BRAVO);
		colorToTileTypeMap.put(new Color(0, 100, 255).getRGB(), PixelTileType.BLUE_SPAWN_CHARLIE);
		colorToTileTypeMap.put(new Color(0, 150, 255).getRGB(), PixelTileType.BLUE_SPAWN_DELTA);
		
		// control points are placed on floor tiles
		colorToTileTypeMap.put(Color.GRAY.getRGB(), PixelTileType.FLOOR);
		// Gray, red and green also appear in the entity table, so a control-point pixel yields
		// both a FLOOR tile and an entity.
		colorToTileTypeMap.put(Color.RED.getRGB(), PixelTileType.FLOOR);
		colorToTileTypeMap.put(Color.GREEN.getRGB(), PixelTileType.FLOOR);

		// initialize color to entity map
		colorToEntityTypeMap = new HashMap<Integer, EntityType>();
		colorToEntityTypeMap.put(Color.GRAY.getRGB(), EntityType.CONTROL_POINT_NEUTRAL);
		colorToEntityTypeMap.put(Color.RED.getRGB(), EntityType.CONTROL_POINT_AMBER);
		colorToEntityTypeMap.put(Color.GREEN.getRGB(), EntityType.CONTROL_POINT_BLUE);
	}

	public BitmapPixelInfo(int color) throws InvalidMapFileException {
		// Dropping the alpha makes the key match the table, e.g. 0x80FFFFFF becomes 0xFFFFFFFF and
		// resolves to FLOOR.
		int pixelOpaque = new Color(color, false).getRGB();

		// Map.get returns null for an unknown colour; entity is null for every colour except gray,
		// red and green.
		tile = colorToTileTypeMap.get(pixelOpaque);
		entity = colorToEntityTypeMap.get(pixelOpaque);

		Color pixelTransparent = new Color(color, true);

		// Meta is the raw alpha in 0..255, e.g. 0x80FFFFFF gives 128.
		meta = pixelTransparent.getAlpha();
	}

	public int getMeta() {
		return meta;
	}

	public PixelTileType getTile() {
		return tile;
	}

	public EntityType getEntity() {
		return entity;
	}
}
