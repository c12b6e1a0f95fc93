package oracle.backup.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;

public class ConfigSetup {
	/** The logger instance */
	private static final Logger logger = Logger.getLogger(Thread.currentThread().getStackTrace()[0].getClassName());
	
	/** The product software library host, set by the system property oracle.backup.libDownloadHost */
	private static final String libDownloadHost =
		System.getProperty("oracle.backup.libDownloadHost", "https://objectstore.example/v1/downloads");
	private final String description; // used for info messages and file naming

	private List<String> argPart1 =  new ArrayList<String>();
	private List<String> argPart2 =  new ArrayList<String>();
	private List<String> argMust =  new ArrayList<String>();
	private Properties properties = null;
	private String configPrefix = null;
	private String libType = null;
	private Platforms.Platform platform = null;
	private String walletPath = null;
	private Platforms.Platform[] supportedPlatforms = null;

	private TrustCertificates trustManager = null;

	/**
	 * Constructor for ConfigSetup
	 * 
	 * @param description name of installed library
	 * @param configPrefix prefix for config file name
	 * @param supportedPlatforms a list of platforms supported by library
	 */
	public ConfigSetup(
			   String description,
			   String configPrefix,
			   Platforms.Platform[] supportedPlatforms) {
		this.description = description;
		this.configPrefix = configPrefix;
		this.supportedPlatforms = supportedPlatforms;
		addDefaultArgPart1();
		addDefaultArgPart2();
		addDefaultArgMust();

		/** Initialize logger messages */
		logger.addHandler(new configHandler());
		logger.getHandlers()[0].setFormatter(new configFormatter());
		logger.setUseParentHandlers(false);
	}
	
	/** Use to add additional commands to argPart1
	 * 
	 * @param argPart1
	 */
	public void setArgPart1(List<String> argPart1) {
		if (argPart1 != null) {
			this.argPart1.addAll(argPart1);
		}
	}
	
	/**
	 * Use to add additional commands to argPart2
	 * 
	 * @param argPart2
	 */
	public void setArgPart2(List<String> argPart2) {
		if (argPart2 != null){
			this.argPart2.addAll(argPart2);
		}
	}
	
	/**
	 * Use to add any mandatory arguments
	 * 
	 * @param argMust
	 */
	public void setMandatoryArg(List<String> argMust) {
		if (argMust != null){
			this.argMust.addAll(argMust);
		}
	}	
	
	public void setLibType(String libType) {
		this.libType = libType;
	}
	
	/**
	 * Print usage message for the configuration process. To be overridden by child class
	 */
	public void usage() {
		throw new RuntimeException("usage() not implemented");
	}
	/**
	 * Print usage message for the configuration process.  Note, this should be overridden
	 * by a library-specific usage message, and then usage(String[]) is called.
	 */
	public void usage(String[] messages) {
		/*  Create the COMMON_PARAMETER in Short version. */
		String commonParamS[] = {
		 "\t-walletDir:      Directory to store wallet" ,
		 "\t-trustedCerts:   SSL certificates to be imported" ,
		 "\t-configFile:     File name of config file" ,
		 "\t-libDir:         Directory to store library" ,
		 "\t-libPlatform:    Platform of library to download" ,
		 "\t-proxyHost:      HTTP proxy host" ,
		 "\t-proxyPort:      HTTP proxy port" ,
		 "\t-proxyID:        HTTP proxy userid, if needed" ,
		 "\t-proxyPass:      HTTP proxy password, if needed" ,
		 "\t-argFile:        File name of arguments file" ,
		 "\t-help:           Print this usage information and exit" };

		/*  Create the COMMON_PARAMETER in Long version. */
		String commonParamL[] = { 
		 "-walletDir:      The directory where the install tool" ,
		 "                 will create an Oracle Wallet containing" ,
		 "                 your cloud service authorization credentials." ,
		 "                 This parameter is required." ,"",
		 "-trustedCerts:   List of SSL certificate to be imported into" ,
		 "                 the Oracle Wallet" ,"",
		 "-configFile:     The name of the initialization parameter file" ,
		 "                 that will be created by the install tool." ,
		 "                 This parameter file will be referenced during your" ,
		 "                 RMAN jobs. If this parameter is not specified," ,
		 "                 then the initialization parameter file will" ,
		 "                 be created in a system-dependent default location." ,"",
		 "-libDir:         The directory where the install tool will" ,
		 "                 download the RMAN interface library. This" ,
		 "                 parameter is optional. If not specified, then" ,
		 "                 the RMAN interface library will not be downloaded." ,"",
		 "-libPlatform:    The platform of the RMAN interface library that" ,
		 "                 is required.  This is optional, and is normally" ,
		 "                 not needed because the install tool will determine" ,
		 "                 the correct platform automatically by examining" ,
		 "                 the system where the tool is running." ,
		 ""   ,
		 "                 This version of the install tool supports the"    ,
		 "                 following platform values:" ,
		 "                   " + Platforms.getPlatformList(supportedPlatforms) ,"",
		 "-proxyHost:      HTTP proxy server, if needed." ,"",
		 "-proxyPort:      HTTP proxy server connection port, if needed." ,"",
		 "-proxyId:        Username for HTTP proxy server, if needed." ,"",
		 "-proxyPass:      Password for HTTP proxy server, if needed." ,"",
		 "-argFile:        Read arguments from specified file. Specify filename" ,
		 "                 as \"-\" to read arguments from standard input."   ,"",
		 "-help:           Print this usage information and exit." };

		/* Print the Usage  messages   */
		for (String s : messages) {
			if (s.equals("COMMON_PARAMETER_SHORT")) {
				for (String t : commonParamS)
					System.out.println(t);
			} else if (s.equals("COMMON_PARAMETER_LONG")) {
				for (String t : commonParamL)
					System.out.println(t);
			} else {
				System.out.println(s);
			}
		}
		
	}
	
	/**
	 * Get description
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Get properties
	 * 
	 * @return the properties
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Getter for platform
	 * @return the discovered or specified platform
	 */
	public Platforms.Platform getPlatform() {
		return platform;
	}
	
	/**
	 * Getter for wallet path
	 * @return the wallet directory
	 */
	public String getWalletPath() {
		return walletPath;
	}

	/**
	 * Getter for trust certificates
	 * @return the trustManager
	 */
	public TrustCertificates getTrustManager() {
		return trustManager;
	}
	


	/**
	 * Initialize configuration from arguments
	 * 
	 * @param args
	 * @throws Exception
	 */
	public void initConfig(String[] args) throws Exception {
		
		ArgState argState = new ArgState(argPart1, argPart2);
		properties = argState.getProperties();
		
		System.out.println(description + " Install Tool, build " + getDate());
		if (args.length == 0) {
			System.out.println("No arguments supplied");
			usage();
			System.exit(1);
		}
		
		for (String arg : args) {
			if (!argState.argHandler(arg)) {
				usage();
				System.exit(1);
			}
		}
		
		//Check -help argument. If present, print usage and terminate
		if (properties.getProperty("-help") != null) {
			usage();
			System.exit(0);
		}
		
		//Set debug logging based on specified logging level 
		logger.setLevel(argState.getDebugLevel()); //Logger level
		logger.getHandlers()[0].setLevel(argState.getDebugLevel());//Handler level
		
		logger.log(Level.FINE, "os.name        = " + System.getProperty("os.name"));
		logger.log(Level.FINE, "os.arch        = " + System.getProperty("os.arch"));
		logger.log(Level.FINE, "os.version     = " + System.getProperty("os.version"));
		logger.log(Level.FINE, "file.separator = " + System.getProperty("file.separator"));
		
		//Set the location of the default java trust store if -truststorefile is not specified
		String trustStore = properties.getProperty("-truststorefile");
		if (trustStore == null) {
			trustStore = System.getProperty("javax.net.ssl.trustStore");
			if (trustStore == null) {
				trustStore = System.getProperty("java.home") + "/lib/security/cacerts";
				trustStore = trustStore.replace('/', File.separatorChar);
			}
			properties.setProperty("-truststorefile", trustStore);
		}
		System.setProperty("javax.net.ssl.trustStore", trustStore);
		
		if (properties.getProperty("-custom-check-certificate") != null) {
			trustManager = new CustomTrustManager();
		}
		if (properties.getProperty("-no-check-certificate") != null) {
			trustManager = new AllTrustManager();
		}
		
		System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
		FileDownload.setHttpProxy(
				properties.getProperty("-proxyhost"),
				properties.getProperty("-proxyport"),
				properties.getProperty("-proxyid"),
				properties.getProperty("-proxypass"));
		
		//Set platform
		if (setPlatform()) {
			logger.fine("Platform = " + platform);
		}

		/*  Add warning message for IOCP.  */
		if (!OSCommand.isAixIOCPEnabled(platform)) {
			System.out.println (
				"Warning: IOCP needs to be enabled in order to use SBT library on AIX systems.");
			System.out.println(
				"Please refer to Oracle Note 1927900.2 for more information.");
		}
		
		/*  If only download library, then exit on completion */
		if (properties.getProperty("-lib-download-only") != null) {
			checkParameter(properties, "-libdir");
			checkDir(properties, "-libdir", false);
			downloadLibrary();
			System.exit(0);
		}

		//Set the default location for the config file if it was not specified
		if (properties.getProperty("-configfile") == null) {
			String home = System.getenv("ORACLE_HOME");
			String sid  = System.getenv("ORACLE_SID");
			if (home == null || sid == null) {
				System.out.println("ConfigFile was not specified, and a default");
				System.out.println("location could not be determined because");
				System.out.println("ORACLE_HOME and ORACLE_SID are not both set.");
				usage();
				System.exit(1);
			}
			if (platform == Platforms.Platform.PLATFORM_WINDOWS64) {
				properties.setProperty("-configfile", String.format("%s\\database\\%s%s.ora", home, configPrefix, sid));
			} else {
				properties.setProperty("-configfile", String.format("%s/dbs/%s%s.ora", home, configPrefix, sid));
			}
		}
		
		checkParameters(properties, argMust);
		
		checkDir(properties, "-libdir", false);
		checkDir(properties, "-walletdir", true);
		checkDir(properties, "-configFile", true);
		
		walletPath = new File(properties.getProperty("-walletdir")).getCanonicalPath();
	}
	
	/**
	 * Check on properties 
	 * 
	 * @param props
	 * @param params
	 */
	public void checkParameters(Properties props, List<String> params) {
		for (String param : params) {
			checkParameter(props, param);
		}
	}
	
	/**
	 * Download the library that matches the deduced platform
	 * from the product software library.
	 */
	public void downloadLibrary() throws IOException {
		downloadLibrary(null, null, null, null);
	}
	
	/**
	 * Download the library from the given URL, or from the product software library host.
	 * @param localUrl URL where library files are located.
	 * @param username 
	 * @param password 
	 * @param method 
	 * @throws IOException 
	 */
	public void downloadLibrary(String localUrl, String username, String password, FileDownload.AuthMethod method) throws IOException {
		if (platform == null) {
			System.out.println("Skipping library download because platform cannot be determined.");
			System.out.println("Please use option -libplatform to specify the platform if to download the library.");
			return;
		}
		
		if (properties.getProperty("-libdir") == null) {
			System.out.println("Skipping library download because option -libDir is not specified.");
			return;
		}

		/* Download the library into a temp file and unpack it into the library directory */
		String zipFileBase = libType + "_" + platform.name;
		String zipFileSuffix = ".zip";
		File zipFile = File.createTempFile(zipFileBase, zipFileSuffix);
		
		String libDownloadUrl =
			(localUrl == null ? String.format("%s/oracle-%s-downloads", libDownloadHost, libType) : localUrl) +
			(properties.getProperty("-beta") == null ? "/" : "-beta/") +
			zipFileBase + zipFileSuffix;
		String canonicalPath  = zipFile.getCanonicalPath();
		System.out.println(String.format("Downloading " + description + " Software Library from file %s.", zipFileBase + zipFileSuffix));
		logger.log(Level.FINE, String.format("Temp zip file = %s", canonicalPath));
		
		try {
			FileDownload.download(libDownloadUrl, canonicalPath, trustManager, username, password, method);
			System.out.println("Download complete.");
			FileDownload.unzip(zipFile, properties.getProperty("-libdir"));
		} catch (SSLHandshakeException e) {
			// Display error message and throw exception out
			System.out.println("  Error: Library download failed. Cannot establish SSL connection to Oracle Public Cloud .\n" +
							   "    If you'd like to turn off certificate verification, please use option -no-check-certificate.\n" +
							   "    Otherwise, please import the required certificate for Oracle Public Cloud to the local JAVA truststore "
							   + properties.getProperty("-truststorefile") + " .");
			
			throw new IOException();
		} catch (IOException e) {
			// Display error message and throw exception out
			System.out.println("  Error: Library download failed. Please check your network connection to Oracle Public Cloud.");
			throw e;
		} finally {
			boolean delrc = zipFile.delete();
			logger.log(Level.FINE, String.format("Delete RC = %s", delrc));
		}
	}
	/**
	 * Formatter
	 */
	private static class configFormatter extends Formatter {	
		@Override
		public String format(LogRecord record) {
			return "Debug: " + record.getMessage();
		}
	}	

	/**
	 * Handler
	 */
	private static class configHandler extends Handler {
		@Override
		public void close() {
		}
		@Override
		public void flush() {
		}
		@Override
		public void publish(LogRecord record) {
			System.out.println(getFormatter().format(record));
			System.out.flush();
		}
	}	

	/**
	 * Check for existence of a parameter; if it is missing, print usage and exit
	 * @param props the Properties object to be checked
	 * @param name the parameter name
	 */
	private void checkParameter(Properties props, String name) {
		if (props.getProperty(name.toLowerCase()) == null) {
			System.out.println(name + " parameter must be specified.");
			usage();
			System.exit(1);
		}
	}

	/**
	 * Add to argMust
	 */	
	private void addDefaultArgMust() {
		argMust.add("-walletDir");
	}
	
	/**
	 * Add to agrPart2
	 */
	private void addDefaultArgPart2() {
		argPart2.add("-debug");
		argPart2.add("-proxyId");
		argPart2.add("-proxyPass");
		argPart2.add("-proxyHost");
		argPart2.add("-proxyPort");
		argPart2.add("-configFile");
		argPart2.add("-libplatform");
		argPart2.add("-libdir");
		argPart2.add("-walletdir");
		argPart2.add("-argfile");
		argPart2.add("-trustedCerts");
		argPart2.add("-trustStoreFile");
		argPart2.add("-trustStorePass");
	}
	
	/**
	 * Add to argPart1
	 */
	private void addDefaultArgPart1() {
		argPart1.add("-beta");
		argPart1.add("-help");
		argPart1.add("-custom-check-certificate");
		argPart1.add("-lib-download-only");
		argPart1.add("-no-check-certificate");
		argPart1.add("-no-check-internet");
		argPart1.add("-no-import-certificate");
		argPart1.add("-trust-server-certificate");
	}

	/**
	 * Set platform from properties
	 * @throws IOException 
	 */
	private boolean setPlatform() throws IOException {
		String name = null;
		String arch = null;
		String platformProp = properties.getProperty("-libplatform");
		
		if (platformProp == null) {
			//Determine the desired platform by examining the OS properties
			OSCommand osCommand = new OSCommand();
			name = osCommand.getOSName();
			arch = osCommand.getOSArch();
			platform = Platforms.getPlatform();
		} else {
			//Use the specified platform
			platform = Platforms.getPlatform(platformProp);
		}
		
		if (platform != null) {
			boolean supported = false;
			for (Platforms.Platform candidate : supportedPlatforms) {
				if (candidate == this.platform) {
					supported = true;
					break;
				}
			}
			if (!supported) {
				System.out.println("  Error: Platform " + platform.name + " is currently not supported.");
				System.exit(1);
			}
			return true;
		}
		
		if (platformProp == null) {
			System.out.println(String.format("  Warning: Could not determine current platform:\n" +
											 "           os.name = %s, os.arch = %s", name, arch));
			return false;
		}
		
		System.out.println("Error: Invalid platform name: " + platformProp);
		System.exit(1);
		return true;
	}

	/**
	 * Check for existence of a directory; if it is missing, print a message and exit
	 * @param props the Properties object to be checked
	 * @param name the directory name
   	 * @param parent flag to indicate that name is a file, and that the parent directory should be checked
	 */
	private void checkDir(Properties props, String name, boolean parent) {
		String dir = props.getProperty(name.toLowerCase());
		while (dir != null) {
			File folderExisting = new File(dir);
			if (parent) {
				//work with the parent directory of a file
				dir = folderExisting.getParent();
				parent = false;
			} else {
				if (!folderExisting.exists()) {
					System.out.println("Specified directory " + dir + " does not exists."); 
					System.out.println("Create the directory " + dir + " and re-try the command.");
					System.exit(1);
				}
				break;
			}
		}
	}
	
	/**
	 * Get build label from the package manifest
	 * @return the build label
	 */
        private String getDate() {
                String date = ConfigSetup.class.getPackage().getSpecificationVersion();
                String label = ConfigSetup.class.getPackage().getImplementationVersion();
                if (label == null) return date;
                int series_start = label.indexOf("_", 0) + 1;
                int series_end = label.indexOf("_", series_start);
                String series = label.substring(series_start, series_end);
                
                if (series.equals("MAIN")) {
                        int start = label.lastIndexOf("_") + 1;
                        int end = start + 6;
                        date = "20";
                        while (true) 
                        {
                                date +=label.substring(start, start + 2);
                                if ((start += 2) >= end) {
                                        break;
                                } else {
                                        date += "-";
                                }
                        }
                }
                date = series +"_" + date;
                return date;
       }
	
}
