package oracle.upgrade.commons.pojos;

import java.io.Serializable;

/**
 * Container unit of operation entity for CDB/PDB container related
 * configuration for AutoUpgrade processing
 *
 */
public class Container implements Serializable {

	/**
	 * Fixed id of the serialized form; changing it makes previously serialized Containers fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 704190731917407147L;

	private final String conId;
	private final String name;
	private final boolean isApplicationRoot;
	private final boolean isApplicationPDB;
	private final boolean isApplicationSeed;
	private final String applicationRootConID;
	private final boolean isApplicationRootClone;

	/**
	 * All fields are final, so a Container never changes after creation.
	 */
	private Container(String conId, String name, boolean isApplicationRoot, boolean isApplicationPDB, boolean isApplicationSeed,
					  String applicationRootConID, boolean isApplicationRootClone) {
		super();
		this.conId = conId;
		this.name = name;
		this.isApplicationRoot = isApplicationRoot;
		this.isApplicationPDB = isApplicationPDB;
		this.isApplicationSeed = isApplicationSeed;
		this.applicationRootConID = applicationRootConID;
		this.isApplicationRootClone = isApplicationRootClone;
	}

	public static Container newContainer(String conId, String name, boolean isApplicationRoot, boolean isApplicationPDB, boolean isApplicationSeed,
			String applicationRootConID, boolean isApplicationRootClone) {
		return new Container(conId, name, isApplicationRoot, isApplicationPDB, isApplicationSeed, applicationRootConID, isApplicationRootClone);
	}

	public static Container newNonCDBInstance(String name) {
		// A non-CDB has no container id or application root, so both ids hold the text N/A and all
		// flags are false.
		return new Container("N/A", name, false, false, false, "N/A", false);
	}

	/**
	 * @return Returns the container name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns whether the container is an Application Root container
	 */
	public boolean isApplicationRoot() {
		return isApplicationRoot;
	}
	
	/**
	 * @return Returns whether the container is an Application PDB container
	 */
	public boolean isApplicationPDB() {
		return isApplicationPDB;
	}

	/**
	 * @return Returns whether the container is an Application Seed container
	 */
	public boolean isApplicationSeed() {
		return isApplicationSeed;
	}

	/**
	 * @return Returns whether the container is a regular PDB
	 */
	public boolean isNotAnApplicationPDB() {
		// True only when the root, PDB and seed flags are all unset; the root-clone flag is not
		// considered.
		return !isApplicationRoot && !isApplicationPDB && !isApplicationSeed; 
	}

	/**
	 * @return Retrieves the ROOT Con ID of the Application Root Application PDB
	 */
	public String getApplicationRootConID() {
		return applicationRootConID;
	}

	/**
	 * @return Returns whether the container is a Seed PDB which is copy of an application ROOT container
	 */
	public boolean isApplicationRootClone() {
		return isApplicationRootClone;
	}

	/**
	 * @return the containers con_id
	 */
	public String getConId() {
		return conId;
	}

	@Override
	public String toString() {
		return this.name;
	}
	
}
