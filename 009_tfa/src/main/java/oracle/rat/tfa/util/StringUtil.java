package oracle.rat.tfa.util;

import java.net.InetAddress;

public class StringUtil {

	/** The short host name of an IP address or a fully qualified name: "10.0.0.5" and "n1.example.com" give "n1". */
	public static String getReplacementFor(String hostOrIp) {
		String name = hostOrIp;
		try {
			if (hostOrIp.matches("[0-9.]+|.*:.*")) {
				name = InetAddress.getByName(hostOrIp).getHostName();
			}
		} catch (Exception e) {
			TFACLogger.logger.error("StringUtil : no name for " + hostOrIp);
		}
		if (!name.matches("[0-9.]+|.*:.*") && name.indexOf('.') > 0) {
			name = name.substring(0, name.indexOf('.'));
		}
		return name;
	}
}
