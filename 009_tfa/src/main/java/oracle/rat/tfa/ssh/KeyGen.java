package oracle.rat.tfa.ssh;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

/**
 * Makes an RSA key pair for ssh: the private key as PKCS#8 PEM in privFile, readable by its owner
 * alone, the public key in OpenSSH form ("ssh-rsa <key> <comment>") in privFile.pub.
 */
public class KeyGen {

	public void generateKeyFiles(String type, String privFile, String comment) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(type.toUpperCase());
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();

		String pem = "-----BEGIN PRIVATE KEY-----\n"
				+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(pair.getPrivate().getEncoded())
				+ "\n-----END PRIVATE KEY-----\n";
		Path priv = Paths.get(privFile);
		Files.deleteIfExists(priv);
		if (priv.getFileSystem().supportedFileAttributeViews().contains("posix")) {
			Files.createFile(priv, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
		}
		Files.write(priv, pem.getBytes(StandardCharsets.US_ASCII));

		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(blob);
		writeField(out, "ssh-rsa".getBytes(StandardCharsets.US_ASCII));
		writeField(out, pub.getPublicExponent().toByteArray());
		writeField(out, pub.getModulus().toByteArray());
		String line = "ssh-rsa " + Base64.getEncoder().encodeToString(blob.toByteArray()) + " " + comment + "\n";
		Files.write(Paths.get(privFile + ".pub"), line.getBytes(StandardCharsets.US_ASCII));
	}

	private static void writeField(DataOutputStream out, byte[] bytes) throws IOException {
		out.writeInt(bytes.length);
		out.write(bytes);
	}
}
