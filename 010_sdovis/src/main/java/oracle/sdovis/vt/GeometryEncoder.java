package oracle.sdovis.vt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.mapviewer.share.SimpleGeometry;

/**
 * Writes a geometry as vector tile command ints: world coordinates become tile coordinates (y
 * down, scaled to the extent), then MoveTo, LineTo and ClosePath commands follow, each with the
 * zigzag deltas of its points from the previous point. Repeated points are dropped, and rings are
 * turned so that exterior rings have a positive area in tile coordinates and interior ones a
 * negative area.
 */
public class GeometryEncoder {
	private static final int MOVE_TO = 1, LINE_TO = 2, CLOSE_PATH = 7;

	private final double[] mbr;
	private final int extent;
	private final List<Integer> commands = new ArrayList<Integer>();
	private int cursorX, cursorY;

	public GeometryEncoder(VectorTile vt) {
		this.mbr = vt.mbr;
		this.extent = vt.getTileScheme().getTileExtent();
	}

	/**
	 * @return the command ints, or null when nothing of the geometry is left to draw
	 */
	public int[] encode(SimpleGeometry geometry) {
		commands.clear();
		cursorX = cursorY = 0;
		int dim = geometry.getDim();
		double[] ords = geometry.getOrdinates();
		int[] info = geometry.getElemInfo();
		int gtype = geometry.gtype;

		if (gtype == 1 || gtype == 5) {
			int[] pts = toTile(ords, 0, ords.length, dim);
			addPoints(MOVE_TO, pts, 0, pts.length / 2);
		} else if (gtype == 2 || gtype == 6 || gtype == 3 || gtype == 7) {
			int elements = info == null ? 1 : info.length / 3;
			for (int e = 0; e < elements; e++) {
				int start = info == null ? 0 : info[3 * e] - 1;
				int end = (info == null || e + 1 == elements) ? ords.length : info[3 * e + 3] - 1;
				int[] pts = toTile(ords, start, end, dim);
				int count = pts.length / 2;
				if (gtype == 2 || gtype == 6) {
					if (count >= 2)
						addLine(pts, count);
					continue;
				}
				// a ring's closing point repeats its first
				if (count > 1 && pts[0] == pts[2 * count - 2] && pts[1] == pts[2 * count - 1])
					count--;
				long area = area(pts, count);
				if (count < 3 || area == 0)
					continue;
				boolean interior = info != null && info[3 * e + 1] / 1000 == 2;
				if ((area < 0) != interior)
					reverse(pts, count);
				addLine(pts, count);
				commands.add(command(CLOSE_PATH, 1));
			}
		}
		if (commands.isEmpty())
			return null;
		int[] result = new int[commands.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = commands.get(i);
		return result;
	}

	/** Tile coordinates of the points in ords[start, end), with repeated points dropped. */
	private int[] toTile(double[] ords, int start, int end, int dim) {
		int[] pts = new int[2 * ((end - start) / dim)];
		int n = 0;
		for (int i = start; i + 1 < end; i += dim) {
			int x = (int) Math.round((ords[i] - mbr[0]) * extent / (mbr[2] - mbr[0]));
			int y = (int) Math.round((mbr[3] - ords[i + 1]) * extent / (mbr[3] - mbr[1]));
			if (n > 0 && pts[n - 2] == x && pts[n - 1] == y)
				continue;
			pts[n++] = x;
			pts[n++] = y;
		}
		return Arrays.copyOf(pts, n);
	}

	private void addLine(int[] pts, int count) {
		addPoints(MOVE_TO, pts, 0, 1);
		addPoints(LINE_TO, pts, 1, count);
	}

	private void addPoints(int command, int[] pts, int from, int to) {
		commands.add(command(command, to - from));
		for (int i = from; i < to; i++) {
			commands.add(zigzag(pts[2 * i] - cursorX));
			commands.add(zigzag(pts[2 * i + 1] - cursorY));
			cursorX = pts[2 * i];
			cursorY = pts[2 * i + 1];
		}
	}

	/** Twice the signed area of the ring, by the surveyor's formula. */
	private static long area(int[] pts, int count) {
		long sum = 0;
		for (int i = 0; i < count; i++) {
			int j = (i + 1) % count;
			sum += (long) pts[2 * i] * pts[2 * j + 1] - (long) pts[2 * j] * pts[2 * i + 1];
		}
		return sum;
	}

	/** Reverses the ring but keeps its first point first. */
	private static void reverse(int[] pts, int count) {
		for (int i = 1, j = count - 1; i < j; i++, j--) {
			int x = pts[2 * i], y = pts[2 * i + 1];
			pts[2 * i] = pts[2 * j];
			pts[2 * i + 1] = pts[2 * j + 1];
			pts[2 * j] = x;
			pts[2 * j + 1] = y;
		}
	}

	private static int command(int id, int count) {
		return (id & 0x7) | (count << 3);
	}

	private static int zigzag(int n) {
		return (n << 1) ^ (n >> 31);
	}
}
