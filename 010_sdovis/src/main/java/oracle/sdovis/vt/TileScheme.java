package oracle.sdovis.vt;

/**
 * A tiling grid: the world bounds covered by the one tile of zoom level 0, halved at each further
 * level, and the width of every tile in its own integer coordinates.
 */
public class TileScheme {
	final double minX, minY, maxX, maxY;
	private final int tileExtent;

	public TileScheme(double minX, double minY, double maxX, double maxY, int tileExtent) {
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		this.tileExtent = tileExtent;
	}

	public int getTileExtent() {
		return tileExtent;
	}
}
