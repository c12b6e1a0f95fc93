/*
 * Encodes feature groups into a Mapbox vector tile and parses the bytes back to check layers,
 * keys, values, tags and geometry commands. Each encodeLayer call adds one layer. finishEncoding
 * must come before getProtoBufferBytes. The expected integers are traced through the shown
 * GeometryEncoder for tile 1/1/0, which has its origin at world (512, 1024) with y pointing down.
 */
package oracle.sdovis.vt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import oracle.mapviewer.share.FeatureGroup;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.OMSException;
import oracle.mapviewer.share.SimpleFeature;
import oracle.mapviewer.share.SimpleGeometry;
import oracle.sdovis.vt.VectorTileProto.Tile;
import org.junit.jupiter.api.Test;

class VectorTileEncoderTest {
	// zoom 1, column 1, row 0: world x 512..1024, y 512..1024, 8 tile units to a world unit
	private static final VectorTile TILE = new VectorTile(new TileScheme(0, 0, 1024, 1024, 4096), 1, 1, 0);

	/**
	 * Builds a fresh group on each call, so that two calls give two independent layers with the
	 * same name.
	 */
	private static FeatureGroup roads() {
		FeatureGroup group = new FeatureGroup("roads", "ID");
		group.add(new SimpleFeature(null, new SimpleGeometry(1, 2, null, new double[] { 513, 1023 }),
				new Field("name", "a"), new Field("rank", 1)));
		// The null entry is skipped, but it still takes index 1. That is why the feature ids below
		// are 0, 2 and 3.
		group.add(null);
		// the repeated second point is dropped
		group.add(new SimpleFeature(null,
				new SimpleGeometry(2, 2, null, new double[] { 520, 1000, 520, 1000, 530, 1000, 530, 990 }),
				new Field("name", "b"), new Field("rank", 1)));
		// exterior ring counterclockwise and hole clockwise in world coordinates: both are turned
		group.add(new SimpleFeature(7L, new SimpleGeometry(3, 2, new int[] { 1, 1003, 1, 11, 2003, 1 },
				new double[] { 600, 600, 700, 600, 700, 700, 600, 700, 600, 600,
						620, 620, 620, 680, 680, 680, 680, 620, 620, 620 })));
		// outside the tile
		group.add(new SimpleFeature(8L, new SimpleGeometry(1, 2, null, new double[] { 100, 100 })));
		// The group has five entries but gives only three features: the null one is skipped and
		// the point outside the tile is dropped.
		return group;
	}

	/**
	 * The layers are encoded in the order given, then finished. The bytes are parsed back with the
	 * generated protobuf class.
	 */
	private static Tile encode(FeatureGroup... groups) throws Exception {
		VectorTileEncoder encoder = new VectorTileEncoder(TILE);
		for (FeatureGroup group : groups)
			encoder.encodeLayer(group);
		encoder.finishEncoding();
		return Tile.parseFrom(encoder.getProtoBufferBytes());
	}

	@Test
	void encodesGroupIntoLayer() throws Exception {
		Tile tile = encode(roads());
		assertEquals(1, tile.getLayersCount());
		Tile.Layer layer = tile.getLayers(0);
		assertEquals("roads", layer.getName());
		assertEquals(2, layer.getVersion());
		assertEquals(4096, layer.getExtent());
		// name and rank come from the feature fields in first-seen order. The group's key column
		// ID is added as a key only once a feature carries an id.
		assertEquals(List.of("name", "rank", "ID"), layer.getKeysList());
		// The values are "a", 1, "b" and 7. The second rank 1 reuses value index 1, and the
		// dropped point's id 8 never gets in.
		assertEquals(4, layer.getValuesCount());
		assertEquals("a", layer.getValues(0).getStringValue());
		assertEquals(1, layer.getValues(1).getSintValue());
		assertEquals("b", layer.getValues(2).getStringValue());
		assertEquals(7, layer.getValues(3).getSintValue());
		assertEquals(3, layer.getFeaturesCount());

		Tile.Feature point = layer.getFeatures(0);
		// The tile feature id is the feature's position in the group, not its own id.
		assertEquals(0, point.getId());
		assertEquals(Tile.GeomType.POINT, point.getType());
		assertEquals(List.of(0, 0, 1, 1), point.getTagsList());
		// (513, 1023) maps to tile (8, 8). MoveTo with one point is 1 | 1 << 3 = 9, and zigzag(8)
		// is 16.
		assertEquals(List.of(9, 16, 16), point.getGeometryList());

		Tile.Feature line = layer.getFeatures(1);
		assertEquals(2, line.getId());
		assertEquals(Tile.GeomType.LINESTRING, line.getType());
		assertEquals(List.of(0, 2, 1, 1), line.getTagsList());
		// The points are (64,192), (144,192) and (144,272) after the repeat is dropped. 9 then 128
		// and 384, then LineTo ×2 is 18, then the deltas (80,0) and (0,80) zigzag to 160,0 and
		// 0,160.
		assertEquals(List.of(9, 128, 384, 18, 160, 0, 0, 160), line.getGeometryList());

		Tile.Feature polygon = layer.getFeatures(2);
		assertEquals(3, polygon.getId());
		assertEquals(Tile.GeomType.POLYGON, polygon.getType());
		// Key 2 is ID and value 3 is 7. The polygon has no name or rank fields.
		assertEquals(List.of(2, 3), polygon.getTagsList());
		// The exterior (704,3392)…(704,2592) has twice-area −1280000 and is reversed. After it, 26
		// is LineTo ×3 and 15 is ClosePath. The hole has area +460800 and is reversed too. Its
		// MoveTo is relative to the last exterior point (1504,3392): (−640,−160) zigzags to
		// 1279,319.
		assertEquals(List.of(9, 1408, 6784, 26, 0, 1599, 1600, 0, 0, 1600, 15,
				9, 1279, 319, 26, 960, 0, 0, 959, 959, 0, 15), polygon.getGeometryList());
	}

	@Test
	void groupsOfOneNameGiveSeparateLayers() throws Exception {
		Tile tile = encode(roads(), roads());
		// Layers with the same name are not merged. Each keeps its own key and value tables.
		assertEquals(2, tile.getLayersCount());
		for (Tile.Layer layer : tile.getLayersList()) {
			assertEquals(3, layer.getKeysCount());
			assertEquals(4, layer.getValuesCount());
			assertEquals(3, layer.getFeaturesCount());
		}
	}

	@Test
	void refusesTileWithoutLayersOrNotFinished() {
		VectorTileEncoder encoder = new VectorTileEncoder(TILE);
		// Asking for bytes before finishEncoding fails, and so does finishing with no layer
		// encoded.
		assertThrows(OMSException.class, encoder::getProtoBufferBytes);
		assertThrows(OMSException.class, encoder::finishEncoding);
	}

	@Test
	void mainPrintsFirstLayerOfTileFile() throws Exception {
		Path file = Path.of("target", "roads.mvt");
		Files.createDirectories(file.getParent());
		Files.write(file, encode(roads()).toByteArray());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			VectorTileEncoder.main(new String[] { file.toString() });
		} finally {
			System.setOut(stdout);
		}
		List<String> lines = out.toString().lines().toList();
		assertEquals(List.of("layer name: roads", "Found key: name", "Found key: rank", "Found key: ID",
				"Feature id:0", "geom int: 9", "geom int: 16", "geom int: 16", "Feature id:2"),
				lines.subList(0, 9));
		// 9 lines cover up to the line feature's id, then come its 8 geometry ints, 1 id line for
		// the polygon and its 22 geometry ints.
		assertEquals(9 + 8 + 1 + 22, lines.size());
	}
}
