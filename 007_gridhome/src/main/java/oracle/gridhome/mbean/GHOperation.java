/*
 * Declares the string-based operations of the mbean package, one method per command named by an
 * action and an object such as roles, images, series, working copies, databases, clients, users,
 * audits, OS configuration, jobs and credentials. Apart from serverVersion, which takes no
 * arguments, each method takes a nameId followed by a second string, named secLevel in authStart
 * and input everywhere else, and returns a String. Every method but authStart and cancelOperation
 * declares Exception. Only signatures are fixed here; how nameId and input are read and what the
 * returned string holds is left to implementations.
 */
package oracle.gridhome.mbean;

/**
 * A concrete implementing class must define every method listed, so adding an operation here means
 * adding it to every such class.
 */
public interface GHOperation {

	/**
	 * The only parameterless operation; like most others it still declares Exception, so callers
	 * through this interface must handle or rethrow it.
	 */
	public String serverVersion() throws Exception;

	/**
	 * Implementations may narrow or drop the declared Exception on these methods, but code typed
	 * against GHOperation still has to catch it.
	 */
	public String addRole(String nameId, String input) throws Exception;

	public String configRole(String nameId, String input) throws Exception;

	public String deleteRole(String nameId, String input) throws Exception;

	public String grantRole(String nameId, String input) throws Exception;

	public String revokeRole(String nameId, String input) throws Exception;

	public String addImage(String nameId, String input) throws Exception;

	public String importIntoImage(String nameId, String input) throws Exception;

	public String registerImage(String nameId, String input) throws Exception;

	public String replicateImage(String nameId, String input) throws Exception;

	public String deleteImage(String nameId, String input) throws Exception;

	public String unregisterImage(String nameId, String input) throws Exception;

	public String configImage(String nameId, String input) throws Exception;

	public String promoteImage(String nameId, String input) throws Exception;

	public String addImageVisibility(String nameId, String input) throws Exception;

	public String delImageVisibility(String nameId, String input) throws Exception;

	public String modifyImage(String nameId, String input) throws Exception;

	public String addSeries(String nameId, String input) throws Exception;

	public String insertImageIntoSeries(String nameId, String input) throws Exception;

	public String deleteSeries(String nameId, String input) throws Exception;

	public String deleteImageFromSeries(String nameId, String input) throws Exception;

	public String configSeries(String nameId, String input) throws Exception;

	public String subscribeSeries(String nameId, String input) throws Exception;

	public String unsubscribeSeries(String nameId, String input) throws Exception;

	/**
	 * From here on, several methods are indented differently but keep the same nameId and input
	 * signature.
	 */
	public String addWorkingCopy(String nameId, String input) throws Exception; // Mark: Working Copy Management
        
    public String registerWorkingCopy(String nameId, String input) throws Exception;

    public String addDatabase(String nameId, String input) throws Exception;

    public String addPdbDatabase(String nameId, String input) throws Exception;
    
    public String moveDatabase(String nameId, String input) throws Exception;

    public String movePdbDatabase(String nameId, String input) throws Exception;
    
    public String upgradeDatabase(String nameId, String input) throws Exception;

    public String zdtupgradeDatabase(String nameId, String input) throws Exception;

    public String migrateDatabase(String nameId, String input) throws Exception;
        
    public String deleteWorkingCopy(String nameId, String input) throws Exception;

	/**
	 * Returns String like every other operation, not boolean.
	 */
	public String isPromptPass(String nameId, String input) throws Exception;
        
        public String deleteDatabase(String nameId, String input) throws Exception;

        public String deletePdbDatabase(String nameId, String input) throws Exception;

        public String configWorkingCopy(String nameId, String input) throws Exception ;
        
	public String configServer(String nameId, String input) throws Exception;

	public String resetServer(String nameId, String input) throws Exception;

	public String addClient(String nameId, String input) throws Exception;

	public String verifyClient(String nameId, String input) throws Exception;

	public String discoverClient(String nameId, String input) throws Exception;

	public String exportClient(String nameId, String input) throws Exception;

	public String deleteClient(String nameId, String input) throws Exception;

	public String configClient(String nameId, String input) throws Exception;

	public String modifyClient(String nameId, String input) throws Exception;

	public String configUser(String nameId, String input) throws Exception;

	public String deleteUser(String nameId, String input) throws Exception;

	public String addnodesWorkingCopy(String nameId, String input) throws Exception;

	public String deletenodesWorkingCopy(String nameId, String input) throws Exception;

	/**
	 * Takes secLevel instead of input and declares no checked exception, so an implementation
	 * cannot throw a checked exception from it and must handle such failures inside.
	 */
	public String authStart(String nameId, String secLevel);

	/**
	 * Also declares no checked exception, under the same rule as authStart, so its failures must
	 * be reported through the returned String or an unchecked exception.
	 */
	public String cancelOperation(String nameId, String input);

	public String registerUser(String nameId, String input) throws Exception;

	public String modifyUser(String nameId, String input) throws Exception;

	public String unregisterUser(String nameId, String input) throws Exception;

	public String addUserAction(String nameId, String input) throws Exception;

	public String modifyUserAction(String nameId, String input) throws Exception;

	public String queryUserAction(String nameId, String input) throws Exception;

	public String deleteUserAction(String nameId, String input) throws Exception;

	public String addImageType(String nameId, String input) throws Exception;

	public String modifyImageType(String nameId, String input) throws Exception;

	public String queryImageType(String nameId, String input) throws Exception;

	public String allowImageType(String nameId, String input) throws Exception;

	public String disallowImageType(String nameId, String input) throws Exception;

	public String deleteImageType(String nameId, String input) throws Exception;

	public String moveGIHome(String nameId, String input) throws Exception;

	public String upgradeGIHome(String nameId, String input) throws Exception;

	public String queryAudit(String nameId, String input) throws Exception;

	public String deleteAudit(String nameId, String input) throws Exception;

	public String modifyAudit(String nameId, String input) throws Exception;

	public String writeAudit(String nameId, String input) throws Exception;

	public String addnodesDatabase(String nameId, String input) throws Exception;

	public String deletenodesDatabase(String nameId, String input) throws Exception;

	public String instantiateImage(String nameId, String input) throws Exception;

	public String uninstantiateImage(String nameId, String input) throws Exception;

	public String exportServer(String nameId, String input) throws Exception;

	public String registerServer(String nameId, String input) throws Exception;

	public String unregisterServer(String nameId, String input) throws Exception;

	public String queryPeerserver(String nameId, String input) throws Exception;

	public String collectOsConfig(String nameId, String input) throws Exception;

	public String enableOsConfig(String nameId, String input) throws Exception;

	public String disableOsConfig(String nameId, String input) throws Exception;

	public String queryOsConfig(String nameId, String input) throws Exception;

	public String compareOsConfig(String nameId, String input) throws Exception;

	public String backupOsConfig(String nameId, String input) throws Exception;

	public String transferDir(String nameId, String input) throws Exception;

	public String executeCommand(String nameId, String input) throws Exception;

	public String queryJob(String nameId, String input) throws Exception;

	public String deployImage(String nameId, String input) throws Exception;

	public String updateClient(String nameId, String input) throws Exception;

	public String recoverNode(String nameId, String input) throws Exception;

	public String deleteJob(String nameId, String input) throws Exception;

	public String abortJob(String nameId, String input) throws Exception;

	public String resumeJob(String nameId, String input) throws Exception;

	public String addCredentials(String nameId, String input) throws Exception;

	public String queryCredentials(String nameId, String input) throws Exception;

	public String exportCredentials(String nameId, String input) throws Exception;

	public String importCredentials(String nameId, String input) throws Exception;

	public String deleteCredentials(String nameId, String input) throws Exception;

	public String updateWorkingCopy(String nameId, String input) throws Exception;

	public String modifyJob(String nameId, String input) throws Exception;

	/**
	 * Last operation; it follows the common nameId and input form and declares Exception.
	 */
	public String setupLocalRHPS(String nameId, String input) throws Exception;


}
