/*
 * Keeps the list of users allowed to run tfactl commands in a persistent entity store keyed by
 * user name, and manages per-user RSA key files and data directories alongside it. Add, remove,
 * block and unblock all go through getTFAUser and the TFAUser primary index. Adding a USER-type
 * entry also generates keys and runs tfactl to set up directories, and removing one deletes those
 * keys. resetTFAUsers clears the store and then rebuilds default users from configuration files
 * and from the owners of discovered home directories. Access checks run either locally against the
 * store or on a peer node over an SSL socket, by sending a "node:action:user" line and reading
 * status lines back; the class has no fields and shares state only through DbManager's store and
 * static Properties values.
 */
package oracle.rat.tfa;

import com.sleepycat.je.CursorConfig;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Transaction;
import com.sleepycat.persist.EntityCursor;
import com.sleepycat.persist.EntityStore;
import com.sleepycat.persist.PrimaryIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSocket;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.db.DataAccessor.TFAUserDA;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.entity.TFAHost;
import oracle.rat.tfa.entity.TFAUser;
import oracle.rat.tfa.singletons.DbManager;
import oracle.rat.tfa.ssh.KeyGen;
import oracle.rat.tfa.util.FileHelper;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;
import oracle.rat.tfa.util.TFACLogger;
import oracle.rat.tfa.util.Utilities;

import org.apache.commons.io.FileUtils;

public class TFAAccessManager 
{   
	/**
	 * Writes one "host!name!type!allowed" line per stored user whose account exists on this host,
	 * e.g. "node1!alice!USER!true". Users with no local account are skipped without any output. An
	 * exception while iterating is logged and ends the output, so lines already written stay in
	 * the writer.
	 */
	public static void listTFAUsers(PrintWriter outWriter)throws DatabaseException
	{
		List<TFAUser> allUsers 	 = TFAAccessManager.getAllUsers();
            	// The host name is trimmed once and reused as the first field of every line.
            	String host    	 = (new Host()).getHostname().trim();
		TFAUser user;

		if(allUsers != null) 
		{ 
			try
			{	
				Iterator iterator = allUsers.iterator();
				while ( iterator.hasNext())
				{
					user = (TFAUser) iterator.next();
					if ( Utilities.isUserExists(user.getUserName()) )
						outWriter.println(host+"!"+user.getUserName()+"!"+user.getUserType()+"!"+ user.isAllowed() );
				}
			} 
			catch(Exception exception) 
			{
				TFACLogger.logger.error("TFAAccessManager: Exception in listTFAUsers: "+exception.getMessage()); 
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes the entity through a fresh TFAUserDA's primary index. put inserts or overwrites by
	 * user name, which is why blockTFAUser and unblockTFAUser reuse it to save a changed allowed
	 * flag.
	 */
	private static void addTFAUser(TFAUser tfaUser)
	{
		new TFAUserDA().pIdx.put(tfaUser);
	}
    
	/**
	 * Adds a user only when no entry with this name exists, so a duplicate returns false and
	 * leaves the stored entry untouched. For type "USER", keys and then directories are created
	 * after the record is stored. If key creation throws, the record stays stored but the method
	 * returns false and logs the failure. Any other type gets only the record.
	 */
	public static boolean addTFAUser(String userName, String userType, boolean allowed)
	{        
		TFAUser tfaUser  = new TFAUser(userName, userType, allowed);
		boolean status   = false;
	        
		try
		{	
                	if(TFAAccessManager.getTFAUser(userName) == null) 
			{
                    		addTFAUser(tfaUser);
                    		if(userType.equals("USER"))
                    		{
			 		// createKeysForUser throws on failure, which skips createDirsForUser;
			 		// createDirsForUser catches its own errors and does not throw.
			 		TFAAccessManager.createKeysForUser(userName);
			 		TFAAccessManager.createDirsForUser(userName);
                    		}
                    		TFACLogger.logger.info("TFAAccessManager: Added access to user '"+tfaUser.getUserName()+"'");
                    		status = true;
                	}
			else
                    		TFACLogger.logger.info("TFAAccessManager: User '"+tfaUser.getUserName()+"' is already in TFA Access List");
            	}  
		catch(Exception exception) 
		{
                	TFACLogger.logger.error("TFAAccessManager: Unable to add User '"+tfaUser.getUserName()+"'" );
            	}
        	
		return(status);
	}
	
	/**
	 * Looks the user up by trimmed name and deletes the record. Key files are removed only when
	 * the delete reports success and the entry is of type USER. An unknown name returns false
	 * without logging anything.
	 */
	public static boolean removeTFAUser(String userName)
	{
		TFAUser existingUser = TFAAccessManager.getTFAUser(userName.trim());
		boolean status 	     = false;
		
		if(existingUser != null)
		{
			status = TFAAccessManager.removeTFAUser(existingUser);
			if(status && existingUser.getUserType().equals("USER"))
			{
			    TFACLogger.logger.info("TFAAccessManager: Removing keys for user "+existingUser.getUserName());
			    TFAAccessManager.removeKeysForUser(existingUser.getUserName());
			}
			TFACLogger.logger.info("TFAAccessManager: Removing access for '"+existingUser.getUserName()+"', Status : "+status);
		}
		
		return(status);
	}
	
	/**
	 * Deletes by primary key; the index returns false when no record with that name was present.
	 */
	private static boolean removeTFAUser(TFAUser tfauser)
	{
		return(new TFAUserDA().pIdx.delete(tfauser.getUserName()));
	}
    
	/**
	 * Returns a string so that callers can tell three outcomes apart: "failed" for an unknown
	 * user, "alreadyblocked" when allowed is already false, and "blocked" after allowed=false has
	 * been saved by re-putting the whole entity.
	 */
	public static String blockTFAUser(String userName)
	{
		TFAUser existingUser = TFAAccessManager.getTFAUser(userName);
		String status   = "failed";
		
		if(existingUser != null)
		{
		    if(! existingUser.isAllowed()) 
			return "alreadyblocked";

		    existingUser.setAllowed(false);
		    TFAAccessManager.addTFAUser(existingUser);
		    status = "blocked";
		    TFACLogger.logger.info("TFAAccessManager: Access blocked for '"+existingUser.getUserName()+"', Status : "+status);
		}
		
		return(status);
	}
	
	/**
	 * Returns true only when the user existed and was blocked. Unknown users and users who are
	 * already allowed both return false, so callers cannot tell those two cases apart.
	 */
	public static boolean unblockTFAUser(String userName)
	{
		TFAUser existingUser = TFAAccessManager.getTFAUser(userName);
		boolean status       = false;
		
		if(existingUser != null)
		{
		    
		    if(! existingUser.isAllowed()) 
		    {
			existingUser.setAllowed(true);
			TFAAccessManager.addTFAUser(existingUser);
			status = true;
			TFACLogger.logger.info("TFAAccessManager: Access unblocked for '"+existingUser.getUserName()+"', Status : "+status);
		    }
		}
		
		return(status);
	}
	
	/**
	 * Trims the name before lookup. A null name throws NullPointerException, and a missing key
	 * yields null.
	 */
	public static TFAUser getTFAUser(String userName)
	{
		return(new TFAUserDA().pIdx.get(userName.trim()));
	} 
    
	/**
	 * Copies every entity into a list so that the cursor can be closed in the finally block before
	 * returning. The cursor is opened without a transaction. On any error the partial or empty
	 * list is returned, never null.
	 */
	public static List<TFAUser> getAllUsers()
	{
		List<TFAUser> tfaUsers_list = new ArrayList<TFAUser>();
		
		try
		{
			EntityCursor<TFAUser>	tfaUsers;
			DbManager meme= DbManager.getInstance();
			EntityStore estore =meme.getEntityStore();
			// The String key class passed here has to match the primary key type declared on
			// TFAUser.
			tfaUsers = estore.getPrimaryIndex(String.class, TFAUser.class).entities();
			try
			{
			for(TFAUser tfaUser : tfaUsers) 
			{
				tfaUsers_list.add(tfaUser);
			}
			}
			finally
			{
			tfaUsers.close();
			}
		}
		catch(Exception exception )
		{
			TFACLogger.logger.error("TFAAccessManager: Exception in getAllUsers: "+exception.getMessage()); 
			exception.printStackTrace();
		}
		
		return(tfaUsers_list);
	} 
    
	/**
	 * Deletes every record inside one transaction and removes key files for USER records as it
	 * goes. The transaction is committed only after full iteration, and true is returned only
	 * after that commit. On an exception the cursor is closed and the transaction aborted, so the
	 * records come back, but key files already deleted for earlier users stay deleted.
	 */
	public static boolean removeAllTFAUsers() 
	{
		boolean status        		     = false;
		Transaction transactionForRemove     = null;        
		EntityCursor<TFAUser> usersList      = null;
		TFAUser tfaUser;
		
		// get a reference to the primary index 
		// so we can efficiently delete
        	try
                {
                	transactionForRemove = DbManager.getInstance().getEnvironment().beginTransaction(null, null);
                	CursorConfig cursorConfig = new CursorConfig();
                	// The cursor reads with read-uncommitted isolation under the same transaction
                	// that performs the deletes.
                	cursorConfig.setReadUncommitted(true);
                	PrimaryIndex<String,TFAUser> usersIndex = DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, TFAUser.class);
                	usersList = usersIndex.entities(transactionForRemove, cursorConfig);
                	try
                    	{
                        	Iterator iterator = usersList.iterator();
                        	while ( iterator.hasNext())
                        	{
                            		tfaUser = (TFAUser)iterator.next();
                            		TFACLogger.logger.info("TFAAccessManager: Removing Access for '"+tfaUser.getUserName()+"'");
                            		usersIndex.delete(transactionForRemove, tfaUser.getUserName());
                            		if(tfaUser.getUserType().equals("USER"))
                            		{
						removeKeysForUser(tfaUser.getUserName());
                            		}
                        	}
                        	// The cursor has to be closed before commit, because the library
                        	// rejects committing a transaction that still has open cursors.
                        	// Nulling both references afterwards keeps the catch block from
                        	// closing or aborting them a second time.
                        	usersList.close(); 
                        	usersList = null;
                        	transactionForRemove.commit(); 
                        	transactionForRemove = null;
                        	status = true;
                    	}
			catch( Exception e) 
                    	{
				TFACLogger.logger.error("TFAAccessManager: Exception in removeAllTFAUsers: "+e.getMessage());
				e.printStackTrace();

				if(usersList != null) 
		    			usersList.close(); 
				if(transactionForRemove != null)
		    			transactionForRemove.abort(); 
				transactionForRemove = null;
			}
		} 
		catch (Exception e) 
		{
			TFACLogger.logger.error("TFAAccessManager: Exception in outer removeAllTFAUsers: "+e.getMessage());
			e.printStackTrace();
		}
        
        	return(status);
    	}
    
	/**
	 * Adds default users in three steps: the ORACLE_OWNER value from crsconfig_params under the
	 * crs home, then the ade user property if it is set, then on non-Windows systems the owners of
	 * discovered homes. status is overwritten by each step, so the result reflects only the last
	 * step that ran. For example, an owner added successfully followed by a failing
	 * addSIOracleUsers returns false.
	 */
	public static boolean addDefaultTFAUsers()
	{
		String crsConfigParamsFile = Properties.crsHome + File.separator + "crs" 	+ File.separator + "install" + File.separator + "crsconfig_params";

		BufferedReader input			= null;
		File configParamsFile			= new File(crsConfigParamsFile);
		boolean status				= false;
		
		HashMap<String,String> defaultUsers = new HashMap<String,String>();
		
		if(configParamsFile.exists())
		{
			try
			{
			    
				input = new BufferedReader(new FileReader (configParamsFile.getAbsolutePath()));
				String line;

				while ( (line=input.readLine()) != null)
				{
					if (line.startsWith("ORACLE_OWNER="))
					{
						// substring(13) drops the 13-character prefix "ORACLE_OWNER=", so
						// "ORACLE_OWNER=grid " yields "grid".
						String defaultUserName = line.substring(13).trim();
						status = TFAAccessManager.addTFAUser(defaultUserName, "USER", true);
						// Recorded so that addSIOracleUsers skips this owner when it collects home
						// owners.
						defaultUsers.put(defaultUserName, "TRUE");
TFACLogger.logger.debug("TFAAccessManager resetTFAUsers addTFAUser("+defaultUserName+") status : "+status);
					}
				}

				input.close();

			}
			catch (FileNotFoundException e) 
			{
				TFACLogger.logger.error("TFAAccessManager : FileNotFoundException for "+configParamsFile.getAbsolutePath());
			}
			catch (IOException e) 
			{
				TFACLogger.logger.error("TFAAccessManager : IOException in getting default users");
			}
		}
		else
		{
			TFACLogger.logger.error("TFAAccessManager: Unable to add default Users and Groups to TFA as file "+configParamsFile.getAbsolutePath() +" not exist");
		}

		// The ade user is added whether or not the config file existed.
		if(Properties.adeUser != null && Properties.adeUser.length() > 0)
		{
TFACLogger.logger.debug("TFAAccessManager resetTFAUsers ade user status : "+status);
		    status = TFAAccessManager.addTFAUser(Properties.adeUser, "USER", true);
		}
		
		if(! Properties.isWindows() )
		{
			status = TFAAccessManager.addSIOracleUsers(defaultUsers);
TFACLogger.logger.debug("TFAAccessManager resetTFAUsers addSIOracleUsers() status : "+status);
		}

		return status;
	}
  
	/**
	 * Grants access only when the account exists on this host, a record exists for it, and its
	 * allowed flag is true. Blocked or unknown users get false.
	 */
	public static boolean checkUserAccess(String user)
	{
		boolean status   = false;
		
		if(Utilities.isUserExists(user))
		{
		    TFAUser existingUser = getTFAUser(user);
		    if(existingUser != null && existingUser.isAllowed()) 
		    {
		    	status = true;
		    }
		}
		
TFACLogger.logger.debug("TFAAccessManager: Checking access for '"+user+"',  Access Status :" + status);

		return(status);
	}
	
	/**
	 * Asks sourceNode whether currentUser has access by sending "sourceNode:checktfaaccess:user".
	 * It returns false at once when sourceNode is the local host, so only peers are queried. Lines
	 * are read until SUCCESS (true), FAILED (false), or the not-secured message, which is
	 * forwarded to tfaOut while the result stays false. Other lines are logged and skipped. A
	 * refused connection, an unknown host or an I/O error all yield false.
	 */
	public static boolean checkUserAccessOnRemote(String sourceNode, String currentUser, PrintWriter tfaOut) 
	{
            SSLSocket smsSocket   	= null;
            PrintWriter out       	= null;
            BufferedReader in     	= null; 
            String inputLine 	 	= null;
            String host =  (new Host()).getHostname().trim();

            String remoteRequest    = null;
            boolean status        = false;
    
            String trustStore 		= Properties.trustStore;
            String trustStorePassword 	= Properties.trustStorePassword;
    
            try
            {
        	remoteRequest = sourceNode +":checktfaaccess:"+ currentUser;

	        // The comparison is exact and case-sensitive against the trimmed local host name.
	        if(sourceNode.equals(host))
		    return (status);

TFACLogger.logger.debug("Making Socket connection to :" + sourceNode);
                // The port comes from Global and the truststore from Properties. A null return
                // means no connection was made.
                smsSocket = SocketManager.getSecureSocketConnection(sourceNode.trim(), Global.getSocketPort(), trustStore, trustStorePassword);
                    
                if(smsSocket != null) 
                {
                	// Autoflush is on, so println sends the request line immediately.
                	out = new PrintWriter(smsSocket.getOutputStream(), true);
                	out.println(remoteRequest); 
                    
                	in  = new BufferedReader(new InputStreamReader(smsSocket.getInputStream())); 

                	// stop reading at the first recognised reply
                	while ((inputLine = in.readLine()) != null) 
                	{
TFACLogger.logger.debug("checkUserAccessOnRemote: From "+sourceNode+" : "+inputLine);
                    		if (inputLine.equals("SUCCESS"))
				{
				    status = true;
				    break;
				}
				else if (inputLine.equals("FAILED"))
				{
                        	    status = false;
                        	    break;            
				}
				else if(inputLine.equals("TFA is not yet secured to run all commands") && tfaOut != null)
				{
				    tfaOut.println("TFA is not yet secured to run all commands");
				    break;
				}

                	}
                	
                	in.close();
                	in = null;
			// On this path the socket is closed here; the finally block closes only the reader.
			if ( ! smsSocket.isClosed() )
                    		smsSocket.close();
                }
                else 
		{
			TFACLogger.logger.error("Connection refused! " + sourceNode);
                    	status = false;
		}
            }
            catch (UnknownHostException e) 
            {
		TFACLogger.logger.info("Unknown Host: "+sourceNode);
            }
            catch (IOException e) 
            {
		TFACLogger.logger.info("Unable to communicate with Host : "+ sourceNode);
		TFACLogger.logger.error("TFAAccessManager : IOException in checkUserAccessOnRemote");
        
            } 
            finally 
            {
		try
                {
		    if(null != in)
                        in.close();
		    in = null;
                }
                catch(IOException e) { 
		TFACLogger.logger.error("TFAAccessManager : Exception in checkUserAccessOnRemote while closing resources: "+e.getMessage());
                }
            }
            
            return status;
    	}
    
	/**
	 * Clears the user list and then rebuilds the defaults. Defaults are added only if the clearing
	 * transaction committed, so a failed clear leaves the existing list in place and returns
	 * false.
	 */
	public static boolean resetTFAUsers()
	{
		boolean status = false;
    	
		try
		{
			status = TFAAccessManager.removeAllTFAUsers();
TFACLogger.logger.debug("TFAAccessManager resetTFAUsers removeAllTFAUsers() status : "+status);
			if(status)
			{
				status = TFAAccessManager.addDefaultTFAUsers();
TFACLogger.logger.debug("TFAAccessManager resetTFAUsers addDefaultTFAUsers() status : "+status);
			}
		}
		catch(Exception e)
		{
			TFACLogger.logger.error("TFAAccessManager: Unable to restore TFA Users");
		}
		
		return status;
	}
	
	/**
	 * Sends "localHost:action:user" to every host in the TFAHost table other than this one, using
	 * a case-insensitive compare, one connection at a time. For each host it reads until a line
	 * equals DONE or starts with the expected success or failure text. The outcome is only logged,
	 * not returned. A null socket writes "Connection refused" to outWriter and moves on, but an
	 * I/O or unknown-host exception ends the whole loop, so later hosts are not contacted.
	 */
	public static void performActionsInRemoteNodes( String userName, PrintWriter outWriter, String actionName,String expectedSuccessMessage,String expectedFailureMessage) 
	{
            SSLSocket smsSocket      	= null;
            PrintWriter out       	= null;
            BufferedReader in 		= null; 
            String inputLine 		= null;
            String remoteHost	 	= null;
            String remoteRequest    	= null;
            String host 	 	= (new Host()).getHostname().trim();
    
	    EntityCursor<TFAHost> tfaHosts 	= null;
            TFAHost tfaHost;
    
            String trustStore 		= Properties.trustStore;
            String trustStorePassword 	= Properties.trustStorePassword;
    
            CursorConfig cursorConfig = new CursorConfig();
            cursorConfig.setReadUncommitted(true);

            try
            {
                // Reads the host table with a null transaction and a read-uncommitted cursor.
                tfaHosts = DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, TFAHost.class).entities(null, cursorConfig);
                // Built once, since the request is the same for every host; its first field is the
                // local host name.
                remoteRequest = host+":"+actionName.trim()+":"+userName;
    
		Iterator iterator = tfaHosts.iterator();
                while ( iterator.hasNext())
                {
		    tfaHost = (TFAHost) iterator.next();
		    remoteHost = tfaHost.getHostname();

		    if(!remoteHost.equalsIgnoreCase(host))
		    {
TFACLogger.logger.debug("Making Socket connection to :" + remoteHost);

                	smsSocket = SocketManager.getSecureSocketConnection(remoteHost.trim(), Global.getSocketPort(), trustStore, trustStorePassword);

                	if(smsSocket == null) 
                	{
                	    	outWriter.println("TFAAccessManager : Connection refused!" + remoteHost);
                	    	continue;
                	}
                	    
                	out = new PrintWriter(smsSocket.getOutputStream(), true);
                	out.println(remoteRequest); 
                    
                	in = new BufferedReader(new InputStreamReader(smsSocket.getInputStream()));
                    
                	// read until the first status line from the remote node
                	while ((inputLine = in.readLine()) != null) 
                	{
				// The expected messages are trimmed before the prefix match. An empty expected
				// message matches every line, because startsWith("") is true.
				if ( inputLine.equals("DONE") || (inputLine.startsWith(expectedSuccessMessage.trim())) || (inputLine.startsWith(expectedFailureMessage.trim())))
				{
TFACLogger.logger.debug("TFAAccessManager: Status from "+remoteHost+" : "+inputLine);
					break;
				}
		    }
		    in.close();
		    in = null;
		       
		    if ( ! smsSocket.isClosed() )
			smsSocket.close();
		}
            }
		     
            }
            catch (UnknownHostException e) 
            {
		TFACLogger.logger.info("TFAAccessManager : Don't know about host: "+remoteHost);
            }
            catch (IOException e) 
            {
		TFACLogger.logger.info("TFAAccessManager : Couldn't get I/O for the connection to Host : "+ remoteHost);
		TFACLogger.logger.error("TFAAccessManager : IOException in performActionsInRemoteNodes");
            } 
            finally 
            {
		try
                {
			tfaHosts.close();
                	tfaHosts = null;
                	if(null != in)
                		in.close();
                	in = null;
                }
                catch(Exception e) { TFACLogger.logger.error("TFAAccessManager : Exception in performActionsInRemoteNodes while closing resources: "+e.getMessage()); }
            }
	}
    
	/**
	 * Runs "tfactl access setupdir -user name" from the bin directory under tfa home and drains
	 * its stdout into the debug log. The command is passed as an argument array, so a name is
	 * never split on spaces. The success message is logged once stdout reaches end of stream.
	 */
	public static void createDirsForUser(String userName) 
	{
		String tfaHome = Properties.tfaHome;
		String tfaCtlFile = tfaHome + File.separator + "bin" + File.separator + "tfactl";
                
		// This string form is used only for logging; the array form below is what executes.
		String setuptfa = tfaCtlFile + " access setupdir -user " +  userName;
		String[] setuptfaCmd = { tfaCtlFile, "access", "setupdir", "-user", userName };
		BufferedReader in = null;

                try 
                {
TFACLogger.logger.debug("Trying to execute command : " + setuptfa);
                	Process p;
			p = Runtime.getRuntime().exec(setuptfaCmd);

			in = new BufferedReader(new InputStreamReader(p.getInputStream()));     

			String line = null;

			while ((line = in.readLine()) != null) 
			{
TFACLogger.logger.debug("Output : " + line);
			}

			in.close();
			in = null;
TFACLogger.logger.debug("Successfully setup dirs for user " + userName);
                }
                catch (Exception e) 
                {
                	TFACLogger.logger.error("TFAAccessManager : Exception in setupdirs");
                } 
                finally 
                {
                	try
                	{
                		if(null != in)
                			in.close();
                		in = null;
                	}
                	catch(IOException e) { TFACLogger.logger.error("TFAAccessManager : Exception in createDirsForUser while closing resources: "+e.getMessage()); }
                }
    	}
    
	/**
	 * Creates keys for every USER entry whose private key file under internalDir/.root is missing,
	 * leaving existing keys untouched. An exception for one user propagates and stops the loop for
	 * the remaining users.
	 */
	public static void createKeysForUser() throws Exception
	{
		List<TFAUser> allUser = getAllUsers();
		String userName, trimOutUserName, keyBaseDir, privKeyFileName;
		
		for(TFAUser eachUser : allUser ) 
		{
		    if(eachUser.getUserType().equals("USER"))
		    {
                	userName        = eachUser.getUserName();
                	// The escaped name has to produce the same file name as in the private
                	// overload and in removeKeysForUser, or this existence check would miss
                	// existing keys.
                	trimOutUserName = Properties.getEscapedUserName(userName);
			keyBaseDir = Properties.internalDir + File.separator + ".root";
			privKeyFileName = keyBaseDir + File.separator + trimOutUserName + "_mykey" + ".rsa";
        
			if(! (new File(privKeyFileName)).exists() ) 
			{
				createKeysForUser(userName);
			}
		    }
		}
	}
	
	/**
	 * Generates an RSA pair as "<escaped>_mykey.rsa" and ".rsa.pub" under internalDir/.root and
	 * makes both files mode 400. It then copies the public key into dataDir/.<escaped>, chowns
	 * that directory to the user and the user's group, and sets it to 700. The group is looked up
	 * with "id -g -n", using a platform-specific path on Solaris and AIX.
	 */
	private static void createKeysForUser(String user) throws Exception	
	{
		String userName = Properties.getUserName();
		String trimOutUserName = Properties.getEscapedUserName(user);
		String keyBaseDir = Properties.internalDir + File.separator + ".root";
		String privKeyFileName = keyBaseDir + File.separator + trimOutUserName + "_mykey" + ".rsa";
                
		File rootDir = new File(keyBaseDir);
        
			if(! rootDir.exists() ) 
			{
				// Mode 700 is applied only when the directory is created here; an existing
				// directory keeps its mode.
				rootDir.mkdirs(); 
            			FileHelper.changePermission( "700", keyBaseDir );
			}
			KeyGen keyGen = new KeyGen();

			keyGen.generateKeyFiles("rsa", privKeyFileName, user);
        
			String publicKeyFileName = keyBaseDir + File.separator + trimOutUserName + "_mykey" + ".rsa.pub";
			FileHelper.changePermission( "400", privKeyFileName );
			FileHelper.changePermission( "400", publicKeyFileName );

			String userStoreDir = Properties.dataDir + File.separator + "." + trimOutUserName;
			File userStore = new File(userStoreDir);
			// Default id path; it is replaced just below on Solaris and AIX.
			String[] command = { "/usr/bin/id", "-g", "-n", user };

			if(Properties.isSolaris()) 
                		command = new String[] { "/usr/xpg4/bin/id", "-g", "-n", user };
			if(Properties.isAIX()) 
                		command = new String[] { "/bin/id", "-g", "-n", user };
                
			// Stays empty on Windows or when the id call fails. Exceptions from the lookup are
			// printed, not rethrown.
			String group = "";
			try 
			{
				if(! Properties.isWindows() ) 
				{
					Process p = Runtime.getRuntime().exec(command);
					BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
					// Only the first output line is read, which for "id -g -n" is the group name.
					group = in.readLine();
					in.close();
					int result = p.waitFor();
				}
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace(); 
			}

			if(! userStore.exists() ) 
				userStore.mkdirs();
			FileHelper.copy(publicKeyFileName, userStoreDir, "1");
			try 
			{
				if(! Properties.isWindows() ) 
					Runtime.getRuntime().exec(new String[] { "chown", "-R", user + ":" + group, userStoreDir });
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
			}

			FileHelper.changePermission("700", userStoreDir);
	}
	
	/**
	 * Only root on Unix, or an admin user on Windows, proceeds; anyone else gets debug log lines
	 * and an early return. It deletes the private and public key in .root and then, recursively,
	 * the user's data directory .<escaped>. Missing files are skipped, and delete failures are
	 * logged rather than thrown.
	 */
	private static void removeKeysForUser(String user) 
	{
		String userName = Properties.getUserName();
		String trimOutUserName = Properties.getEscapedUserName(user);
		
		if(Properties.isWindows())
		{
		    if(!Properties.isWindowsAdminUser())
		    {
TFACLogger.logger.debug("User '"+userName+"' do not have permissions to run removeKeysForUser.");
TFACLogger.logger.debug("DONE");
		    	return;
		    }
		}
		else if(!userName.equals("root"))
		{
TFACLogger.logger.debug("User '"+userName+"' do not have permissions to run removeKeysForUser.");
TFACLogger.logger.debug("DONE");
		    return;
		}
		    
		try
		{
			String privKeyFileName = trimOutUserName + "_mykey" + ".rsa";
			String publicKeyFileName = trimOutUserName + "_mykey" + ".rsa.pub";
			String keyBaseDir = Properties.internalDir + File.separator + ".root";
			File privateKey   = new File(keyBaseDir + File.separator + privKeyFileName);
			File publicKey    = new File(keyBaseDir + File.separator + publicKeyFileName);
			File userPublicKey = new File(Properties.dataDir + File.separator + "."+trimOutUserName);
    
			TFACLogger.logger.info("TFAAccessManager: Removing Private Key "+privateKey.getAbsolutePath());
			if(privateKey.exists() && ! privateKey.delete()) 
			{
				TFACLogger.logger.error("Unable to remove Private Key : "+privateKey.getAbsolutePath());
			}
    
			TFACLogger.logger.info("TFAAccessManager: Removing Private Key "+publicKey.getAbsolutePath());
			if(publicKey.exists() && ! publicKey.delete()) 
			{  
				TFACLogger.logger.error("Unable to remove Public Key : "+publicKey.getAbsolutePath());
			}
    
			TFACLogger.logger.info("TFAAccessManager: Removing User Public Key "+userPublicKey.getAbsolutePath());
			if(userPublicKey.exists() )
			{  
			    	FileUtils.deleteDirectory(userPublicKey);
			}
			
		}
		catch(Exception e)
		{
			TFACLogger.logger.error("TFAAccessManager: Exception in removeKeysForUser : "+e.getMessage());
			e.printStackTrace();
		}
	}
    
	/**
	 * Finds home directories from oratab and from the inventory named in oraInst.loc. It collects
	 * their distinct owners, excluding root, results starting with "ERROR:", and names already in
	 * defaultUsers, then adds each owner as an allowed USER. It returns false if any add fails,
	 * including when the user already exists, since addTFAUser returns false for duplicates.
	 */
	private static boolean addSIOracleUsers( HashMap<String,String> defaultUsers)
	{

		boolean status 			= true;

                String oratabLocation 		= File.separator + "etc" + File.separator + "oratab";
                String oraInstLocation 		= File.separator + "etc" + File.separator + "oraInst.loc";
                String oracleHomeLocation   	= null;
		File oratabFileObj		= new File(oratabLocation);
		File oraInstFileObj		= new File(oraInstLocation);

		// The fallback is chosen only by whether oratab exists under /etc; oraInst.loc is switched
		// to the /var/opt path too, even if it exists under /etc.
		if(! oratabFileObj.exists())
		{
			oratabLocation = File.separator + "var" + File.separator + "opt" + File.separator + "oracle" + File.separator + "oratab";

			oratabFileObj = new File(oratabLocation);

			oraInstLocation = File.separator + "var" + File.separator + "opt" + File.separator + "oracle" + File.separator + "oraInst.loc";

			oraInstFileObj = new File(oraInstLocation);

		}

TFACLogger.logger.debug("TFAAccessManager: Oratab File : "+oratabLocation);
TFACLogger.logger.debug("TFAAccessManager: OraInst File : "+oraInstLocation);

		ArrayList<String> oracleHomes  = new ArrayList<String>();
		
		BufferedReader inWriter = null;

		try
		{
			if (oratabFileObj.exists()) 
			{  
    			try
				{
    			    	inWriter = new BufferedReader(new FileReader(oratabFileObj));

                    		String line = null;
                    		while((line = inWriter.readLine())!=null) 
                    		{
                        		line = line.trim();
            
                        		if(line.length() > 0 && (! line.startsWith("#")))
                        		{
TFACLogger.logger.debug("TFAAccessManager: LINE : "+line);
                            			// oratab lines are colon-separated, with the home path in
                            			// the second field: "db1:/u01/app/db:N" gives
                            			// "/u01/app/db". A line with no colon throws, which ends
                            			// the oratab parse through the inner catch.
                            			oracleHomeLocation = line.split(":")[1].trim();
                            			// Only paths that exist as directories are kept.
                            			if(new File(oracleHomeLocation).isDirectory())
					    			oracleHomes.add(oracleHomeLocation);
					}
                    		}
				    inWriter.close();
				    inWriter = null;
				}
				catch(Exception e) 
				{
					TFACLogger.logger.error("TFAAccessManager: Exception while adding SI Oracle Users :" + e.getMessage());
				}
				finally
				{
					if(null!=inWriter)
						inWriter.close();
				}
			}
			else
			{
				TFACLogger.logger.error("TFAAccessManager: Oratab File "+oratabLocation+" not exists");
			}    
                
			if(oraInstFileObj.exists())
			{
				try
				{
					String inventoryLoc     = "";
					String inventoryFile	= null;

					inWriter = new BufferedReader(new FileReader(oraInstFileObj));

					String line = null;

					while((line = inWriter.readLine())!=null) 
					{
						line = line.trim();

						// If several inventory_loc lines appear, the last one wins.
						if(line.length() > 0 && line.startsWith("inventory_loc="))
						{
TFACLogger.logger.debug("TFAAccessManager: LINE : "+line);
							inventoryLoc = line.split("=")[1].trim();
TFACLogger.logger.debug("TFAAccessManager: Inventory Location: "+inventoryLoc);	
						}
					}
					inWriter.close();
					inWriter = null;
					// With no inventory_loc line, inventoryLoc stays "" and the path becomes
					// separator + "ContentsXML/inventory.xml", which is rooted at the filesystem
					// top.
					inventoryFile = inventoryLoc  + File.separator + "ContentsXML" + File.separator + "inventory.xml";
					oraInstFileObj = new File(inventoryFile);
TFACLogger.logger.debug("TFAAccessManager: Inventory File: "+inventoryFile);
					if(oraInstFileObj.exists())
					{
						String dirNode = null;
						inWriter = new BufferedReader(new FileReader(oraInstFileObj));

						while((line = inWriter.readLine())!=null) 
						{

							line = line.trim();

							if(line.length() > 0 && line.startsWith("<HOME NAME="))
							{
TFACLogger.logger.debug("TFAAccessManager: LINE : "+line);
								// Takes the third space-separated token and the value after its
								// "=". For example, `<HOME NAME="h1" LOC="/u01/db" TYPE="O"/>`
								// gives the token `LOC="/u01/db"`, then `"/u01/db"`, and /u01/db
								// once the quotes are removed. This relies on the location being
								// the third token.
								dirNode = line.split(" ")[2].trim().split("=")[1].trim();
								dirNode = dirNode.replace("\"", "");
TFACLogger.logger.debug("TFAAccessManager: Oracle Home Location: "+dirNode);
								if(new File(dirNode).isDirectory())
									oracleHomes.add(dirNode);
							}
						}	
						inWriter.close();
						inWriter = null;
					}
				}
				catch(Exception e) 
				{
					TFACLogger.logger.error("TFAAccessManager: Exception while adding SI Oracle Users :" + e.getMessage());
				}
				finally
				{
					if(inWriter != null)
	  	    				inWriter.close();
				}
			}
			else
			{
				TFACLogger.logger.error("TFAAccessManager: OraInst File "+oraInstLocation+" not exists");
			}
                
			// The set removes duplicates, so an owner of several homes is added only once.
			Set<String> oracleUsers = new HashSet<String>();
			String dirOwner = null;

			Iterator iterator = oracleHomes.iterator();
			while ( iterator.hasNext())
			{
				oracleHomeLocation = (String) iterator.next();
				dirOwner = FileHelper.getFileOwner(oracleHomeLocation);
TFACLogger.logger.debug("TFAAccessManager: Owner of "+oracleHomeLocation+" : "+dirOwner);
				// A null owner, a result starting with "ERROR:", root, and owners already added as
				// defaults are all skipped.
				if(dirOwner != null && (! dirOwner.startsWith("ERROR:")) && (! dirOwner.equalsIgnoreCase("root")) && (! defaultUsers.containsKey(dirOwner)) )
				{
					oracleUsers.add(dirOwner);
				}
			}

			iterator = oracleUsers.iterator();

			while ( iterator.hasNext())
			{
				String oracleUser = (String) iterator.next();
				if ( ! addTFAUser(oracleUser, "USER", true) )
				{
					status = false;
					TFACLogger.logger.error("TFAAccessManager: Failed to add Oracle User :" + oracleUser);
				}
			}
		
		}
		catch(Exception e) 
		{
			TFACLogger.logger.error("TFAAccessManager: Exception while adding SI Oracle Users :" + e.getMessage());
		}

		return status;
	}
    
}
