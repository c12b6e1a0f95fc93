package oracle.sdovis.vt;

/**
 * The tile being built: zoom level z, column x counted from the left and row y counted from the
 * top of its tile scheme.
 */
public class VectorTile {
	private final TileScheme tileScheme;
	private final int z, x, y;
	/** World bounds of the tile: minx, miny, maxx, maxy. */
	final double[] mbr;

	public VectorTile(TileScheme scheme, int z, int x, int y) {
		this.tileScheme = scheme;
		this.z = z;
		this.x = x;
		this.y = y;
		double w = (scheme.maxX - scheme.minX) / (1 << z), h = (scheme.maxY - scheme.minY) / (1 << z);
		mbr = new double[] { scheme.minX + x * w, scheme.maxY - (y + 1) * h, scheme.minX + (x + 1) * w,
				scheme.maxY - y * h };
	}

	public TileScheme getTileScheme() {
		return tileScheme;
	}

	/** True when the given minx, miny, maxx, maxy box touches the tile. */
	public boolean anyinteract(double[] box) {
		return box[0] <= mbr[2] && box[2] >= mbr[0] && box[1] <= mbr[3] && box[3] >= mbr[1];
	}

	public String getInfo() {
		return "tile " + z + "/" + x + "/" + y;
	}
}
