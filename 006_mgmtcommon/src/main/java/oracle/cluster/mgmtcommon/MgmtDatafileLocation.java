/*
 * Holds a management database storage type and a set of storage locations. They are either read
 * from OCR with an optional type check or, when recreating, parsed from a comma-separated string.
 * getStorageStr joins the set back with the same delimiter, so duplicates are dropped and order
 * follows the set's iteration.
 */
package oracle.cluster.mgmtcommon;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.cluster.install.InstallException;
import oracle.ops.mgmt.nls.MessageBundleList;
import oracle.ops.mgmt.rawdevice.OCRException;
import oracle.ops.mgmt.rawdevice.OCRStorage;
import oracle.ops.mgmt.rawdevice.StorageTypeEnum;
import oracle.ops.mgmt.trace.Trace;

public class MgmtDatafileLocation
{

	private StorageTypeEnum m_storageType;
	private Set<String> m_storageLocation;
	public static final String DELIM = ",";

	/**
	 * Reads the expected MGMTDB storage location and type from OCR and
	 * checks the type against the given one.
	 * @param fileLocation
	 * @param storageType expected storage type, or null to skip the check
	 * @throws MgmtDBException
	 */
	public MgmtDatafileLocation(String fileLocation, StorageTypeEnum storageType) throws MgmtDBException
	{
		super();
		try
		{
			OCRStorage ocrStorage = new OCRStorage();
			this.m_storageLocation = ocrStorage.getExpectedMgmtDBStorageLocation(fileLocation);
			this.m_storageType = ocrStorage.getExpectedMgmtDBStorageType();
			Trace.out(8,"OCR storage type " + this.m_storageType + ", Input storage type : " + storageType);
			// The enum constant name is compared, ignoring case, with the string from the OCR
			// type's getValue().
			if ( (storageType != null) && (!storageType.name().equalsIgnoreCase(this.m_storageType.getValue())))
			{
				throw new MgmtDBException("1234",MessageBundleList.FacilityList.Mgtca);
			}
			Trace.out(8,"Storage Location : " + Arrays.toString(this.m_storageLocation.toArray()) + ", Strorage Type : " + this.m_storageType);
		}
		catch (OCRException | InstallException e)
		{
			// OCR and install failures both map to the single message code 1219.
			Trace.out(8,"Unable to fetch MGMTDB Datafile location" + e.getMessage());
			throw new MgmtDBException("1219",MessageBundleList.FacilityList.Mgtca);
		}
	}

	public MgmtDatafileLocation(String storageLocation,
			                                 String storageType, 
			                                 boolean isRecreate)
	{
		super();
		// When isRecreate is false, both fields stay null, so getStorageStr would throw
		// NullPointerException.
		if (isRecreate)
		{
			// No trimming is done, so "a,b,a" gives {a, b} and "a, b" keeps " b".
			this.m_storageLocation = new HashSet<>(Arrays.asList(storageLocation.split(DELIM)));
			// valueOf needs the exact constant name, unlike the case-insensitive check above.
			this.m_storageType = StorageTypeEnum.valueOf(storageType);
		}
	}

	public StorageTypeEnum getStorageType()
	{
		return this.m_storageType;
	}
	public Set<String> getStorageLocation()
	{
		return this.m_storageLocation;
	}
	public String getStorageStr()
	{
		return this.m_storageLocation.stream().map(n -> n.toString()).collect(Collectors.joining(DELIM));
	}
}
