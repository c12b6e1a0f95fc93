/*
 * Checks that MgmtDatafileLocation takes the location and type from the registry file written
 * before each test, uses its location argument where the registry has none, and throws
 * MgmtDBException when the given type differs from the registry's or the registry has no type.
 */
package oracle.cluster.mgmtcommon;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import oracle.ops.mgmt.rawdevice.StorageTypeEnum;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Reads the management database's datafile location from the cluster registry stand-in
 * ($STUB_STATE/crs/ocr, read by the ocrdump stand-in of a cluster stack home under target/).
 */
class MgmtDatafileLocationTest
{
	static final Path T = Paths.get("target/006-tests").toAbsolutePath();
	static final Path OCR = Paths.get(System.getenv("STUB_STATE"), "crs", "ocr");

	@BeforeAll
	static void home() throws Exception
	{
		Path gi = T.resolve("gi");
		assertEquals(0, new ProcessBuilder("bash", "stubs/make-home.sh", gi.toString()).inheritIO().start().waitFor());
		Files.writeString(T.resolve("olr.loc"), "crs_home=" + gi + "\n");
	}

	@BeforeEach
	void registry() throws Exception
	{
		System.setProperty("oracle.olr.loc", T.resolve("olr.loc").toString());
		Files.createDirectories(OCR.getParent());
		// Two locations and the asm type; each test starts from this content, and some overwrite
		// it.
		Files.writeString(OCR, "SYSTEM.MGMTDB.STORAGE_LOCATION=+DATA,+FRA\nSYSTEM.MGMTDB.STORAGE_TYPE=asm\n");
	}

	@Test
	void readsTheLocationAndChecksTheType() throws Exception
	{
		// The registry's +DATA,+FRA wins over the given +OTHER, and the location string keeps the
		// registry's order.
		MgmtDatafileLocation loc = new MgmtDatafileLocation("+OTHER", StorageTypeEnum.ASM);
		assertEquals(Set.of("+DATA", "+FRA"), loc.getStorageLocation());
		assertEquals(StorageTypeEnum.ASM, loc.getStorageType());
		assertEquals("+DATA,+FRA", loc.getStorageStr());
		// A null type is taken from the registry.
		assertEquals(StorageTypeEnum.ASM, new MgmtDatafileLocation("+OTHER", null).getStorageType());

		MgmtDBException e = assertThrows(MgmtDBException.class, () -> new MgmtDatafileLocation("+DATA", StorageTypeEnum.FILESYSTEM));
		assertTrue(e.getMessage().startsWith("MGTCA-1234:"), e.getMessage());
	}

	@Test
	void registryWithoutLocationOrType() throws Exception
	{
		// With no location in the registry, the given path becomes the only location.
		Files.writeString(OCR, "SYSTEM.MGMTDB.STORAGE_TYPE=filesystem\n");
		assertEquals(Set.of("/nfs/mgmt"), new MgmtDatafileLocation("/nfs/mgmt", StorageTypeEnum.FILESYSTEM).getStorageLocation());

		Files.writeString(OCR, "SYSTEM.MGMTDB.STORAGE_LOCATION=+DATA\n");
		// A registry without a type fails with MGTCA-1219 even though the given type is ASM.
		MgmtDBException e = assertThrows(MgmtDBException.class, () -> new MgmtDatafileLocation("+DATA", StorageTypeEnum.ASM));
		assertTrue(e.getMessage().startsWith("MGTCA-1219:"), e.getMessage());
	}

	@Test
	void stringFormBuildsFromItsArguments()
	{
		// This form does not use the registry, since its +DATA,+FRA would otherwise show up:
		// "+A,+B,+A" yields two locations, and the string is compared as a set, so its order is
		// not checked.
		MgmtDatafileLocation loc = new MgmtDatafileLocation("+A,+B,+A", "FILESYSTEM", true);
		assertEquals(Set.of("+A", "+B"), loc.getStorageLocation());
		assertEquals(StorageTypeEnum.FILESYSTEM, loc.getStorageType());
		assertEquals(Set.of("+A", "+B"), Set.of(loc.getStorageStr().split(",")));
	}
}
