package oracle.rat.tfa.entity;

import java.io.Serializable;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import oracle.rat.tfa.singletons.DbManager;

/**
 * A collected zip, by its UUID: the host that holds it and its file name.
 */
@Entity
public class ZipEntity implements Serializable {

	@PrimaryKey
	private String uuid;
	private String hostname;
	private String fileNameShort;

	private ZipEntity() {
	}

	public ZipEntity(String uuid, String hostname, String fileNameShort) {
		this.uuid = uuid;
		this.hostname = hostname;
		this.fileNameShort = fileNameShort;
	}

	public static ZipEntity getZipForUUID(String uuid) {
		return DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, ZipEntity.class).get(uuid);
	}

	public String getHostname() {
		return hostname;
	}

	public String getFileNameShort() {
		return fileNameShort;
	}
}
