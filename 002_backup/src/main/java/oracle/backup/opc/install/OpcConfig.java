package oracle.backup.opc.install;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.backup.util.ConfigSetup;
import oracle.backup.util.CreateWallet;
import oracle.backup.util.FileDownload;
import oracle.backup.util.Platforms;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

public class OpcConfig extends ConfigSetup {

    private static final Logger lg = Logger.getLogger(Thread.currentThread().getStackTrace()[0].getClassName());

    // Class variables initialized using the arguments specified by the user
    private static final String opcHostFormat = "https://%s.storage.oraclecloud.com/v1/%s-%s";
    /**
     * These fields are filled by setOpcHost, which must run before any request because
     * initOpcConnection reads opcUser and opcPasswd.
     */
    private String opcHost = null;
    private String opcUser = null;
    private String opcPasswd = null;
    private boolean isExplicitHost = false;

    // Supported platforms for OPC
    private static final Platforms.Platform[] supportedPlatforms = {
        Platforms.Platform.PLATFORM_LINUX64,
        Platforms.Platform.PLATFORM_WINDOWS64,
        Platforms.Platform.PLATFORM_SOLARIS_SPARC64,
        Platforms.Platform.PLATFORM_SOLARIS_X64,
        Platforms.Platform.PLATFORM_ZLINUX64,
        Platforms.Platform.PLATFORM_HPUXIA64,
        Platforms.Platform.PLATFORM_AIXPPC64};
    // The prefix used for the entries in the OPC wallet
    private String owner8 = null;
    // The suffixes of the credential aliases in the wallet
    private static final String opcCredSuffix = "_opc";
    /**
     * Both suffixes are used by createWallet and createConfigFile, so a change here changes both
     * the stored aliases and the aliases the config refers to.
     */
    private static final String httpCredSuffix = "_http_proxy";

    /**
     * Contructor
     *
     * <pre>
     * Invoke the base class constructor
     * Identify the arguments that are mandatory including arguments
     * that could accept the values in different columns
     * </pre>
     */
public OpcConfig() {
        // The "opc" name and the platform list are passed to the base class, and only the listed
        // 64-bit platforms are supported.
        super("Oracle Database Cloud Backup Module", "opc", supportedPlatforms);
        // Initialize all the arguments that can accept different column values
        setArgPart2(new ArrayList<>(Arrays.asList("-servicename", "-identitydomain", "-opcid", "-opcpass", "-owner8", "-host", "-container", "-containerclass")));
        // Tell the base class object about all the mandatory arguments
        // Only OPC user ID and password are considered as mandatory from the user
        // Other parameters could be derived
        setMandatoryArg(new ArrayList<>(Arrays.asList("-opcid", "-opcpass")));
        setLibType("opc");
    }

    /**
     * main
     *
     * <pre>
     * - Initialize OpcConfig object
     * - Process the arguments
     * - Construct the OPC wallet and configuration file content using the arguments specified
     * - Validate the OPC account credentials
     * - Create the container if it is specified and does not exist yet
     * - Write the wallet and the config file
     * - Download the OPC library
     * </pre>
     */
    public static void main(String[] args) throws Exception {
        // The library download comes last, so it only happens after the credentials are verified
        // and the wallet and config file are written. Each earlier failure either exits or throws
        // out of main.
        OpcConfig opc = new OpcConfig();
        // Initialize opc class, process the parameters, validate the parameters and capture values
        opc.initConfig(args);
        // Construct the OPC wallet and configuration file content using the arguments specified
        opc.doOpcConfig(opc.getProperties());
        // Download the OPC library
        opc.downloadLibrary();
    }

    /**
     * do OPC configuration
     *
     * <pre>
     * - Initialize class variables using the Properties object created after processing the user arguments
     * - Test OPC Cloud connectivity using the REST URL
     * - Get container details using the REST URL
     * - Initialize owner8 with the passed value or default
     * - Create the wallet with different credentials, one for OPC account and other for HTTP (optional)
     * - Create configuration file using supplied parameters
     * </pre>
     */
    private void doOpcConfig(Properties p) throws IOException, OracleSecretStoreException, Exception {
        // Initialize OPC variables
        setOpcHost(p);
        // Test OPC connection validity by checking the REST URL
        testConnection(p);
        // Set the container values
        setContainer(p);
        // Set the prefix
        setOwner8(p);
        // Create the wallet with the correct entries
        createWallet(p);
        // Create the configuration file content
        createConfigFile(p);
    }

    /**
     * set OPC host
     *
     * <pre>
     * - The OPC username and password are required paramters as well.
     * - The REST hostname can be specified through either -host, or
     *   explicitly specifying -servicename, and -identitydomain.
     * - Get the username and password.
     * - Explicitly specify host name or compose from servicename
     *   and identitydomain. If these are not specified, print
     *   an error indicating that hostname is a mandatory
     *   parameter and exit.
     * - In case of composed hostnames, add the hostname value
     *   computed to the opc properties object for future use.
     * </pre>
     *
     * @param p the opc properties object created from usre specified
     *        parameters and defaults.
     */
    private void setOpcHost(Properties p) {
        // Get the OPC username and password
        opcUser = p.getProperty("-opcid");
        opcPasswd = p.getProperty("-opcpass");
        // Check whether hostname is explicitly specified
        opcHost = p.getProperty("-host");
        // An explicit -host takes precedence, so -servicename and -identitydomain are ignored
        // whenever -host is given.
        if (opcHost == null) {
            // If it is not there, then get the values and compute
            // the hostname. Add that value to properties object
            String identityDomain = p.getProperty("-identitydomain");
            String serviceName = p.getProperty("-servicename");
            // Both parts are needed to compose the host; without them the tool exits with status 1
            // before any request is made.
            if (identityDomain == null || serviceName == null) {
                System.out.println("  Error: missing OPC host name. "
                        + "Please specify it using the -host option.");
                System.exit(1);
            }
            opcHost = String.format(opcHostFormat,
                    identityDomain, serviceName, identityDomain);
            // Stored back so that later steps receiving p, such as wallet creation, see the same
            // host as the opcHost field.
            p.setProperty("-host", opcHost);
        } else {
            // Mark this flag to print the appropriate error messages.
            isExplicitHost = true;
        }
    }

    /**
     * test connection
     *
     * <pre>
     * Request the account listing from the OPC host with the given credentials.
     * A 404 response mentioning "authorization" is accepted.
     * Any other error response is reported as an authentication failure.
     * A successful response must describe the account, otherwise the host
     * name contains a container or object path.
     * </pre>
     */
    private void testConnection(Properties p) {
        // Test the OPC connection by just doing an authentication
        String host = opcHost + "/?format=xml&limit=1";
        // limit=1 keeps the account listing small, and format=xml gives a body that can be checked
        // for the account element below.
        FileDownload fd = initOpcConnection(host, FileDownload.ReqMethod.GET);
        try {
            fd.getHttpResponse();
        // Only codes of 400 and above count as errors, so any lower code goes on to the account
        // check.
        if (fd.getHttpResponseCode() >= 400) {
                lg.fine(String.format("testConnection: %s", fd.getHttpResponseErrorBody()));
                // A 404 response with the word "authorization" in the error body is accepted
                if (fd.getHttpResponseCode() == 404 &&
                        fd.getHttpResponseErrorBody().contains("authorization")) {
                    // Returning here skips the "credentials are valid" message.
                    return;
                }
                // Thrown so that the catch below prints the option hints before the failure is
                // passed on.
                throw new IOException(String.format("testConnection: %d %s.",
                        fd.getHttpResponseCode(), fd.getHttpResponseMessage()));
            }
            String content = fd.getHttpResponseBody();
            lg.fine(String.format("OPC Account Verification: %s", content));
            // A listing of a container, rather than the account, lacks the account element. That
            // happens when -host already includes a container or object path.
            if (!content.matches(".*<account name=.*>.*")) {
                System.out.println("  Error: The specified OPC host name should not include "
                        + "container or object in the URL path.");
                System.exit(1);
            }
        } catch (IOException ex) {
            System.out.println("  Error: Could not authenticate to " + getDescription());
            if (isExplicitHost == true) {
                System.out.println("    Please verify the values of -host, -opcId, and -opcPass options.");
            } else {
                System.out.println("    Please verify the values of -servicename, -identityDomain, "
                        + "-opcId, and -opcPass options.\n"
                        + "  It is recommended to use the -host option to specify the OPC hostname.");
            }
            // Wrapped as unchecked because this method declares no exceptions. Nothing in main
            // catches it, so the run stops before the wallet or config file is written.
            throw new RuntimeException(ex);
        }
        System.out.println(getDescription() + " credentials are valid.");
    }

    /**
     * Init OPC connection
     *
     * <pre>
     * - Initialize the connection to OPC REST end point using the FileDownload class.
     * - Specify the authentication credentials.
     * </pre>
     *
     * @param host        The host name to which connection needs to be established
     * @param method      The HTTP method to be used
     */
    private FileDownload initOpcConnection(String host, FileDownload.ReqMethod method) {
        FileDownload fd = new FileDownload(host, method, getTrustManager());
        fd.addHttpAuthHeader(opcUser, opcPasswd);
        return fd;
    }

    /**
     * Set container name
     *
     * <pre>
     * If the container name is not specified in the configuration file, return.
     * If the container name is specified, then check whether it already exists
     * If it already exists, consider it as valid.
     * If it does not exist, then attempt to create it.
     * </pre>
     */
    private void setContainer(Properties p) {
        // Get arguments needed for creating the opc connection to REST server
        String username = p.getProperty("-opcid");
        String password = p.getProperty("-opcpass");
        String container = p.getProperty("-container");
        String containerClass = p.getProperty("-containerclass");
        // check if the storage class of the container is valid
        if (containerClass != null &&
                ! (containerClass.equalsIgnoreCase("Standard") || containerClass.equalsIgnoreCase("Archive"))) {
            System.out.println(String.format("  Error: Invalid container storage class \"%s\". "
                    + "  Please check the value of -containerClass option.", containerClass));
            System.exit(1);
        }
        // container name is optional
        if (container == null) {
            // Without a container, the class (if any) stays as the user supplied it in p and no
            // request is made.
            return;
        }
        // container name cannot contain /
        if (container.contains("/")) {
            System.out.println(String.format("  Error: Container name \"%s\" cannot contain \"/\".\n",
                    container));
            System.exit(1);
        }
        // null means the container does not exist; "NotImplemented" means it exists but its class
        // is unknown.
        String storageClass = getContainerClass(container);
        // container does not exist
        if (storageClass == null) {
            // if container class was specified, use it
            // otherwise, set the default value
            containerClass = (containerClass == null? "Standard" : containerClass);
            // If creation gets a 501, only a warning is printed, and the steps below still record
            // the class and report the container.
            createContainer(username, password, container, containerClass);
        // container exists; skipped when the REST API does not report its class
        } else if (!storageClass.equalsIgnoreCase("NotImplemented")) {
            // container exists and its class does not match the explicitly specified class
            if (containerClass != null && !containerClass.equalsIgnoreCase(storageClass)) {
                System.out.println(String.format("  Error: Container class mismatch.\n  The class of the specified container %s is %s, "
                        + "whereas the container class specified by the parameter -containerClass is %s.",
                        container, storageClass, containerClass));
                System.exit(1);
            }
            // if container class were not specified, then set it to the container specific value
            containerClass = storageClass;
        }
        // record the container class in the properties
        if (containerClass != null) {
            p.setProperty("-containerclass", containerClass);
        }
        System.out.println(String.format("Backups would be sent to container %s.", container));
    }

    /**
     * Get container class
     *
     * <ol>
     * <li>Query the container specific REST URL
     * <li>If the container exists, return its storage class, or "NotImplemented"
     *     if the REST API does not report one
     * <li>If the container does not exist return null, on other errors throw
     * </ol>
     *
     * @param container  The OPC container name.
     * @return           The verified storage class.
     */
    private String getContainerClass(String container) {
        // HEAD returns only the status and headers, which is enough to test existence and read
        // X-Storage-Class.
        String host = String.format("%s/%s?format=xml", opcHost, container);
        FileDownload fd = initOpcConnection(host, FileDownload.ReqMethod.HEAD);
        try {
            fd.getHttpResponse();
            if (fd.getHttpResponseCode() < 400) {
                lg.fine(String.format("Container %s already exists.", container));
                // some REST APIs do not return X-Storage-Class
                String storage = fd.getHeaderField("X-Storage-Class");
                // A placeholder is returned so that an existing container without a class header
                // is not mistaken for a missing one (null).
                return storage != null? storage : "NotImplemented";
            }
            // The container does not exist
            if (fd.getHttpResponseCode() != 404 ) {
                lg.fine(String.format("getContainerClass: %s", fd.getHttpResponseErrorBody()));
                throw new IOException(String.format("getContainerClass: %d %s.",
                        fd.getHttpResponseCode(), fd.getHttpResponseMessage()));
            }
            return null;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Create container
     *
     * <pre>
     * - Create an OPC connection to the container specific REST URL.
     * - Use that URL to create the container.
     * - Check for the different error conditions and print proper message in those cases.
     * - If it is successful, log information to that effect
     * </pre>
     *
     * @param username        The OPC username.
     * @param password        The OPC password.
     * @param container       The OPC container name to be created.
     * @param containerClass  The OPC container storage class.
     */
    private void createContainer (String username, String password, String container, String containerClass) {
        // Create the connection to OPC using the PUT method but without any data
        String host = String.format("%s/%s/?format=xml", opcHost, container);
        FileDownload fd = initOpcConnection(host, FileDownload.ReqMethod.PUT);
        try {
            // The header must be set before data is written and the response read, because an
            // HttpURLConnection rejects request properties once connected.
            fd.getHttpConnection().setRequestProperty("X-Storage-Class", containerClass);
            // Container creation is a PUT with an empty body. The class travels only in the
            // header.
            fd.putHttpRequestData(new byte[0]);
            fd.getHttpResponse();
            if (fd.getHttpResponseCode() < 400) {
                lg.fine(String.format("Container %s created.", container));
            } else if (fd.getHttpResponseCode() == 501) {
                // Some REST APIs do not support this feature
                System.out.println(String.format("  Warning: REST API does not support container creation.\n"
                        + "    Please create container %s before sending backups.", container));
            } else {
                lg.fine(String.format("createContainer: %s", fd.getHttpResponseErrorBody()));
                throw new IOException(String.format("createContainer: %d %s.",
                        fd.getHttpResponseCode(), fd.getHttpResponseMessage()));
            }
        } catch(IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * set wallet entry prefix
     *
     * <pre>
     * If OWNER 8 is not explicitly specified, then it will be set to "alias"
     * Make sure OWNER 8 is lower case and contains only letters, digits and '-'
     * </pre>
     */
    private void setOwner8(Properties p) {
        owner8 = p.getProperty("-owner8");
        if (owner8 == null) {
           // With the default prefix, the wallet aliases are "alias_opc" and "alias_http_proxy".
           owner8 = "alias";
        }
        // Each disallowed character becomes one '-'. For example, "My_Alias.1" becomes
        // "my-alias-1".
        owner8 = owner8.toLowerCase().replaceAll("[^a-z0-9\\-]", "-");
    }

    /**
     * Create wallet
     *
     * <pre>
     * Create OPC wallet using the parameters and the defaults
     * The wallet alias created would be owner8 + "_opc",
     * and owner8 + "_http_proxy" if proxy credentials are specified
     * </pre>
     *
     * @param p the opc properties object created from user specified
     *        parameters and defaults.
     */
    private void createWallet(Properties p) throws IOException, OracleSecretStoreException,
                                              KeyStoreException, NoSuchAlgorithmException, CertificateException, Exception {
        CreateWallet cw = new CreateWallet();
        OracleWallet w = cw.createWallet(p, getTrustManager());
        // This alias must match CREDENTIAL_ALIAS written by createConfigFile, and both are built
        // from owner8 and opcCredSuffix.
        cw.createCert(w, owner8 + opcCredSuffix, p.getProperty("-opcid"), p.getProperty("-opcpass"));
        // Add optional entry for proxy credentials if the same is specified
        if (p.getProperty("-proxyid") != null) {
            // The proxy entry exists only when -proxyid is given. Its name must match
            // PROXY_AUTH_ALIAS in the config file.
            cw.createCert(w, owner8 + httpCredSuffix, p.getProperty("-proxyid"), p.getProperty("-proxypass"));
        }
        System.out.println(String.format(getDescription() + " wallet created in directory %s.", getWalletPath()));
    }

    /**
     * Create configuration file
     *
     * <pre>
     * Create the configuration file using the parameters specified by the user and defaults
     * The configuration is created as per the system line separator
     * OPC_HOST, OPC_WALLET options are always created
     * If proxy is specified it adds a line with proxy host and proxy port (default 80)
     * If a container is specified it adds OPC_CONTAINER, otherwise
     * OPC_CONTAINER_CLASS if a container class is specified
     * </pre>
     */
    private void createConfigFile(Properties p) throws IOException {
        // -configfile must be present in p; a null path makes the File constructor throw
        // NullPointerException.
        File cf = new File(p.getProperty("-configfile"));
        // FileWriter truncates an existing file, so any earlier configuration at this path is
        // replaced.
        FileWriter fw = new FileWriter(cf);
        String tmp = String.format("OPC_HOST=%s", opcHost);
        tmp += System.getProperty("line.separator");
        if (p.getProperty("-proxyhost") != null) {
            // Without -proxyport the port defaults to 80. For example, proxy host "px" gives
            // OPC_PROXY=px:80.
            tmp += String.format("OPC_PROXY=%s:%s",
                    p.getProperty("-proxyhost"), p.getProperty("-proxyport", "80"));
            tmp += System.getProperty("line.separator");
        }
        // For example, with owner8 "alias", wallet path /w and a proxy id, this writes
        // OPC_WALLET='LOCATION=file:/w CREDENTIAL_ALIAS=alias_opc
        // PROXY_AUTH_ALIAS=alias_http_proxy'.
        tmp += String.format("OPC_WALLET='LOCATION=file:%s CREDENTIAL_ALIAS=%s%s'",
                getWalletPath(), owner8 + opcCredSuffix,
                (p.getProperty("-proxyid") == null? "" : " PROXY_AUTH_ALIAS=" + owner8 + httpCredSuffix));
        tmp += System.getProperty("line.separator");
        // if container is specified, add a line to the configuration file
        if (p.getProperty("-container") != null) {
            tmp += String.format("OPC_CONTAINER=%s", p.getProperty("-container"));
            tmp += System.getProperty("line.separator");
        } else
        // only if container is not specified, then the container class is used
        if (p.getProperty("-containerclass") != null)
        {
            tmp += String.format("OPC_CONTAINER_CLASS=%s", p.getProperty("-containerclass"));
            tmp += System.getProperty("line.separator");
        }
        // The whole content is built first and written in one call, with the line separator added
        // after every entry.
        fw.write(tmp);
        fw.close();
        System.out.println(String.format(getDescription() + " initialization file %s created.", cf.getCanonicalPath()));
    }

    /**
     * usage messages
     *
     * <pre>
     * Contains all the messages to be printed when help is invoked.
     * The COMMON_PARAMETER meta text is replaced by the base class.
     * The description printed is the one passed to the base class,
     * such as Oracle Database Cloud Backup Module.
     * Invoke the base class usage method and pass the messages
     * </pre>
     */
    @Override
    public void usage() {
        // The COMMON_PARAMETER_SHORT and COMMON_PARAMETER_LONG entries are placeholders expanded
        // by the base class usage method, so they must stay as separate elements.
        String[] usage_messages =
        {
            "Usage: java -jar opc_install.jar",
            "\t-host:           OPC hostname",
            "\t-opcId:          OPC Username",
            "\t-opcPass:        OPC Password",
            "\t-container:      OPC container to store backups",
            "\t-containerClass: OPC container storage class",
            "COMMON_PARAMETER_SHORT",
            "",
            getDescription() + " Install Tool." ,
            "",
            "This utility installs the credentials and software",
            "that are required to use the OPC Backup Service",
            "library.",
            "",
            "The following parameters can be specified:",
            "",
            "-host:           Host name for the Oracle Public Cloud account.",
            "                 It is recommended to use this parameter to specify.",
            "                 the host to which backups to be sent. Usage of",
            "                 -serviceName and -identityDomain is deprecated.",
            "",
            "-opcId:          The userid for the Oracle Public Cloud account.",
            "                 This parameter is required.",
            "",
            "-opcPass:        The password for the Oracle Public Cloud account.",
            "                 This parameter is required.",
            "",
            "Note that your Oracle Public Cloud userid and password",
            "are never transmitted outside of the computer where",
            "the install utility is running.",
            "",
            "-container:      The container where the backup will go. This ",
            "                 parameter is optional. If the specified container",
            "                 does not exist, the installer will create it.",
            "                 If the parameter is not specified, RMAN interface",
            "                 library will automatically create a container",
            "                 and use that for backups.",
            "",
            "-containerClass: Storage class of the OPC container. This",
            "                 parameter is optional. The only valid values are",
            "                 \"Standard\" and \"Archive\". If not specified,",
            "                 the default value is either \"Standard\" or",
            "                 the storage class of the specified container",
            "                 if it exists.",
            "",
            "COMMON_PARAMETER_LONG"
        };
        usage(usage_messages);
    }

}
