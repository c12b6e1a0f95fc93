package oracle.backup.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * An HTTP request to a REST host or a file download, through the HTTP proxy if one is set.
 * The connection is opened by the constructor and made by getHttpResponse.
 */
public class FileDownload {

	public enum ReqMethod { GET, HEAD, PUT }

	public enum AuthMethod { BASIC }

	private final HttpURLConnection connection;
	private int responseCode = -1;
	private String responseMessage = null;
	private String responseBody = null;
	private String responseErrorBody = null;

	/**
	 * Constructor: opens the connection, not yet made
	 * @param url the URL
	 * @param method the HTTP method
	 * @param trustManager checks the server certificates; null for the Java default
	 */
	public FileDownload(String url, ReqMethod method, TrustCertificates trustManager) {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method.name());
			if (trustManager != null && connection instanceof HttpsURLConnection) {
				HttpsURLConnection https = (HttpsURLConnection) connection;
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { trustManager }, null);
				https.setSSLSocketFactory(context.getSocketFactory());
				if (trustManager instanceof AllTrustManager) {
					https.setHostnameVerifier((host, session) -> true);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Use the HTTP proxy for all connections
	 * @param host the proxy host; nothing is set when null
	 * @param port the proxy port, 80 when null
	 * @param id the proxy user, if the proxy asks for one
	 * @param pass the proxy password
	 */
	public static void setHttpProxy(String host, String port, String id, String pass) {
		if (host == null) {
			return;
		}
		String proxyPort = port == null ? "80" : port;
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", proxyPort);
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", proxyPort);
		if (id != null) {
			// Basic authentication to a proxy is off for HTTPS tunnels unless allowed here
			System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
			final PasswordAuthentication auth =
				new PasswordAuthentication(id, pass == null ? new char[0] : pass.toCharArray());
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return getRequestorType() == RequestorType.PROXY ? auth : null;
				}
			});
		}
	}

	/**
	 * Add a basic authentication header
	 */
	public void addHttpAuthHeader(String user, String pass) {
		String token = Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
		connection.setRequestProperty("Authorization", "Basic " + token);
	}

	public HttpURLConnection getHttpConnection() {
		return connection;
	}

	/**
	 * Send the request body
	 */
	public void putHttpRequestData(byte[] data) throws IOException {
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(data);
		}
	}

	/**
	 * Make the request and read the response. An error status does not throw: its body is
	 * kept as the error body.
	 */
	public void getHttpResponse() throws IOException {
		responseCode = connection.getResponseCode();
		responseMessage = connection.getResponseMessage();
		if (responseCode >= 400) {
			responseErrorBody = readLines(connection.getErrorStream());
		} else {
			responseBody = readLines(connection.getInputStream());
		}
	}

	public int getHttpResponseCode() {
		return responseCode;
	}

	public String getHttpResponseMessage() {
		return responseMessage;
	}

	/**
	 * @return the response body, its lines joined without line breaks
	 */
	public String getHttpResponseBody() {
		return responseBody;
	}

	/**
	 * @return the body of an error response, its lines joined without line breaks
	 */
	public String getHttpResponseErrorBody() {
		return responseErrorBody;
	}

	public String getHeaderField(String name) {
		return connection.getHeaderField(name);
	}

	/**
	 * Download a file
	 * @param url the file URL
	 * @param destPath the file to write
	 * @param trustManager checks the server certificates; null for the Java default
	 * @param user the user, or null when the host asks for none
	 * @param pass the password
	 * @param method how the user is authenticated
	 */
	public static void download(String url, String destPath, TrustCertificates trustManager,
			String user, String pass, AuthMethod method) throws IOException {
		FileDownload fd = new FileDownload(url, ReqMethod.GET, trustManager);
		if (user != null && method == AuthMethod.BASIC) {
			fd.addHttpAuthHeader(user, pass);
		}
		HttpURLConnection connection = fd.getHttpConnection();
		int code = connection.getResponseCode();
		if (code >= 400) {
			throw new IOException(String.format("Download of %s failed: %d %s", url, code, connection.getResponseMessage()));
		}
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destPath)) {
			in.transferTo(out);
		}
	}

	/**
	 * Unpack a zip file into a directory
	 */
	public static void unzip(File zip, String destDir) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			String root = new File(destDir).getCanonicalPath();
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File file = new File(destDir, entry.getName());
				String path = file.getCanonicalPath();
				if (!path.equals(root) && !path.startsWith(root + File.separator)) {
					throw new IOException("Zip entry outside the destination directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					in.transferTo(out);
				}
			}
		}
	}

	private static String readLines(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				text.append(line);
			}
		}
		return text.toString();
	}
}
