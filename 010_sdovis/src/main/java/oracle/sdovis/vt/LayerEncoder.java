/*
 * Builds one layer of a vector tile protocol buffer message from map features. encodeFeature is
 * called once per feature: it drops features whose bounding box misses the tile, maps the gtype to
 * a tile geometry type, encodes the geometry with GeometryEncoder, and turns attributes into tag
 * pairs of indexes into key and value tables shared by the whole layer. finishEncoding is called
 * last: it writes both tables into the layer, sets the extent from the tile scheme, and builds the
 * message.
 */
package oracle.sdovis.vt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.SimpleFeatureI;
import oracle.mapviewer.share.SimpleGeometry;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.vt.VectorTileProto.Tile;

public class LayerEncoder {
	private final static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

	/**
	 * Insertion order matters here, because finishEncoding writes keys in iteration order and each
	 * key's index is the map size at the moment it was inserted.
	 */
	private final Map<String, Integer> keyMap = new LinkedHashMap<String, Integer>();
	/**
	 * Values are matched by equals, so boxed values of different types, such as Integer 1 and Long
	 * 1, become separate entries.
	 */
	private final Map<Object, Integer> valueMap = new LinkedHashMap<Object, Integer>();
	private String layerName;
	private VectorTile vectorTile;
	private Tile.Layer.Builder lb;
	private long totalEncodedFeatures = 0, totalSkippedFeatures = 0;
	
	public LayerEncoder(String layerName, VectorTile vt) {
		this.layerName = layerName;
		this.vectorTile = vt;

		//construct the builder
		lb = Tile.Layer.newBuilder();
		lb.setVersion(2);
		lb.setName(layerName);
	}
	
	/**
	 * Returns false and adds nothing when the feature has no geometry, a bounding box with fewer
	 * than four values, a box outside the tile, or no encoded geometry; only the last case is
	 * counted as skipped. A negative id leaves the feature id unset.
	 */
	public boolean encodeFeature(SimpleFeatureI feature, int id, String groupKeyAttr) {
		SimpleGeometry geometry = feature.getGeometry();
		if (geometry == null)
			return false;
		double[] mbr = geometry.getMbr();
		
		if (mbr == null || mbr.length < 4) {
			return false;
		}
		

		int dim = geometry.getDim();
		if (dim > 2) {
			// mvt encoder only needs MBR for x, y dimensions but current MBR could be for
			// all dimensions for features with Z coordinate
			if (mbr.length < 2 * dim) {
				log.warning("Invalid geometry MBR: dimension is " + dim + " but only has " + mbr.length + " values!");
				return false;
			}

			// Moves the upper x and y bounds next to the lower ones; for dim 3 with six values,
			// entries 3 and 4 are copied into slots 2 and 3.
			mbr[2] = mbr[dim];
			mbr[3] = mbr[dim+1];
		}
		
		if (!vectorTile.anyinteract(mbr))
			return false;

		//construct the builder for feature
		Tile.Feature.Builder fb = Tile.Feature.newBuilder();
		if (id >= 0)
			fb.setId(id);

		//set the feature type, add the geometry and tags
		Tile.GeomType type;
		// Each gtype pair (1 and 5, 2 and 6, 3 and 7) maps to one tile type; any other gtype is
		// still encoded, typed as UNKNOWN.
		switch (geometry.gtype) {
		case 1:
		case 5:
			type = Tile.GeomType.POINT;
			break;
		case 2:
		case 6:
			type = Tile.GeomType.LINESTRING;
			break;
		case 3:
		case 7:
			type = Tile.GeomType.POLYGON;
			break;

		default:
			//unknown
			type = Tile.GeomType.UNKNOWN;
			break;
		}
		fb.setType(type);

		// encode geometry
		GeometryEncoder geomEncoder = new GeometryEncoder(vectorTile);
		int[] geomEncoded = geomEncoder.encode(geometry);
		if (geomEncoded == null || geomEncoded.length == 0) {
			totalSkippedFeatures++;
			return false;
		}

		for (int i = 0; i < geomEncoded.length; i++) {
			fb.addGeometry(geomEncoded[i]);
		}

		// encode feature attributes
		List<String> attrNames = new ArrayList<String>();
		Field[] attrs = feature.getAttributes();

		for (Field attr : attrs) {
			Object attrValue = attr.getBoxedValue();
			// Attributes with a null name or a null value produce no tag; names are stored
			// uppercased so the group key check below ignores case.
			if (attr.getName() != null && attrValue != null) {
				int keyIndex = addToUniqueKeyList(attr.getName());
				int valueIndex = addToUniqueValueList(attrValue);
				fb.addTags(keyIndex).addTags(valueIndex);
				attrNames.add(attr.getName().toUpperCase());
			}
		}

		//add feature key, used for hover and select
		if (groupKeyAttr != null) {
			// The feature key is tagged under groupKeyAttr only when no attribute already has that
			// name, so the same key never appears twice on a feature.
			if (feature.getKey() != null && !attrNames.contains(groupKeyAttr.toUpperCase())) {
				int keyIndex = addToUniqueKeyList(groupKeyAttr);
				int valueIndex = addToUniqueValueList(feature.getKey());
				fb.addTags(keyIndex).addTags(valueIndex);
			}
		}

		Tile.Feature featureMsg = fb.build();
		lb.addFeatures(featureMsg);		
		totalEncodedFeatures++;
		return true;
	}

	/**
	 * Add encoded keys and values to the layer and return built layer Message
	 * @return built layer message
	 */
	public Tile.Layer finishEncoding() {
		//encode keys and values
		for (String key : keyMap.keySet()) {
			lb.addKeys(key);
		}

		for (Object boxedVal : valueMap.keySet()) {
			Tile.Value value = encodeBoxedValue(boxedVal);
			lb.addValues(value);
		}
		
		lb.setExtent(vectorTile.getTileScheme().getTileExtent());
		Tile.Layer layerMessage = lb.build();
		log.fine("======> "+vectorTile.getInfo()+": features skipped: "+totalSkippedFeatures+", encoded: "+this.totalEncodedFeatures);		
		return layerMessage;
	}
	
	/**
	 * Integer and Long use the zigzag sint field while Byte uses the int field; any other type is
	 * written as its toString text.
	 */
	private Tile.Value encodeBoxedValue(Object value) {
		Tile.Value.Builder vb = Tile.Value.newBuilder();

		// now set the correct type
		if (value instanceof String) {
			vb.setStringValue((String) value);
		} else if (value instanceof Integer) {
			vb.setSintValue((Integer) value);
		} else if (value instanceof Long) {
			vb.setSintValue((Long) value);
		} else if (value instanceof Float) {
			vb.setFloatValue((Float) value);
		} else if (value instanceof Double) {
			vb.setDoubleValue((Double) value);
		} else if (value instanceof Boolean) {
			vb.setBoolValue((Boolean) value);
		} else if (value instanceof Byte) {
			vb.setIntValue((Byte) value);
		} else {
			vb.setStringValue(value.toString());
		}
		
		return vb.build();
	}

	private Tile.Value encodeFieldValue(Field field) {
		Tile.Value.Builder vb = Tile.Value.newBuilder();

		// now set the correct type
		switch (field.getType()) {
		case 1:
		case 2:
		case 3:
		case 4:
			// use long to hold value for now
			vb.setSintValue(field.getLong());
			break;
		case 5:
			vb.setFloatValue(field.getFloat());
			break;
		case 6:
			vb.setDoubleValue(field.getDouble());
			break;
		case 8:
			if (field.getString() == null) {
				vb.setStringValue("");
			} else
				vb.setStringValue(field.getString());
			break;
		case 9:
			vb.setBoolValue(field.getBoolean());
			break;
		default:
			//not supported
			if (field.getSvalue() == null) {
				vb.setStringValue("");
			} else
				vb.setStringValue(field.getSvalue());
		}
		return vb.build();
	}
	
	/**
	 * A repeated key gets its first index back, so the keys "A", "B", "A" receive 0, 1, 0.
	 */
	private int addToUniqueKeyList(String item) {
		int currentSize = keyMap.size();
		Integer index = keyMap.get(item);
		if (index != null) {
			return (int)index;
		} else {
			keyMap.put(item, currentSize);
			return currentSize;
		}
	}

	/**
	 * Works like addToUniqueKeyList, but over attribute and feature key values.
	 */
	private int addToUniqueValueList(Object value) {
		int currentSize = valueMap.size();
		Integer index = valueMap.get(value);
		if (index != null) {
			return (int)index;
		} else {
			valueMap.put(value, currentSize);
			return currentSize;
		}
	}
}
