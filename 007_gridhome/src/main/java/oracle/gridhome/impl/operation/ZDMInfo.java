/*
 * Reads a key=value response file, checks its entries against the migration method and platform
 * type, and turns them into typed state that callers read through getters. All work happens in the
 * constructor. It first reads the source database name and target home from the operation's
 * command-line arguments, then parses the file into m_rspParams, then derives and checks the typed
 * fields, passing authentication plugin settings back to the operation through setArgument. Keys
 * starting with ZDM_ then go through optional reflective validators, are collected in lower case
 * and are written to an owner-only file under /tmp. Any failed check aborts construction with an
 * OperationException.
 */
package oracle.gridhome.impl.operation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.gridhome.client.GridHomeOption;
import oracle.cluster.resources.PrCgMsgID;
import oracle.gridhome.resources.PrGzMsgID;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;

/**
 * Class to process response file provided by user.
 */
public class ZDMInfo
{
  /**
   * Bundle for the PrGz facility, which supplies the validation errors raised by
   * processTemplateProp.
   */
  private MessageBundle m_msgBndlPrGz;
  /**
   * Bundle opened by the name PrGo; it supplies the progress message and the blank-path,
   * missing-file and directory errors in processRspFile.
   */
  private MessageBundle m_msgBndl;
  
  /**
   * Holds the ZDM_ prefixed response entries under lower-cased keys, filled by the constructor
   * after each entry's validator passes; it is the source of the props file and of both dump
   * methods.
   */
  private Map<String, String> m_zdmProperties = null;
  private String              m_rspFilePath   = null;
  /**
   * Operation whose command-line arguments are read through getArgValue and extended through
   * setArgument; it also receives the start-of-processing message.
   */
  private ZDMOperationImpl    m_zmdOpImpl     = null;  
  /**
   * Raw entries from the response file: the key is the text before the first '=' and the value is
   * the text up to the next '='. Each processRspFile call replaces it with a fresh map.
   */
  protected HashMap<String, String> m_rspParams = new HashMap<>();   // Values from Response file
  /**
   * Path of the generated props file; null until generateZDMConfigFile runs, which the constructor
   * does last on success.
   */
  private String        m_zdmPropFileLoc = null;

  /**
   * Defaults that apply when MIGRATION_METHOD or PLATFORM_TYPE is absent from the response file.
   */
  private ZDMOperationImpl.MigrationType   m_migrationMethod = ZDMOperationImpl.MigrationType.DG_OSS;
  private ZDMOperationImpl.PlatformType    m_platformType    = ZDMOperationImpl.PlatformType.VMDB;
  private String          m_srcDbName       = null;      // Name of source db to be migrated  
  private boolean         m_shutdownSrc     = false;     // should bounce src db
  private boolean         m_skipFallback     = false;     // should skip fallback
  private String          m_srcTimeZone = null;

  private String          m_tgtCRSHome = null;               /* Target Grid infrastructure home */
  private String          m_tgtDbHome = null;                /* Target Oracle database home     */
  private String          m_tgtDbOwner = null;
  private String          m_tgtDbType = null;
  private String          m_tgtDbUniqName       = null;      // Target db unique name
  private String          m_tgtScanName = null;
  private String          m_tgtScanPort = null;
  private String          m_tgtTunnelPort = null;
  private String          m_backupPath = null; 

  private boolean                      m_doManifest       = false;
  private boolean                      m_skipSrcSvcRetention   = false;
  /**
   * Set only for the EXACC and NON_CLOUD platforms.
   */
  private boolean                      m_isSrcTgtDbNameSame    = false;
  /**
   * Set when the migration method resolves to DG_ZDLRA; the three ZDLRA entries then become
   * mandatory.
   */
  private boolean                      m_isZDLRA     = false;
  private String m_tgtDataVal;
  private String m_tgtRecoVal;
  /**
   * Each storage switch starts in its disk-group form and moves to the ACFS form when the matching
   * TGT_*DG entry is absent. Callers read the switch and its value as a pair, for example -tredodg
   * with +REDO.
   */
  private String m_tgtRedoArg = "-tredodg";
  
  private String                       m_tgtZdlraWalletLoc = null;
  private String                       m_zCredAlias = null;

  private String                       m_noncdbtopdb_cdbname = null;
  private boolean m_noncdbtopdb_conversion_enabled = false;

  private String                       m_proxyHost  = null;
  private String                       m_proxyPort  = null;
  private String                       m_proxyID    = null;
  private String                       m_srcOSSProxyHost  = null;
  private String                       m_srcOSSProxyPort  = null;
  private String                       m_tgtOSSProxyHost  = null;
  private String                       m_tgtOSSProxyPort  = null;
  private String               m_tgtRedoVal;
  private String               m_conf;
  private String               m_container;
  private String               m_iDomain;
  private String               m_opcHost;
  private String               m_sBaseURL;
  private String       m_walletDir;
  private String               m_libDir;  
  private String               m_srcZdlraWalletLoc;
  private String               m_tgtRecoArg = "-trecodg";
  private String               m_tgtDataArg = "-tdatadg";
  
  private String                       m_dupMethod = null;
  private String                       m_dupHost = null;
  private String                       m_dupSource = null;
  
  /**
   * Prefix, matched case-sensitively, that selects response entries for reflective validation and
   * for the props file.
   */
  private static final String  RSP_ZDM_PROP           = "ZDM_";
  private static final String  PERL_ZDM_PROP          = "zdm_";  
  public static final String   ZDM_PROP_FILE_NAME     = "zdmprops";
  private static final String  HASH                   = "#";
  private static final String  EQUAL                  = "=";  
  private static final String     RSP_MIGRATION_METHOD = "MIGRATION_METHOD";
  private static final String     RSP_PLATFORM_TYPE       = "PLATFORM_TYPE";
  
  private static final String     RSP_SRC_HTTP_PROXY_URL  = "SRC_HTTP_PROXY_URL";
  private static final String     RSP_SRC_HTTP_PROXY_PORT = "SRC_HTTP_PROXY_PORT";
  private static final String     RSP_SRC_CONFIG_LOCATION = "SRC_CONFIG_LOCATION";
  private static final String     RSP_TGT_HTTP_PROXY_URL  = "TGT_HTTP_PROXY_URL";
  private static final String     RSP_TGT_HTTP_PROXY_PORT = "TGT_HTTP_PROXY_PORT";
  private static final String     RSP_TGT_CONFIG_LOCATION = "TGT_CONFIG_LOCATION";
  private static final String     RSP_SRC_NAT_ADDR_FILE   = "SRC_NAT_ADDR_FILE";
  private static final String     RSP_TGT_NAT_ADDR_FILE   = "TGT_NAT_ADDR_FILE";
  private static final String     RSP_SRC_BASTION_HOST_IP = "SRC_BASTION_HOST_IP";  
  private static final String     RSP_SRC_BASTION_PORT = "SRC_BASTION_PORT";  
  private static final String     RSP_SRC_BASTION_USER = "SRC_BASTION_USER";
  private static final String     RSP_SRC_BASTION_IDENTITY = "SRC_BASTION_IDENTITY_FILE";
  private static final String     RSP_SRC_HOST_IP = "SRC_HOST_IP";

  private static final String     RSP_TGT_BASTION_HOST_IP = "TGT_BASTION_HOST_IP";  
  private static final String     RSP_TGT_BASTION_PORT = "TGT_BASTION_PORT";  
  private static final String     RSP_TGT_BASTION_USER = "TGT_BASTION_USER";
  private static final String     RSP_TGT_BASTION_IDENTITY = "TGT_BASTION_IDENTITY_FILE";
  private static final String     RSP_TGT_HOST_IP = "TGT_HOST_IP";

  private static final String     RSP_TGT_GI_HOME         = "TGT_GI_HOME";
  private static final String     RSP_SRC_TIMEZONE        = "SRC_TIMEZONE";  
  private static final String     RSP_TGT_TIMEZONE        = "TGT_TIMEZONE";
  private static final String     RSP_TGT_DB_UNIQUE_NAME  = "TGT_DB_UNIQUE_NAME";
  private static final String     RSP_TGT_DB_HOME           = "TGT_DB_HOME";
  private static final String     RSP_TGT_CRS_HOME          = "TGT_CRS_HOME";
  private static final String     RSP_TGT_DB_USER           = "TGT_DB_USER";  
  private static final String     RSP_TGT_DB_TYPE           = "TGT_DB_TYPE";  
  private static final String     RSP_TGT_DB_MULTITENANT_TYPE = "TGT_DB_MULTITENANT_TYPE ";
  private static final String     RSP_TGT_DB_SCAN_NAME        = "TGT_DB_SCAN_NAME";
  private static final String     RSP_TGT_DB_SCAN_PORT        = "TGT_DB_SCAN_PORT";

  private static final String     RSP_NONCDBTOPDB_CONVERSION = "NONCDBTOPDB_CONVERSION";
  private static final String     RSP_NONCDBTOPDB_CDBNAME  = "NONCDBTOPDB_TGT_CDB_NAME";


  private static final String     RSP_TGT_DATADG          = "TGT_DATADG";
  private static final String     RSP_TGT_REDODG          = "TGT_REDODG";
  private static final String     RSP_TGT_RECODG          = "TGT_RECODG";
  private static final String     RSP_TGT_DATAACFS        = "TGT_DATAACFS";
  private static final String     RSP_TGT_REDOACFS        = "TGT_REDOACFS";
  private static final String     RSP_TGT_RECOACFS        = "TGT_RECOACFS";
  private static final String     RSP_TGT_SSH_TUNNEL_PORT = "TGT_SSH_TUNNEL_PORT";
  
  
  private static final String     RSP_SKIP_FALLBACK           = "SKIP_FALLBACK";
  private static final String     RSP_SHUTDOWN_SRC           = "SHUTDOWN_SRC";
  private static final String     RSP_SKIP_SRC_SERVICE_RETENTION  = "SKIP_SRC_SERVICE_RETENTION";
  
  private static final String     RSP_HOST                 = "HOST";
  private static final String     RSP_ZDLRA_VPC_USER           = "ZDLRA_VPC_USER";
  private static final String     RSP_SRC_ZDLRA_WALLET_LOC          = "SRC_ZDLRA_WALLET_LOC";
  private static final String     RSP_TGT_ZDLRA_WALLET_LOC          = "TGT_ZDLRA_WALLET_LOC";  
  private static final String     RSP_ZDLRA_CRED_ALIAS               = "ZDLRA_CRED_ALIAS";  

  private static final String     RSP_STORAGE_BASE_URL        = "STORAGE_BASE_URL"; 
  private static final String     RSP_BACKUP_PATH             = "BACKUP_PATH";
  private static final String     RSP_STORAGE_IDENTITY_DOMAIN = "STORAGE_IDENTITY_DOMAIN";
  private static final String     RSP_OPC_CONTAINER           = "OPC_CONTAINER";
  private static final String     RSP_OPC_CONF                = "OPC_CONF";
  private static final String     RSP_WALLET_DIR              = "WALLET_DIR"; 
  private static final String     RSP_LIB_DIR                 = "LIB_DIR";
  private static final String     RSP_PROXY_HOST              = "PROXY_HOST";
  private static final String     RSP_PROXY_PORT              = "PROXY_PORT";
  private static final String     RSP_SRC_OSS_PROXY_HOST      = "SRC_OSS_PROXY_HOST";
  private static final String     RSP_SRC_OSS_PROXY_PORT      = "SRC_OSS_PROXY_PORT";
  private static final String     RSP_TGT_OSS_PROXY_HOST      = "TGT_OSS_PROXY_HOST";
  private static final String     RSP_TGT_OSS_PROXY_PORT      = "TGT_OSS_PROXY_PORT";  
  private static final String     RSP_PROXY_ID                = "PROXY_ID";
  private static final String     RSP_DUPLICATION_METHOD      = "DUPLICATION_METHOD";
  private static final String     RSP_DUPLICATION_SOURCE      = "DUPLICATION_SOURCE";
  private static final String     RSP_DUPLICATION_HOST      = "DUPLICATION_HOST";
  
  //Argument used by authentication plugin
  private static final String SRC_AUTH_ARGS4       = "srcarg4";
  /**
   * Keys under which auth settings are set on the operation; srcargN pairs with AUTH_PROPn below,
   * so srcarg4 gets proxy_url: followed by the source proxy URL.
   */
  private static final String SRC_AUTH_ARGS5       = "srcarg5";
  private static final String SRC_AUTH_ARGS6       = "srcarg6";
  private static final String SRC_AUTH_ARGS7       = "srcarg7";
  private static final String SRC_AUTH_ARGS8       = "srcarg8";
  private static final String SRC_AUTH_ARGS9       = "srcarg9";
  private static final String SRC_AUTH_ARGS10      = "srcarg10";
  private static final String SRC_AUTH_ARGS11      = "srcarg11";
  private static final String SRC_AUTH_ARGS12      = "srcarg12";
  
  /**
   * Target counterparts of the srcargN keys; tgtargN also pairs with AUTH_PROPn, so tgtarg9 gets
   * bastion_ip: followed by the target bastion IP.
   */
  private static final String TGT_AUTH_ARGS4       = "tgtarg4";
  private static final String TGT_AUTH_ARGS5       = "tgtarg5";
  private static final String TGT_AUTH_ARGS6       = "tgtarg6";
  private static final String TGT_AUTH_ARGS7       = "tgtarg7";
  private static final String TGT_AUTH_ARGS8       = "tgtarg8";
  private static final String TGT_AUTH_ARGS9       = "tgtarg9";
  private static final String TGT_AUTH_ARGS10      = "tgtarg10";
  private static final String TGT_AUTH_ARGS11      = "tgtarg11";
  private static final String TGT_AUTH_ARGS12      = "tgtarg12";

  //Authentication properties
  private static final String AUTH_PROP4           = "proxy_url:";
  /**
   * Value prefixes for the auth settings; the response value is appended directly after the colon
   * with nothing in between.
   */
  private static final String AUTH_PROP5           = "proxy_port:";
  private static final String AUTH_PROP6           = "config_file:";
  private static final String AUTH_PROP7           = "nataddrfile:";
  private static final String AUTH_PROP8           = "host_ip:";
  private static final String AUTH_PROP9           = "bastion_ip:";
  private static final String AUTH_PROP10          = "bastion_port:";
  private static final String AUTH_PROP11          = "bastion_user:";
  private static final String AUTH_PROP12          = "bastion_identity_file:";

  //Storage properties
  private static final String ARG_TGT_DATA_ACFS    = "-tdataacfs";
  /**
   * Switches used when a TGT_*DG entry is absent; the -t...dg forms match the field defaults.
   */
  private static final String ARG_TGT_REDO_ACFS    = "-tredoacfs";
  private static final String ARG_TGT_RECO_ACFS    = "-trecoacfs";
  private static final String ARG_TGT_DATA_DG      = "-tdatadg";
  private static final String ARG_TGT_REDO_DG      = "-tredodg";
  private static final String ARG_TGT_RECO_DG      = "-trecodg";
  
  private static final String TRUE                 = "true";
  private static final String FALSE                = "false";
  
  /**
   * Separator for the list of bad disk-group keys in the storage error message.
   */
  protected static final String        COMMA  = ",";
    
  /**
   * Constructor 
   * 
   * @param rspFilePath location of response file
   * @param zmdOpImpl operation providing the cli arguments
   * @throws OperationException if there is an issue generating properties file
   */
  ZDMInfo(final String rspFilePath, ZDMOperationImpl zmdOpImpl) 
    throws OperationException
  {
    // Order matters: the source name and target home must come from the command line before
    // processTemplateProp runs. That method compares the target unique name with the source name,
    // and it falls back to TGT_DB_HOME only when no target home was given.
    m_rspFilePath = rspFilePath;
    m_zmdOpImpl   = zmdOpImpl; 
    
    m_srcDbName = getArgValue(GridHomeOption.SOURCE_DB.toString());
    m_tgtDbHome = getArgValue(GridHomeOption.TARGET_HOME.toString());
    
    // Bundles are created before parsing because processRspFile uses m_msgBndl on its first step
    // and both parsing methods use the bundles for their errors.
    m_msgBndlPrGz = MessageBundle.getMessageBundle(PrGzMsgID.facility);
    m_msgBndl = MessageBundle.getMessageBundle("PrGo");
    
    // Map which will hold all values passed to ZDM
    //
    m_zdmProperties = new HashMap<String, String>();
    
    //
    // Process rsp file data   
    //
    try
    { 

      // Process RSP file data passed by user
      processRspFile();

      // Process template properties from RSP data
      processTemplateProp();      
    }
    // Propogate exception
    catch(OperationException oe)
    {
      // The exception is rethrown unchanged, so the caller sees the original message; no props
      // file is written.
      Trace.out("Failed to process RSP file");
      throw oe;
    }

    // Second pass: only entries whose key begins with upper-case ZDM_ take part. Each is validated
    // before it is stored, so the first failing validator stops the loop and the props file is not
    // generated.
    for(String key : this.m_rspParams.keySet()) 
    {
      if(key.startsWith(RSP_ZDM_PROP)) 
      {
        String value = this.m_rspParams.get(key);
        
        Trace.out("Key: %s", key);
        Trace.out("value: %s", value);
        
        // Check if custom validation method exists
        Class zdmInfoClass = ZDMInfo.class;
        StringBuilder valMethodNameBuilder = new StringBuilder("validate");
        
        // Transform a key like ZDM_SRC_DB* to validateZDMSrcDb*
        String[] tokens = key.trim().toLowerCase().split("_");
        for(int i = 0; i < tokens.length; i++) 
        {
          if(i == 0) 
          {
            // Keep the ZDM prefix upper case
            tokens[0] = tokens[0].toUpperCase();
          }
          
          // Doubled underscores, as in ZDM__X, produce empty tokens; skipping them keeps
          // substring(0, 1) off an empty string.
          if(tokens[i].isEmpty())
          {
            continue;
          }
          
          String formatedToken = tokens[i].substring(0, 1).toUpperCase() + tokens[i].substring(1);
          valMethodNameBuilder.append(formatedToken);
        }
        
        String valMethodName = valMethodNameBuilder.toString();
        Trace.out("Generated method name: %s", valMethodName);
        
        try 
        {
          // The validator must take the key and the value, both as String, and be declared on
          // ZDMInfo itself; getDeclaredMethod finds private methods but not inherited ones.
          Class[] cArg = new Class[2]; //String Class
          cArg[0] = cArg[1] = String.class;

          Method validateMethod = zdmInfoClass.getDeclaredMethod(valMethodName, cArg);
              
          // A validator rejects an entry by throwing; its return value is ignored. When no
          // matching method exists, the entry is stored without checks.
          validateMethod.invoke(this, key, value);
          
        } 
        catch(NoSuchMethodException e) 
        {
          // Do nothing if such method does NOT exist
          Trace.out("No validation method with name %s exists", valMethodName);
        } 
        catch (InvocationTargetException e) 
        {            	
          // Unwraps the validator's own exception. An OperationException has its message traced
          // and is wrapped again; any other Throwable, errors included, is also wrapped in an
          // OperationException.
          try 
          {
          	throw e.getCause();
          }
          catch(OperationException oe)
          {
            Trace.out(oe.getMessage());
            throw new OperationException(oe);
          }
          catch(Throwable ee)
          {
          	throw new OperationException(ee);
          }          
        } 
        catch (IllegalAccessException e) 
        {
          Trace.out(e.getMessage());
          throw new OperationException(e);
        }
        
        // Stored under the lower-cased key, so the file and both dumps show names like
        // zdm_src_db_name. Two keys that differ only in case after the prefix collapse into one
        // entry, and the one iterated later wins.
        Trace.out("Adding %s=%s to zdmProperties", key, value);
        this.m_zdmProperties.put(key.toLowerCase(), value);
      }
    }

    // Written last, after every ZDM_ entry has passed its validator.
    generateZDMConfigFile();
    
  }
  /**
   * Dump the zdm properties map into a string as an argument list
   * ala myapp key1 value1 key2 value2 ...
   * @return ZDM properties map in above mentions format.
   */
  public String zdmPropsToString() 
  {
    // Iterates a HashMap, so pair order is unspecified. The output ends with a trailing space, for
    // example zdm_a 1 zdm_b 2 followed by a space, and an empty map yields an empty string.
    StringBuilder sb = new StringBuilder();
    
    for(String key : this.m_zdmProperties.keySet()) 
    {
      sb.append(key + " " + m_zdmProperties.get(key) + " ");
    }
    
    return sb.toString();    
  }
  /**
   * Return the zdm properties as a List where each element holds a key
   * and its value separated by a space.
   * @return list of "key value" entries
   */
  public List<String> zdmPropsToList() 
  {
    // Holds the same pairs as zdmPropsToString, one per element with no trailing space; order is
    // unspecified and an empty map gives an empty list.
    List<String> propertyList = new ArrayList<String>();
    
    for(String key : this.m_zdmProperties.keySet()) 
    {   
      String property = key;
      String value = m_zdmProperties.get(key);
      
      propertyList.add(property + " " + value);
    }
    
    return propertyList;
  }

  /**
   * Writes the zdm properties as key=value lines into a file under /tmp.
   * @throws OperationException if the file cannot be written
   */
  private void generateZDMConfigFile() throws OperationException
  {
    // The file name embeds the user id from Trace.getUID, so uid 1001 gives /tmp/zdmprops1001.ora.
    // Different user ids get different files, while repeated runs under one id replace the same
    // file.
    BufferedWriter bufferedWriter = null;
    
    // Create a unique name based on the user id for props file name
    String uId = Integer.toString(Trace.getUID());       
    
    String tmpLoc = "/tmp/" + ZDM_PROP_FILE_NAME + uId + ".ora";
    
    m_zdmPropFileLoc = tmpLoc;

    File zdmPropFile = new File(tmpLoc);

    // Remove file if already exists
    if(zdmPropFile.exists()) 
    {
      // Deleting first lets createFile succeed. The delete result is not checked; if the file
      // still exists, createFile fails with an IOException, which becomes an OperationException.
      zdmPropFile.delete();
    }
    
    Trace.out("Generating %s file", tmpLoc);
    
      try
      {
        
        // Use file writer to write
        Files.createFile(zdmPropFile.toPath(),
                         PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        // FileWriter opens the file just created, keeps the owner-only permissions set by
        // createFile and writes in the platform default charset.
        bufferedWriter = new BufferedWriter(new FileWriter(zdmPropFile));

        // Write data available in the map
        for(String key : m_zdmProperties.keySet()) 
        {
          // Writes one key=value line per entry in unspecified order; values are written exactly
          // as parsed, including any spaces.
          bufferedWriter.write(key + "=" + m_zdmProperties.get(key) + "\n");          
        }

        // close the writer
        bufferedWriter.close();
      } 
      catch(IOException e) 
      {            
        // Write failures, including the flushing close inside the try, surface here as an
        // OperationException.
        throw new OperationException(e);
      }              
      finally
      {
        // The finally close matters only when writing failed; after the close in the try block it
        // has no effect, because closing a closed writer does nothing. Failures here are only
        // traced.
        try
        {
          if(null != bufferedWriter)
          {
            bufferedWriter.close();
          }
        }
        catch(IOException ie)
        {
          Trace.out("Writer IO Exception " + ie.getMessage());
        }
      }

  }


  /**
   * Method to wrap the call to setter in ZDMOperation class
   * @param key
   * @param value
   */
  private void setArgument(String key, String value) 
  {
    // Wrapper that lets the parsing code write the operation's arguments; values set here go to
    // the operation, not to the props file.
    m_zmdOpImpl.setArgument(key, value);
  }
 
  /**
   * Returns whatever the operation holds for the option name; used here for the source database,
   * target home and backup user options.
   */
  private String getArgValue(String arg) 
  {
    return m_zmdOpImpl.getArgValue(arg);
  }
  
  /**
   * Method to process the response file provided by user
   * 
   * @throws OperationException
   */
  private void processRspFile() throws OperationException
  {
    // Checks run in order: a null or blank path, a missing path and a directory each fail with
    // their own message before any reading.
    Trace.out("Start of response file processing ....");  
    m_zmdOpImpl.writeMessage(m_msgBndl.getMessage("3010", false));
    BufferedReader reader = null;
    
    // A fresh map discards entries from any earlier call.
    m_rspParams = new HashMap<String, String>();
    String line = null; 
    
    String rspFileStr = m_rspFilePath;
    
    if(rspFileStr == null || rspFileStr.trim().length() == 0)
      throw new OperationException(m_msgBndl.getMessage("3002", true));
    
    File rspFile = new File(rspFileStr);
    
    if(!rspFile.exists())
    {
      Trace.out("Response file : " + rspFileStr + " does not exist"); 
      throw new OperationException(m_msgBndl.getMessage("3003", true, new Object[] {rspFileStr}));
    }
      
      if(rspFile.isDirectory())
      {
        Trace.out("Response file : " + rspFileStr + " is a directory");
        throw new OperationException(m_msgBndl.getMessage("3004", true, new Object[] {rspFileStr}));
      }
      
      try
      {
        // Reads with the platform default charset; blank lines and lines whose trimmed text starts
        // with '#' are skipped.
        reader = new BufferedReader(new FileReader(rspFile));

        // Read each line from the properties file
        while((line = reader.readLine()) != null)
        {
          // Skip all lines starting with '#' as they are comments in the file       
          if(line.trim().startsWith(HASH) || line.trim().length() == 0)
            continue;

          // Retrieve name value and save in an HashMap
          String[] res = line.split(EQUAL);
            
          // split drops trailing empty parts, so a line with no '=' or with nothing after it is
          // skipped, and A=b=c keeps only b. Neither key nor value is trimmed, so KEY =v is stored
          // under 'KEY ' and a lookup of KEY misses it. A repeated key keeps its last value.
          if (res.length > 1)
          {
            Trace.out("Processing " +  res[0] + ": " + res[1]);
            m_rspParams.put(res[0], res[1]);
          }
          
        } // while reading the file line by line
      }    
      catch(IOException ioe)
      {
        // A read failure is wrapped; entries read so far stay in m_rspParams, but construction
        // fails.
        Trace.out("IOException encountered: " + ioe.getMessage());
        throw new OperationException(ioe);
      }
      finally
      {
        // Close the bufferreader.
        try
        {
          // The reader is closed on both paths; a close failure is only traced and does not
          // replace an exception already in flight.
          if(null != reader)
          {
            reader.close();
          }
        }
        catch(IOException ie)
        {
          Trace.out("Reader IO Exception " + ie.getMessage());
        }

        Trace.out("End of response file processing ....");       
      }
    } 

    /**
     * Derives typed settings from m_rspParams and enforces rules across entries. Checks run in a
     * fixed order, so the first rule violated decides the message. It relies on m_srcDbName and
     * m_tgtDbHome having been read from the command line already.
     */
    private void processTemplateProp() throws OperationException
    {     
    
    
      // Resets the proxy fields so nothing carries over from an earlier call; they are read again
      // further down.
      m_proxyHost = null;
      m_proxyPort = null;
      m_proxyID   = null;
      
      m_srcOSSProxyHost  = null;
      m_srcOSSProxyPort  = null;
      m_tgtOSSProxyHost  = null;
      m_tgtOSSProxyPort  = null;
      
      String skipFallback = m_rspParams.get(RSP_SKIP_FALLBACK);
      
      // Boolean.valueOf gives true only for 'true' in any case. The value is not trimmed, so 'true
      // ' with a trailing space reads as false, and a blank value keeps the default false.
      if(skipFallback != null && skipFallback.trim().length() > 0)
        m_skipFallback = Boolean.valueOf(skipFallback);
      
      Trace.out("Skip Fallback: " + m_skipFallback);  
      
      String shutdownSrc = m_rspParams.get(RSP_SHUTDOWN_SRC);
      
      if(shutdownSrc != null && shutdownSrc.trim().length() > 0)
        m_shutdownSrc = Boolean.valueOf(shutdownSrc);
      
      Trace.out("Shutdown src: " + m_shutdownSrc);
    
      // An absent MIGRATION_METHOD keeps DG_OSS; a present value that getEnumMember maps to
      // INVALID is rejected.
      String method = m_rspParams.get(RSP_MIGRATION_METHOD);
    
      if (null!= method)
      {
        Trace.out("migration method = " + method);

		  m_migrationMethod = ZDMOperationImpl.MigrationType.getEnumMember(method);

			if (m_migrationMethod == ZDMOperationImpl.MigrationType.INVALID)
		  throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_VALUE_NOT_SUP, true, RSP_MIGRATION_METHOD));
      	
      }

      // Checked after parsing, so the default also counts; only DG_ZDLRA turns on the ZDLRA checks
      // further down.
      if (m_migrationMethod == ZDMOperationImpl.MigrationType.DG_ZDLRA)
      {  
        Trace.out("Setting ZDLRA");
        m_isZDLRA = true;
      }
    
      String platformType = m_rspParams.get(RSP_PLATFORM_TYPE);
    
      if (null!= platformType)
      {
        Trace.out("platformType = " + platformType);

        m_platformType = ZDMOperationImpl.PlatformType.getEnumMember(platformType);
      
        if (m_platformType == ZDMOperationImpl.PlatformType.INVALID)
          throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_VALUE_NOT_SUP, true, RSP_PLATFORM_TYPE));
      }

      // Because PLATFORM_TYPE defaults to VMDB, MIGRATION_METHOD=DG_ZDLRA with no platform entry
      // is rejected here too.
      if ((m_migrationMethod == ZDMOperationImpl.MigrationType.DG_ZDLRA) &&
    	  (m_platformType == ZDMOperationImpl.PlatformType.VMDB))
        throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.ZDM_ZDLRA_UNSUPPORTED, true, m_platformType.toString()));
      
	// EXACC sets both flags below, NON_CLOUD sets only the name flag, and other platforms set
	// neither.
	if (m_platformType == ZDMOperationImpl.PlatformType.EXACC ||
	    m_platformType == ZDMOperationImpl.PlatformType.NON_CLOUD)
      {
            Trace.out("Set m_isSrcTgtDbNameSame to true ");
	    m_isSrcTgtDbNameSame = true;
      }
	
	  if (m_platformType == ZDMOperationImpl.PlatformType.EXACC)
	  {
		Trace.out("Enabling MANIFEST For ExaCC");
	    m_doManifest = true;
      }  
    
        m_srcTimeZone = m_rspParams.get(RSP_SRC_TIMEZONE);
 
		Trace.out("Processing parameters for zdmauth plugin");
		
        // The HTTP proxy URL and port must be given together for each side. The else-if chain
        // throws at the first unpaired side, source before target, and the source arguments are
        // set only after all four checks pass. For example, SRC_HTTP_PROXY_URL=p with no port
        // fails in the second branch.
        String srcProxyUrl = m_rspParams.get(RSP_SRC_HTTP_PROXY_URL);
		String srcProxyPort = m_rspParams.get(RSP_SRC_HTTP_PROXY_PORT);
		
        String tgtProxyUrl = m_rspParams.get(RSP_TGT_HTTP_PROXY_URL);
		String tgtProxyPort = m_rspParams.get(RSP_TGT_HTTP_PROXY_PORT);
		if ((srcProxyUrl==null || srcProxyUrl.trim().length()==0) && (srcProxyPort!=null && srcProxyPort.trim().length()>0))
	    {
            throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_SRC_HTTP_PROXY_URL, RSP_SRC_HTTP_PROXY_PORT, m_rspFilePath));	      
	    }
		else if ((srcProxyPort==null || srcProxyPort.trim().length()==0) && (srcProxyUrl!=null && srcProxyUrl.trim().length()>0))
	    {
		    throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_SRC_HTTP_PROXY_URL, RSP_SRC_HTTP_PROXY_PORT, m_rspFilePath));		  
	    }		
		else if ((tgtProxyUrl==null || tgtProxyUrl.trim().length()==0) && (tgtProxyPort!=null && tgtProxyPort.trim().length()>0))
	    {
	    throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_TGT_HTTP_PROXY_URL, RSP_TGT_HTTP_PROXY_PORT, m_rspFilePath));	      
	    }		
		else if ((tgtProxyPort==null || tgtProxyPort.trim().length()==0) && (tgtProxyUrl!=null && tgtProxyUrl.trim().length()>0))
	    {
		    throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_TGT_HTTP_PROXY_URL, RSP_TGT_HTTP_PROXY_PORT, m_rspFilePath));		  
	    }
		else if (srcProxyUrl!=null && srcProxyUrl.trim().length()>0)
	    {
          setArgument(SRC_AUTH_ARGS4, AUTH_PROP4+srcProxyUrl);
          setArgument(SRC_AUTH_ARGS5, AUTH_PROP5+srcProxyPort);
	    }
	    
	    // Target arguments are set outside the chain; the chain has already rejected a target URL
	    // without its port, so both are non-blank here.
	    if (tgtProxyUrl!=null && tgtProxyUrl.trim().length()>0)
	    {
          setArgument(TGT_AUTH_ARGS4, AUTH_PROP4+tgtProxyUrl);
          setArgument(TGT_AUTH_ARGS5, AUTH_PROP5+tgtProxyPort);
		}
	    
	    // Config location and NAT address file are optional for each side and are set only when
	    // non-blank.
	    String srcConfigLoc = m_rspParams.get(RSP_SRC_CONFIG_LOCATION);
	    if (srcConfigLoc != null && srcConfigLoc.trim().length() > 0)
	    {
	        setArgument(SRC_AUTH_ARGS6, AUTH_PROP6+srcConfigLoc);
	    }
	    
	    String tgtConfigLoc = m_rspParams.get(RSP_TGT_CONFIG_LOCATION);
	    if (tgtConfigLoc != null && tgtConfigLoc.trim().length() > 0)
	    {
	        setArgument(TGT_AUTH_ARGS6, AUTH_PROP6+tgtConfigLoc);
	    }
	    
	    String srcNatAddrFile = m_rspParams.get(RSP_SRC_NAT_ADDR_FILE);
	    if (srcNatAddrFile != null && srcNatAddrFile.trim().length() > 0)
	    {
	        setArgument(SRC_AUTH_ARGS7, AUTH_PROP7+srcNatAddrFile);
	    }
	        
	    String tgtNatAddrFile = m_rspParams.get(RSP_TGT_NAT_ADDR_FILE);
	    if (tgtNatAddrFile != null && tgtNatAddrFile.trim().length() > 0)
		{
	        setArgument(TGT_AUTH_ARGS7, AUTH_PROP7+tgtNatAddrFile);
	    }
	        
	    // All bastion entries are read and traced, nulls included, before the pairing checks.
	    String srcBastionIP = m_rspParams.get(RSP_SRC_BASTION_HOST_IP);
	    String srcBastionPort = m_rspParams.get(RSP_SRC_BASTION_PORT);
	    String srcBastionUser = m_rspParams.get(RSP_SRC_BASTION_USER);    
		String srcBastionIdentity = m_rspParams.get(RSP_SRC_BASTION_IDENTITY);
		String srcHostIP = m_rspParams.get(RSP_SRC_HOST_IP);
	    
	    String tgtBastionIP = m_rspParams.get(RSP_TGT_BASTION_HOST_IP);
	    String tgtBastionPort = m_rspParams.get(RSP_TGT_BASTION_PORT);
	    String tgtBastionUser = m_rspParams.get(RSP_TGT_BASTION_USER);    
		String tgtBastionIdentity = m_rspParams.get(RSP_TGT_BASTION_IDENTITY);
	    String tgtHostIP = m_rspParams.get(RSP_TGT_HOST_IP);
	    
		Trace.out("source Bastion IP = " + srcBastionIP);
	    Trace.out("source Bastion Port = " + srcBastionPort);
	    Trace.out("source Bastion User = " + srcBastionUser);
		Trace.out("source Bastion Identity File = " + srcBastionIdentity);
		Trace.out("source Host IP = " + srcHostIP);			
		
		Trace.out("target Bastion IP = " + tgtBastionIP);
	    Trace.out("target Bastion Port = " + tgtBastionPort);
	    Trace.out("target Bastion User = " + tgtBastionUser);
		Trace.out("target Bastion Identity File = " + tgtBastionIdentity);
		Trace.out("target Host IP = " + tgtHostIP);	

     // Bastion IP and host IP must be given together for each side, using the same first-failure
     // chain as the proxy checks. Once the pair exists, port, user and identity file are optional.
     if ((srcBastionIP==null || srcBastionIP.trim().length()==0) && (srcHostIP!=null && srcHostIP.trim().length()>0))
	    {
        throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_SRC_BASTION_HOST_IP, RSP_SRC_HOST_IP, m_rspFilePath));
	    }
		else if ((srcHostIP==null || srcHostIP.trim().length()==0) && (srcBastionIP!=null && srcBastionIP.trim().length()>0))
	    {
        	throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_SRC_BASTION_HOST_IP, RSP_SRC_HOST_IP, m_rspFilePath));
		}
        else if ((tgtBastionIP==null || tgtBastionIP.trim().length()==0) && (tgtHostIP!=null && tgtHostIP.trim().length()>0))
	    {
    	throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_TGT_BASTION_HOST_IP, RSP_TGT_HOST_IP, m_rspFilePath));
		}
        else if ((tgtHostIP==null || tgtHostIP.trim().length()==0) && (tgtBastionIP!=null && tgtBastionIP.trim().length()>0))
	    {
        	throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_TGT_BASTION_HOST_IP, RSP_TGT_HOST_IP, m_rspFilePath));
        }
		else if (srcBastionIP!=null && srcBastionIP.trim().length()>0)
	    {
            Trace.out("Setting the auth properties for the source bastion connection");
			// Example: SRC_HOST_IP=h and SRC_BASTION_HOST_IP=b give srcarg8 host_ip:h and srcarg9
			// bastion_ip:b; srcarg10 to srcarg12 are set only for non-blank entries.
			setArgument(SRC_AUTH_ARGS8, AUTH_PROP8+srcHostIP);
	        setArgument(SRC_AUTH_ARGS9, AUTH_PROP9+srcBastionIP);
		    if(srcBastionPort != null && srcBastionPort.trim().length() > 0)
	        {
  	          setArgument(SRC_AUTH_ARGS10, AUTH_PROP10+srcBastionPort);
		    }
	        if(srcBastionUser != null && srcBastionUser.trim().length() > 0)
		    {
	          setArgument(SRC_AUTH_ARGS11, AUTH_PROP11+srcBastionUser);
		    }
		if(srcBastionIdentity != null && srcBastionIdentity.trim().length() > 0)
		    {
	          setArgument(SRC_AUTH_ARGS12, AUTH_PROP12+srcBastionIdentity);
		    }		
        }
	    
	    // Target bastion arguments are set outside the chain, as with the target proxy; by this
	    // point the host IP is non-blank.
	    if (tgtBastionIP!=null && tgtBastionIP.trim().length()>0)
	    {
            Trace.out("Setting the auth properties for the target bastion connection");		
			setArgument(TGT_AUTH_ARGS8, AUTH_PROP8+tgtHostIP);
			setArgument(TGT_AUTH_ARGS9, AUTH_PROP9+tgtBastionIP);
		    if(tgtBastionPort != null && tgtBastionPort.trim().length() > 0)
	        {   
    	     	setArgument(TGT_AUTH_ARGS10, AUTH_PROP10+tgtBastionPort);
		    }
	        if(tgtBastionUser != null && tgtBastionUser.trim().length() > 0)
		    {  
    	      	setArgument(TGT_AUTH_ARGS11, AUTH_PROP11+tgtBastionUser);
		    }
		    if(tgtBastionIdentity != null && tgtBastionIdentity.trim().length() > 0)
		    {  
    	      	setArgument(TGT_AUTH_ARGS12, AUTH_PROP12+tgtBastionIdentity);
		    }
		}
		
	  // Tunnel port, CRS home, owner, type, SCAN name and port, and backup path are taken as
	  // written; each is null when absent.
	  m_tgtTunnelPort = m_rspParams.get(RSP_TGT_SSH_TUNNEL_PORT);
	  
	  m_tgtCRSHome = m_rspParams.get(RSP_TGT_CRS_HOME);
	  Trace.out("Retrieved target crshome from response file"+m_tgtCRSHome);
	  m_tgtDbUniqName = m_rspParams.get(RSP_TGT_DB_UNIQUE_NAME);
      // A target home from the command line takes precedence; TGT_DB_HOME is read only when that
      // option returned null.
      if (m_tgtDbHome==null)
      {
        Trace.out("Retrieving target db home from response file");
        m_tgtDbHome = m_rspParams.get(RSP_TGT_DB_HOME);
      }
	  
	  // TGT_DB_UNIQUE_NAME is mandatory and must be non-empty.
	  if(m_tgtDbUniqName == null || m_tgtDbUniqName.isEmpty()) 
	  {
		  Trace.out("Target db unique name was not provided.");
		  throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.ZDM_TARGET_DBUNIQUENAME_EMPTY,true)); 
	  }

	  Trace.out("Source db unique name = " + m_srcDbName);
	  Trace.out("Target db unique name = " + m_tgtDbUniqName);

	  // The comparison ignores case, so source DB1 with target db1 is rejected. A null source name
	  // compares unequal, so the check passes when no source option was given.
	  if (m_tgtDbUniqName.equalsIgnoreCase(m_srcDbName))
		  throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.ZDM_DBUNIQUENAME_EQUALS_ERROR,true));

	  m_tgtDbOwner = m_rspParams.get(RSP_TGT_DB_USER);
	  m_tgtDbType = m_rspParams.get(RSP_TGT_DB_TYPE);
	  m_tgtScanName = m_rspParams.get(RSP_TGT_DB_SCAN_NAME);
	  Trace.out("Target SCAN name : " + m_tgtScanName);
	  m_tgtScanPort = m_rspParams.get(RSP_TGT_DB_SCAN_PORT);
	  m_backupPath = m_rspParams.get(RSP_BACKUP_PATH); 
	  
      Trace.out("Start of ZDLRA properties processing");
      
      m_zCredAlias = m_rspParams.get(RSP_ZDLRA_CRED_ALIAS);
      m_srcZdlraWalletLoc = m_rspParams.get(RSP_SRC_ZDLRA_WALLET_LOC);
      m_tgtZdlraWalletLoc = m_rspParams.get(RSP_TGT_ZDLRA_WALLET_LOC);      
      
      // Names all three entries in one message, whichever of them is missing.
      String errParam = "ZDLRA_CRED_ALIAS,SRC_ZDLRA_WALLET_LOC,TGT_ZDLRA_WALLET_LOC";
      
      String skipSrcSvcRetention = m_rspParams.get(RSP_SKIP_SRC_SERVICE_RETENTION);
      
      if(skipSrcSvcRetention != null && skipSrcSvcRetention.trim().length() > 0)
          m_skipSrcSvcRetention = Boolean.valueOf(skipSrcSvcRetention);
        
      Trace.out("Skip skipSrcSvcRetention : " + m_skipSrcSvcRetention);
      
      // For DG_ZDLRA all three entries must be present; they are only checked for null, not for
      // content.
      if(m_isZDLRA && ((m_zCredAlias == null) || (m_srcZdlraWalletLoc == null) || (m_tgtZdlraWalletLoc == null)))
      {
        throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PARAM_EMPTY, true, errParam));
      }
      
      // BACKUP_PATH is allowed only for DG_STORAGEPATH, DG_EXTBACKUP and BACKUP_RESTORE_NFS, and
      // the check below makes it mandatory for those same three.
      if(m_backupPath != null && m_migrationMethod != ZDMOperationImpl.MigrationType.DG_STORAGEPATH && 
    		  m_migrationMethod != ZDMOperationImpl.MigrationType.DG_EXTBACKUP && 
    		  m_migrationMethod != ZDMOperationImpl.MigrationType.BACKUP_RESTORE_NFS)
      {
        throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PARAM_NOT_SUP, true, RSP_BACKUP_PATH));
      }

      // SKIP_SRC_SERVICE_RETENTION=true is accepted only with BACKUP_RESTORE_OSS or
      // BACKUP_RESTORE_NFS.
      if(m_skipSrcSvcRetention && (m_migrationMethod != ZDMOperationImpl.MigrationType.BACKUP_RESTORE_OSS &&
	  		  						m_migrationMethod != ZDMOperationImpl.MigrationType.BACKUP_RESTORE_NFS))
      {
        throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PARAM_NOT_SUP, true, RSP_SKIP_SRC_SERVICE_RETENTION));
      }
      
      if(m_backupPath == null && (m_migrationMethod == ZDMOperationImpl.MigrationType.DG_STORAGEPATH ||
    		  				m_migrationMethod == ZDMOperationImpl.MigrationType.DG_EXTBACKUP ||
								m_migrationMethod == ZDMOperationImpl.MigrationType.BACKUP_RESTORE_NFS))
      {
        throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PARAM_EMPTY, true, RSP_BACKUP_PATH));
      }
      
	  // Without a backup path, the backup user option must be given on the command line. A local
	  // bundle for the PrCg facility supplies the message and hides the field of the same name
	  // inside this block.
	  String backupUser  = getArgValue(GridHomeOption.BKPUSER.toString());
	  
      if (m_backupPath==null && backupUser==null)
      {  
		  MessageBundle m_msgBndl = MessageBundle.getMessageBundle(PrCgMsgID.facility);
		  throw new OperationException(m_msgBndl.getMessage(PrCgMsgID.MISSING_MANDATORY_OPTION, true, GridHomeOption.BKPUSER.toString()));
	  }	
	  
	  // Disk-group entries must start with '+'. All offending keys are collected first so one
	  // message names them all: TGT_DATADG=DATA with TGT_RECODG=RECO reports
	  // TGT_DATADG,TGT_RECODG.
	  m_tgtDataVal = m_rspParams.get(RSP_TGT_DATADG);
      m_tgtRedoVal = m_rspParams.get(RSP_TGT_REDODG);
      m_tgtRecoVal = m_rspParams.get(RSP_TGT_RECODG);
      String eParam;
      List<String> eList = new ArrayList<>();
      
      if(m_tgtDataVal != null && m_tgtDataVal.startsWith("+") == false)
      {
        eList.add(RSP_TGT_DATADG);
      }
      
      if(m_tgtRedoVal != null && m_tgtRedoVal.startsWith("+") == false)
      {
        eList.add(RSP_TGT_REDODG);
      }
      if(m_tgtRecoVal != null && m_tgtRecoVal.startsWith("+") == false)
      {
        eList.add(RSP_TGT_RECODG);
      }
      
      if(eList != null && eList.size() > 0)
      {
        eParam = String.join(COMMA, eList);
        throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_VALUE_NOT_SUP, true, eParam));
      }
 
      // Runs only after the '+' check: each absent disk group falls back to its ACFS entry and
      // switches the argument. With no TGT_DATADG but TGT_DATAACFS=/acfs, the result is -tdataacfs
      // with /acfs; if both are absent, the value is null while the argument still takes the ACFS
      // form.
      if(m_tgtDataVal == null )
      {
        m_tgtDataVal = m_rspParams.get(RSP_TGT_DATAACFS);        
        m_tgtDataArg = ARG_TGT_DATA_ACFS;
      }
      
      if(m_tgtRedoVal == null) 
      {
        m_tgtRedoVal = m_rspParams.get(RSP_TGT_REDOACFS);
        m_tgtRedoArg = ARG_TGT_REDO_ACFS;
      }
      
      if(m_tgtRecoVal == null )
      {
        m_tgtRecoVal = m_rspParams.get(RSP_TGT_RECOACFS);
        m_tgtRecoArg = ARG_TGT_RECO_ACFS;
      }
      
      
      Trace.out("Start of cloud properties processing");

      // Generic proxy host and port must be given together, the same rule as for the HTTP proxies;
      // leaving both out is accepted.
      m_proxyHost  = m_rspParams.get(RSP_PROXY_HOST);
      m_proxyPort  = m_rspParams.get(RSP_PROXY_PORT);
    
      if((m_proxyHost==null || m_proxyHost.trim().length()==0) && (m_proxyPort!=null && m_proxyPort.trim().length()>0))
      {
    	throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_PROXY_HOST, RSP_PROXY_PORT, m_rspFilePath));	    
      }
      else if((m_proxyPort==null || m_proxyPort.trim().length()==0) && (m_proxyHost!=null && m_proxyHost.trim().length()>0))
      {
    	throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_PROXY_HOST, RSP_PROXY_PORT, m_rspFilePath));
      }

      // Source and target object storage proxies follow the same pairing rule, source checked
      // first.
      m_srcOSSProxyHost  = m_rspParams.get(RSP_SRC_OSS_PROXY_HOST);
      m_srcOSSProxyPort  = m_rspParams.get(RSP_SRC_OSS_PROXY_PORT); 
      
      if((m_srcOSSProxyHost==null || m_srcOSSProxyHost.trim().length()==0) && (m_srcOSSProxyPort!=null && m_srcOSSProxyPort.trim().length()>0))
      {   
    	throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_SRC_OSS_PROXY_HOST, RSP_SRC_OSS_PROXY_PORT, m_rspFilePath));
      }
      else if((m_srcOSSProxyPort==null || m_srcOSSProxyPort.trim().length()==0) && (m_srcOSSProxyHost!=null && m_srcOSSProxyHost.trim().length()>0))
      {   
        throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_SRC_OSS_PROXY_PORT, RSP_SRC_OSS_PROXY_HOST, m_rspFilePath));
      }
      
      m_tgtOSSProxyHost  = m_rspParams.get(RSP_TGT_OSS_PROXY_HOST);
      m_tgtOSSProxyPort  = m_rspParams.get(RSP_TGT_OSS_PROXY_PORT); 
      
      if((m_tgtOSSProxyHost==null || m_tgtOSSProxyHost.trim().length()==0) && (m_tgtOSSProxyPort!=null && m_tgtOSSProxyPort.trim().length()>0))
      {   
    	throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_TGT_OSS_PROXY_HOST, RSP_TGT_OSS_PROXY_PORT, m_rspFilePath));
      }
      else if((m_tgtOSSProxyPort==null || m_tgtOSSProxyPort.trim().length()==0) && (m_tgtOSSProxyHost!=null && m_tgtOSSProxyHost.trim().length()>0))
      {   
    	throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PROXY_EMPTY, true, RSP_TGT_OSS_PROXY_PORT, RSP_TGT_OSS_PROXY_HOST, m_rspFilePath));
      }
      
      m_opcHost = m_rspParams.get(RSP_HOST);
      m_sBaseURL = m_rspParams.get(RSP_STORAGE_BASE_URL);
      m_iDomain = m_rspParams.get(RSP_STORAGE_IDENTITY_DOMAIN);
      m_container = m_rspParams.get(RSP_OPC_CONTAINER);
      
      // For the two object storage methods, at least one of HOST, STORAGE_BASE_URL or
      // STORAGE_IDENTITY_DOMAIN must be non-blank, and OPC_CONTAINER is mandatory; other methods
      // skip both checks.
      if ((m_migrationMethod == ZDMOperationImpl.MigrationType.DG_OSS) ||
          (m_migrationMethod == ZDMOperationImpl.MigrationType.BACKUP_RESTORE_OSS))          
      {
         if ((m_opcHost == null || m_opcHost.trim().isEmpty()) && 
             (m_sBaseURL == null || m_sBaseURL.trim().isEmpty()) &&
             (m_iDomain == null || m_iDomain.trim().isEmpty())
            )
         {  
           throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PARAM_EMPTY, true, RSP_HOST));
         }
      
         if (m_container == null || m_container.trim().isEmpty())
         {
           throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.RSP_PARAM_EMPTY, true, RSP_OPC_CONTAINER));
         }
      }
      
      // OPC configuration, wallet directory and library directory are stored as given, without
      // checks.
      m_conf = m_rspParams.get(RSP_OPC_CONF);
      m_walletDir = m_rspParams.get(RSP_WALLET_DIR);
      m_libDir = m_rspParams.get(RSP_LIB_DIR);
      
      Trace.out("Start of backup properties processing");
      
      // Duplication settings are stored as given, without checks.
      m_dupMethod = m_rspParams.get(RSP_DUPLICATION_METHOD);
      m_dupSource = m_rspParams.get(RSP_DUPLICATION_SOURCE);
      m_dupHost = m_rspParams.get(RSP_DUPLICATION_HOST);
      
      String conversion = m_rspParams.get(RSP_NONCDBTOPDB_CONVERSION);
      
      // Enabled only for 'true' in any case, compared untrimmed; any other value, or no entry,
      // leaves conversion off.
      if (null != conversion)
    	  m_noncdbtopdb_conversion_enabled = conversion.toLowerCase().equals("true");
      
      Trace.out("m_noncdbtopdb_conversion_enabled = " + m_noncdbtopdb_conversion_enabled);
      
      // With conversion on, the target CDB name is mandatory and must differ, ignoring case, from
      // the target unique name.
      if (m_noncdbtopdb_conversion_enabled)
      {
    	  m_noncdbtopdb_cdbname = m_rspParams.get(RSP_NONCDBTOPDB_CDBNAME);

          if(m_noncdbtopdb_cdbname == null || m_noncdbtopdb_cdbname.isEmpty()) 
          {
            throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.ZDM_NONCDBTOPDB_CDBNAME_EMPTY,true));
          }
    	 
          Trace.out("m_noncdbtopdb_cdbname = " + m_noncdbtopdb_cdbname);
    	  
    	  if (m_noncdbtopdb_cdbname.equalsIgnoreCase(m_tgtDbUniqName))
          {
        	throw new OperationException(m_msgBndlPrGz.getMessage(PrGzMsgID.ZDM_NONCDBTOPDB_DUP_CDBNAME,true, new Object[]{m_noncdbtopdb_cdbname}));
          }
    	  
      }
      
      return ;
    }
    
    /**
     * Checks if source service retention should be skipped
     * @return true if source service retention is skipped
     */
    public boolean isSkipSrcSvcRetention()
    {
      // True only if SKIP_SRC_SERVICE_RETENTION parsed as true with BACKUP_RESTORE_OSS or
      // BACKUP_RESTORE_NFS; true with any other method fails construction.
      return m_skipSrcSvcRetention;
    }    
    
    /**
     * Checks if manifest should be done for ExaCC
     * @return true if manifest is enabled
     */
    public boolean isDoManifest()
    {
      // True only for the EXACC platform.
      return m_doManifest;
    }    
    
    /**
     * 
     * Checks if source and target db names are the same
     * @return true for ExaCC and non cloud platforms
     */
    public boolean isSrcTgtDbNameSame()
    {
       // Reflects the platform type only (EXACC or NON_CLOUD); it does not compare the two names.
       return m_isSrcTgtDbNameSame;  
    }
    
    
    /**
     * 
     * if skip fallback option has been selected
     * 
     * @return true if fallback is skipped
     */
    public boolean isSkipFallback()
    {
      // False when SKIP_FALLBACK is absent, blank or not 'true'.
      return m_skipFallback;
    }
    
    /**
     * 
     * if source db needs to be shutdown
     * 
     * @return true if source db is shut down
     */
    public boolean isShutdownSrc() 
    {
      return m_shutdownSrc;
    }

    public String getSrcDbName() 
    {
      // Comes from the command-line source option, not from the response file; may be null.
      return m_srcDbName;
    }

    public String getTgtCRSHome() 
    {
      return m_tgtCRSHome;
    }
    
    public String getTgtDbUniqName() 
    {
      // Non-null, non-empty and different from the source name once construction succeeds.
      return m_tgtDbUniqName;
    }
    
    public String getTgtDbHome() 
    {
      // The command-line target home if given, else TGT_DB_HOME; null if neither was supplied.
      return m_tgtDbHome;
    }

    public String getTgtDbOwner() 
    {
      return m_tgtDbOwner;
    }
    
    public String getTgtScanName() 
    {
      return m_tgtScanName;
    }
    
    public String getTgtScanPort() 
    {
      return m_tgtScanPort;
    }

    public String getBackupPath() 
    {
      // Non-null exactly when the method is DG_STORAGEPATH, DG_EXTBACKUP or BACKUP_RESTORE_NFS.
      return m_backupPath;
    }

    public String getTgtTunnelPort() 
    {
      return m_tgtTunnelPort;

    }
    
    public boolean isNonCdbToPdbConversionEnabled()
    {
      return this.m_noncdbtopdb_conversion_enabled;
    }
    
    public String getNonCdbToPdbCdbName()
    {
      // Null unless conversion is enabled; then non-empty and different from the target unique
      // name.
      return this.m_noncdbtopdb_cdbname;
    }
    
    public String getTgtDataArg()
    {
      // Pairs with getTgtDataVal: -tdatadg with a '+' value, or -tdataacfs with the ACFS value,
      // which may be null.
      return m_tgtDataArg;
    }
    
    public String getTgtRedoArg()
    {
      // Pairs with getTgtRedoVal in the same way as the data switch.
      return m_tgtRedoArg;
    }

    public String getTgtRecoArg()
    {
      // Pairs with getTgtRecoVal in the same way as the data switch.
      return m_tgtRecoArg;
    }
    
    public String getTgtDataVal()
    {
      return m_tgtDataVal;
    }
    
    public String getTgtRedoVal()
    {
      return m_tgtRedoVal;
    }

    public String getTgtRecoVal()
    {
      return m_tgtRecoVal;
    }

    public String getSrcZdlraWalletLoc()
    {
      // When isZDLRA is true, this getter and the other two ZDLRA getters return non-null values.
      return m_srcZdlraWalletLoc;
    }
    
    public String getTgtZdlraWalletLoc()
    {
      return m_tgtZdlraWalletLoc;
    }

    public String getZCredAlias()
    {
      return m_zCredAlias;
    }

    public boolean isZDLRA()
    {
      return m_isZDLRA;
    }
   
    public String getContainer()
    {
      // Non-blank for DG_OSS and BACKUP_RESTORE_OSS; for other methods, as given or null.
      return m_container;
    }

    public String getLibDir()
    {
      return m_libDir;
    }

    public String getProxyHost()
    {
      // Read from PROXY_HOST; if either host or port is non-blank, the other is non-blank too.
      return m_proxyHost;
    }

    public String getProxyPort()
    {
      return m_proxyPort;
    }

    public String getSrcOSSProxyHost()
    {
      return m_srcOSSProxyHost;
    }

    public String getSrcOSSProxyPort()
    {
      return m_srcOSSProxyPort;
    }

    public String getTgtOSSProxyHost()
    {
      return m_tgtOSSProxyHost;
    }

    public String getTgtOSSProxyPort()
    {
      return m_tgtOSSProxyPort;
    }

    public String getOpcHost()
    {
      return m_opcHost;
    }

    public String getZdmPropsFileLoc()
    {
      // Path of the /tmp props file, set by generateZDMConfigFile during construction.
      return m_zdmPropFileLoc;
    }
}
