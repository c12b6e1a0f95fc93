package oracle.rat.tfa.util;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of short secrets. The key is random, made on first use and kept in
 * <internalDir>/.tfakey (mode 0600 where POSIX permissions are supported). A result is Base64 of
 * the 12-byte IV and the cipher text.
 */
public class EncryptionUtil {

	public static String encrypt(String text) throws Exception {
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
	}

	public static String decrypt(String text) throws Exception {
		byte[] all = Base64.getDecoder().decode(text);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, 12));
		return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
	}

	private static synchronized SecretKey key() throws Exception {
		Path file = Paths.get(Properties.internalDir, ".tfakey");
		if (!Files.exists(file)) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			new File(Properties.internalDir).mkdirs();
			if (file.getFileSystem().supportedFileAttributeViews().contains("posix")) {
				Files.createFile(file, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
			} else {
				Files.createFile(file);
			}
			Files.write(file, generator.generateKey().getEncoded());
		}
		return new SecretKeySpec(Files.readAllBytes(file), "AES");
	}
}
