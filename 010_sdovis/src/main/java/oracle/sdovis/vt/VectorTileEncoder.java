package oracle.sdovis.vt;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import oracle.mapviewer.share.FeatureGroup;
import oracle.mapviewer.share.OMSException;
import oracle.mapviewer.share.SimpleFeatureI;
import oracle.sdovis.vt.VectorTileProto.Tile;

/**
 * Collects layers into one tile. For each layer, call startEncodingLayer then finishEncodingLayer.
 * After all layers, call finishEncoding, and only then getProtoBufferBytes.
 */
public class VectorTileEncoder {
	private final VectorTile vectorTile;
	private final TileScheme tileScheme;
	
	private final Tile.Builder tileBuilder;
	private final HashMap<String, LayerEncoder> layerEncoders;
	private Tile tileMessage;
	private int layerCount = 0;
	private boolean encodingCompleted = false;

	public VectorTileEncoder(VectorTile vt) {
		this.vectorTile = vt;
		tileScheme = vt.getTileScheme();
		tileBuilder = Tile.newBuilder();
		layerEncoders = new HashMap<String, LayerEncoder>();
	}
	
	/**
	 * This method must be called at the end of encoding a vector tile.
	 * @throws OMSException if no layer has been added
	 */
	public void finishEncoding() throws OMSException {
		if (layerCount == 0)
			throw new OMSException("No layer has been added to the vector tile!");
		
		// The message is built once here. A layer finished after this goes into the builder but
		// not into tileMessage.
		tileMessage = tileBuilder.build();
		encodingCompleted  = true;
	}
	
	/**
	 * Returns the protocol buffer bytes of the vector tile.
	 * This should be called as the output of the request handling.
	 * @return the encoded tile bytes
	 * @throws OMSException if encoding has not completed
	 */
	public byte[] getProtoBufferBytes() throws OMSException {
		if (!encodingCompleted)
			throw new OMSException("Vector tile has not completed encoding!");
		
		return tileMessage.toByteArray();
	}
	
	public void encodeLayer(FeatureGroup features) throws OMSException {
		if (this.encodingCompleted)
			throw new IllegalStateException("encodeLayer() cannot be invoked as encoding of the tile has finished.");

		String layerName = features.getName();
		LayerEncoder le = startEncodingLayer(layerName);
		// The loop index is the feature id, so ids follow position in the group, including the
		// positions of null features.
		for (int i = 0; i < features.size(); ++i) {
			SimpleFeatureI feature = features.get(i);
			if (feature == null) {// skip missing features
				continue;
			}
			
			// The result is ignored. Rejected features are simply left out of the layer.
			le.encodeFeature(feature, i, features.getIdAttribute());
		}		
		
		finishEncodingLayer(layerName);
	}
	
	/**
	 * Starts encoding features in a Layer inside the vector tile.
	 * This method must be followed with finishEncodingLayer().
	 * When all layers are done encoding, finishEncoding() should be called.
	 * @param layerName the layer name
	 * @return the encoder of the layer
	 */
	public synchronized LayerEncoder startEncodingLayer(String layerName) {
		// Names match case-insensitively, and an encoder not yet finished is reused. That encoder
		// keeps the case of the first name it was given.
		LayerEncoder le = layerEncoders.get(layerName.toLowerCase());
		if (le != null)
			return le;
		
		le = new LayerEncoder(layerName, vectorTile);
		layerEncoders.put(layerName.toLowerCase(), le);
		return le;
	}

	/**
	 * Finish encoding a layer inside the vector tile.
	 * The layer with the same name needs to have started encoding with startEncodingLayer() method.
	 * @param layerName the layer name
	 */
	public synchronized void finishEncodingLayer(String layerName) {
		LayerEncoder le = layerEncoders.remove(layerName.toLowerCase());
		if (le == null)
			throw new IllegalArgumentException("No such layer has been encoded: " + layerName);
		Tile.Layer layerMessage = le.finishEncoding();
		tileBuilder.addLayers(layerMessage);
		this.layerCount++;
	}

    /**
     * Prints the content of a vector tile file.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {
		String file = args.length > 0 ? args[0] : "C:\\Users\\jdoe\\Downloads\\24625.mvt";
		FileInputStream fis = new FileInputStream(file);

		Tile tile;
		try {
			tile = Tile.parseFrom(fis);
		} finally {
			fis.close();
		}
		if (tile != null) {
			// Only the first layer is printed, and only its keys, feature ids and raw geometry
			// integers.
			Tile.Layer layer = tile.getLayers(0);
			String name = layer.getName();
			System.out.println("layer name: " + name);

			int numKeys = layer.getKeysCount();
			String keys[] = new String[numKeys];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = layer.getKeys(i);
				System.out.println("Found key: " + keys[i]);
			}

			int numFeatures = layer.getFeaturesCount();
			for (int i = 0; i < numFeatures; i++) {
				Tile.Feature f = layer.getFeatures(i);
				System.out.println("Feature id:" + f.getId());
				int geomInts = f.getGeometryCount();
				for (int k = 0; k < geomInts; k++) {
					System.out.println("geom int: " + f.getGeometry(k));
				}
			}
		}

	}
}
