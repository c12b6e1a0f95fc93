package oracle.cluster.cmdtools;

import java.io.File;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.cluster.common.CommonBaseException;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.gridhome.RHPDeployOptions;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.install.ConfigurationSetup;
import oracle.cluster.remote.ExecCommandNoUserEq;
import oracle.cluster.remote.ExecException;
import oracle.cluster.remote.RemoteArgs;
import oracle.cluster.remote.RemoteFactory;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.cluster.remote.RhpAuthCommandFactory;
import oracle.cluster.remote.RhpAuthPluginException;
import oracle.cluster.remote.SecureFileTransfer;
import oracle.cluster.remote.SecureFileTransferException;
import oracle.cluster.util.CompositeOperationException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Prepares a CmdToolUtil for the rhphelper tool of one home. It copies the helper script, the
 * version-matched jar and, optionally, GI move and OSConfig perl files to the target node when
 * they cannot be run in place.
 */
public class RHPHELPERUtil {

  protected CmdToolUtil m_cmdtool = null;
  protected String m_home = null;
  protected Version m_homeVer = null;
  private RemoteUserInfo m_uInfo = null;
  protected String m_asUser = null;
  private String m_rhpScriptDst = null;
  private String m_rhpJarDst = null;
  private String m_rhpPerlDst = null;
  private String m_rhpPerlModDst = null;
  private String m_versionIDStr = null;
  protected boolean m_performCopy = true;
  private boolean m_rhpBoot = false;
  private boolean m_isOsconfigOp = false;
  // Cache the local node
  protected String m_localNode = null;
  // API mode indicator
  private boolean m_apiMode = false;
  // checkpoint path to get the bits in api mode
  private String m_checkPointPath = null;
  //Each class instance should have its own uid.  The uid is used to construct
  //the temp directory and version id
  private int m_uid = new UID().hashCode();
  // Per-instance directory for holding all the rhphelper needed files.
  private String m_helperDir = "/crs/install/rhpdata//helper/" + Integer.toString(m_uid) + File.separator;

  
  /**
   * Copy state shared through an RHPHelperCacheKey among instances targeting the same node, home
   * and user.
   */
  public enum CacheStatus {
    NOT_STARTED, IN_PROGESS, COMPLETE
  };
  
  /**
   * Copies the rhphelper files for m_home to the node, or to the local node when node is null.
   * With a null node there is no cache key, so every call copies again.
   */
  private void internalcopyRHPHelperFiles(String node, boolean isGIMove) throws CmdToolUtilException {

    RHPHelperCacheKey lockKey = null;
    if (node != null) {
      lockKey =
          new RHPHelperCacheKey().getLockObject(node, m_home,
              (m_asUser == null ? Utils.getCurrentUser() : m_asUser));
      Trace.out("Use Count : " + lockKey.getUseCounter() + " for key : " + lockKey);
      // Only the first caller for a given node, home and user does the copy. Others block here
      // until it finishes, then reuse its cached results.
      if (lockKey.getStatus() == CacheStatus.NOT_STARTED || lockKey.getStatus() == CacheStatus.IN_PROGESS) {
        synchronized (lockKey) {
          if (lockKey.getStatus() == CacheStatus.IN_PROGESS) {
            try {
              lockKey.wait();
            } catch (InterruptedException e) {
              Trace.out("Interrupted exception caught " + e.getMessage());
            }
          }
          /*
           * If the status is still NOT_STARTED, this thread does the copy
           * and caches the rhphelper data.
           */
          if (lockKey.getStatus() == CacheStatus.NOT_STARTED) {
            lockKey.setStatus(CacheStatus.IN_PROGESS);
          }
        }
      }
      if (lockKey.getStatus() == CacheStatus.COMPLETE) {
        Trace.out("Found the rhp data in the RHPHelperCacheKey " + lockKey);
        // Reuse the data cached for this node, home and user
        copyCachedData(lockKey);
        return;
      }

    }
    SecureFileTransfer sftp = null;

    try {
      m_localNode = Cluster.getLocalNode();
      /*
       * Local operation as the current user: no need to copy
       */
      if(m_uInfo == null && Utils.getCurrentUser().equals(m_asUser)) {
        m_performCopy = false;
        m_cmdtool = new CmdToolUtil("rhphelper", m_home + "/srvm/admin/");
        return;
      }

      // If in booting mode, set the default home version and skip version check
      // using SQL*PLUS.
      if (m_rhpBoot && m_homeVer == null) {
        m_homeVer = new Version();
      } else if (m_homeVer == null && m_uInfo != null) {
      SQLPLUSUtil sqlplusUtl = new SQLPLUSUtil(m_home, m_uInfo);
      m_homeVer = sqlplusUtl.getSQLPLUSVersion(node, m_asUser);
      Trace.out("home exists and version is %s", m_homeVer.toString());
      } else if (m_homeVer == null && m_uInfo == null) {
      SQLPLUSUtil sqlplusUtl = new SQLPLUSUtil(m_home);
      m_homeVer = sqlplusUtl.getSQLPLUSVersion(m_localNode, m_asUser);
      Trace.out("Local copy: home exists and version is %s", m_homeVer.toString());
      }
      /*
       * In API mode, use the home itself (non-cluster) or the checkpoint path as the GI path
       */
      String giHome = null;
      // A non-cluster API caller uses the home itself as the GI home. A clustered API caller uses
      // the checkpoint path.
      if (m_apiMode && !Cluster.isCluster()) {
        giHome = m_home;
      } else if (m_apiMode) {
        giHome = m_checkPointPath;
      } else {
        giHome = RHPDeployOptions.getInstance().getCRSHome();
      }
      Trace.out("GI home is %s", giHome);
      String rhpPerlSrc = null;
      String rhpOsconfigSrc = null;
      String rhpPerlModSrc = null;
      String rhpDataDir = m_home + "/crs/install/rhpdata/";
      String destDir = m_home + "/crs/install/rhpdata//helper/";

      /*
       * When copying, use the per-instance helper directory and
       * make the version id unique for this instance
       */
      if (m_performCopy) {
        destDir = m_home + m_helperDir;
        // The uid suffix keeps version ids distinct between instances. For example, with m_uid
        // 12345 the id is the home version followed by ":12345", and the helper directory ends in
        // "/helper/12345/".
        m_versionIDStr = m_homeVer.toString() + ":" + Integer.toString(m_uid);
      } else {
        m_versionIDStr = m_homeVer.toString();
      }
      if (m_uInfo != null) {
        m_cmdtool = new CmdToolUtil(m_uInfo, "rhphelper", destDir);
      } else {
        /*
         * When the operation needs to be performed locally, then copy
         * the appropriate files to /crs/install/rhpdata/helper
         * and execute the tool as asUser
         */
        m_cmdtool = new CmdToolUtil("rhphelper", destDir);
        destDir = destDir + "/crs/install/rhpdata//helper/";
        Trace.out("copy script and jar to %s to execute helper locally as user %s", destDir, m_asUser);
      }
      String rhpScriptSrc = giHome + "/srvm/admin/" + "rhphelper";
      m_rhpScriptDst = destDir + "rhphelper";

      // Pick the helper jar matching the home version
      String rhpJarSrc = null;
      // The pre-12c test comes first, so the narrower older range is matched before the pre-12.2
      // range.
      if (Version.isPre12c(m_homeVer)) {
        rhpJarSrc = giHome + "/jlib/" + "rhphelper112.jar";
        m_rhpJarDst = destDir + "rhphelper112.jar";
      } else if (Version.isPre122(m_homeVer)) {
        rhpJarSrc = giHome + "/jlib/" + "rhphelper12102.jar";
        m_rhpJarDst = destDir + "rhphelper12102.jar";
      } else {
        rhpJarSrc = giHome + "/jlib/" + "rhphelper122.jar";
        m_rhpJarDst = destDir + "rhphelper122.jar";
        Trace.out("RHP jar src path = %s", rhpJarSrc);
        Trace.out("RHP jar dest path = %s", m_rhpJarDst);
      }

      // Check whether we need to perform GI perl and GI perl module copy
      if (isGIMove) {
        if (Version.isPre12c(m_homeVer)) {
          rhpPerlSrc = giHome + "/srvm/admin/" + "rhpmovegi112.pl";
          m_rhpPerlDst = rhpDataDir + "rhpmovegi112.pl";
        } else if (Version.isPre122(m_homeVer)) {
          rhpPerlSrc = giHome + "/srvm/admin/" + "rhpmovegi.pl";
          m_rhpPerlDst = rhpDataDir + "rhpmovegi.pl";
        } else {
          rhpPerlSrc = giHome + "/srvm/admin/" + "rhpmovegi.pl";
          m_rhpPerlDst = rhpDataDir + "rhpmovegi.pl";
        }
        rhpPerlModSrc = giHome + "/crs/install/" + "crscpcfg.pm";
        m_rhpPerlModDst = rhpDataDir + "crscpcfg.pm";
      }

      // Check whether we need to perform OSConfig operation
      if (m_isOsconfigOp) {
        rhpOsconfigSrc = giHome + "/srvm/admin/" + "rhposconfig.pl";
      }

      // Perform the actual copy now
      if (m_performCopy && (m_uInfo == null)) {
        // Copy to a single node
        String[] nodeArr = new String[1];
        nodeArr[0] = (node != null ? node : m_localNode);
        Trace.out("copying to node %s...", nodeArr[0]);

        ClusterCmd clusterCmd = new ClusterCmd();
        // Create the directories explicitly if they are missing
        if (!clusterCmd.dirExists(nodeArr[0], rhpDataDir)) {
          clusterCmd.createDirWithParentPermsOnNodes(nodeArr, rhpDataDir, "755");
          clusterCmd.createDirWithParentPermsOnNodes(nodeArr, destDir, "755");
        }
        if (!clusterCmd.dirExists(nodeArr[0], destDir)) {
          clusterCmd.createDirWithParentPermsOnNodes(nodeArr, destDir, "755");
        }

        // Copy the binaries to node
        clusterCmd.copyFileToNode(rhpJarSrc, nodeArr[0], m_rhpJarDst);
        clusterCmd.copyFileToNode(rhpScriptSrc, nodeArr[0], m_rhpScriptDst);
      } else if (m_performCopy && (m_uInfo != null)) {
        Trace.out("Performing remote copy ...");
        RemoteFactory rf = RemoteFactory.getInstance();
        ExecCommandNoUserEq execCmd = rf.getExecCommandNoUserEq(new RemoteArgs(m_uInfo));
        // do a remote copy
        if (m_uInfo.getMode() != ConfigurationSetup.ConfigMethod.PLUGIN) {
          sftp = rf.getSecureFileTransfer(node, m_uInfo);
        }
        // Create the directories only if they do not exist
        if (!rf.isDirExists(rhpDataDir, node, new RemoteArgs(m_uInfo))) {
          rf.createDirOnNodes(new String[] { node }, rhpDataDir, m_asUser, m_uInfo, 755);
          rf.createDirOnNodes(new String[] { node }, destDir, m_asUser, m_uInfo, 755);
        } else {
          // May not be owned by asUser.
          Trace.out("Executing chown in case directory is not owned by asUser");
          // An existing rhpDataDir may belong to another user, so it is chowned recursively to
          // asUser before files are placed under it.
          execCmd.runCmd("/bin/chown", new String[] { "-R", m_asUser, rhpDataDir }, new String[] { node }, 120);
        }
        if (!rf.isDirExists(destDir, node, new RemoteArgs(m_uInfo))) {
          rf.createDirOnNodes(new String[] { node }, destDir, m_asUser, m_uInfo, 755);
        }
        // A sudo user cannot write straight into a directory owned by asUser. Files are staged in
        // a fresh /tmp directory, chowned to asUser, and then copied by asUser into place.
        if (m_uInfo.getMode() == ConfigurationSetup.ConfigMethod.SUDO && !m_uInfo.getUsername().equals(m_asUser)) {
          /*
           * If the asUser is different from the SUDO user, copy the files
           * to a tmp location, chown them to the asUser,
           * then copy them as asUser to the rhpdata/helper dir
           */
          int uid = new UID().hashCode();
          String tmpPath = "/tmp/helper" + Integer.toString(uid) + File.separator;
          
          Trace.out("creating temp dir : %s", tmpPath);
          rf.createDirOnNodes(new String[] { node }, tmpPath, m_uInfo.getUsername(), m_uInfo, 755);
          Trace.out("created temp dir : %s", tmpPath);

          List<String> copiedFiles = new ArrayList<String>();

          Trace.out("Copying %s to %s on node %s", rhpScriptSrc, tmpPath, node);
          sftp.put(rhpScriptSrc, tmpPath);
          sftp.chmod(0755, tmpPath + Utils.getFileNameFromPath(rhpScriptSrc));
          copiedFiles.add(tmpPath + Utils.getFileNameFromPath(rhpScriptSrc));

          Trace.out("Copying %s to %s on node %s", rhpJarSrc, tmpPath, node);
          sftp.put(rhpJarSrc, tmpPath);
          sftp.chmod(0755, tmpPath + Utils.getFileNameFromPath(rhpJarSrc));
          copiedFiles.add(tmpPath + Utils.getFileNameFromPath(rhpJarSrc));

          if (isGIMove) {
            Trace.out("Copying %s to %s on node %s", rhpPerlSrc, tmpPath, node);
            sftp.put(rhpPerlSrc, tmpPath);
            sftp.chmod(0755, tmpPath + Utils.getFileNameFromPath(rhpPerlSrc));
            copiedFiles.add(tmpPath + Utils.getFileNameFromPath(rhpPerlSrc));

            Trace.out("Copying %s to %s on node %s", rhpPerlModSrc, tmpPath, node);
            sftp.put(rhpPerlModSrc, tmpPath);
            sftp.chmod(0755, tmpPath + Utils.getFileNameFromPath(rhpPerlModSrc));
            copiedFiles.add(tmpPath + Utils.getFileNameFromPath(rhpPerlModSrc));

          }

          if (m_isOsconfigOp) {
            Trace.out("Copying %s to %s on node %s", rhpOsconfigSrc, tmpPath, node);
            sftp.put(rhpOsconfigSrc, tmpPath);
            sftp.chmod(0755, tmpPath + "rhposconfig.pl");
            copiedFiles.add(tmpPath + "rhposconfig.pl");
          }
          
          Trace.out("Chowning the files in temp path to " + m_asUser);
          List<String> chownCmdArgs = new ArrayList<String>();
          chownCmdArgs.add(m_asUser);
          for (String copiedFile : copiedFiles) {
            chownCmdArgs.add(copiedFile);
          }
          execCmd.runCmd("/bin/chown", Utils.convertListToStringArray(chownCmdArgs), new String[] { node }, 120);
          Trace.out("Copying the files from tmp path to final destination");
          ExecCommandNoUserEq execCmdAsUser = rf.getExecCommandNoUserEq(m_uInfo, m_asUser);
          // The cp calls rely on the order in which copiedFiles was filled: 0 is the script, 1 the
          // jar, 2 the GI perl script, 3 the perl module.
          execCmdAsUser.runCmd("/bin/cp", new String[] { copiedFiles.get(0), destDir }, new String[] { node }, 120);
          execCmdAsUser.runCmd("/bin/cp", new String[] { copiedFiles.get(1), destDir }, new String[] { node }, 120);
          /*
           * If this is GIMove, then also copy the perl scripts
           */
          if (isGIMove) {
            execCmdAsUser.runCmd("/bin/cp", new String[] { copiedFiles.get(2), rhpDataDir }, new String[] { node }, 120);
            execCmdAsUser.runCmd("/bin/cp", new String[] { copiedFiles.get(3), rhpDataDir }, new String[] { node }, 120);
          }

          // Perform the OSConfig copying here.
          if(m_isOsconfigOp) {
            Trace.out("Moving " + tmpPath + "rhposconfig.pl");
            execCmdAsUser.runCmd("/bin/cp", new String[] { tmpPath + "rhposconfig.pl", rhpDataDir }, new String[] { node }, 120);
          }
          
          
          Trace.out("removing temp dir : %s", tmpPath);
          try {
            // Failure to remove the temp directory is only traced. The cast assumes each caught
            // exception type is a ManageableEntityException.
            execCmd.runCmd("/bin/rm -rf", new String[] { tmpPath }, new String[] { node }, 120);
            Trace.out("removed temp dir : %s", tmpPath);
          } catch (InvalidArgsException | ExecException | CompositeOperationException e) {
            Trace.out("ignoring rmdir error : %s", ((ManageableEntityException) e).getMessage());
          }
          
        } else if (m_uInfo.getMode() != ConfigurationSetup.ConfigMethod.PLUGIN) {
          Trace.out("Copying %s to %s on node %s", rhpScriptSrc, destDir, node);
          sftp.put(rhpScriptSrc, destDir);
          sftp.chmod(0755, destDir + File.separator + Utils.getFileNameFromPath(rhpScriptSrc));

          Trace.out("Copying %s to %s on node %s", rhpJarSrc, destDir, node);
          sftp.put(rhpJarSrc, destDir);
          sftp.chmod(0755, destDir + File.separator + Utils.getFileNameFromPath(rhpJarSrc));

          if (isGIMove) {
            Trace.out("Copying %s to %s on node %s", rhpPerlSrc, rhpDataDir, node);
            sftp.put(rhpPerlSrc, rhpDataDir);
            sftp.chmod(0755, rhpDataDir + File.separator + Utils.getFileNameFromPath(rhpPerlSrc));
            Trace.out("Copying %s to %s on node %s", rhpPerlModSrc, rhpDataDir, node);
            sftp.put(rhpPerlModSrc, rhpDataDir);
            sftp.chmod(0755, rhpDataDir + File.separator + Utils.getFileNameFromPath(rhpPerlModSrc));
          }

          // Perform OSConfig copy here.
          if (m_isOsconfigOp) {
            Trace.out("Copying %s to %s on node %s", rhpOsconfigSrc, rhpDataDir, node);
            sftp.put(rhpOsconfigSrc, rhpDataDir);
            sftp.chmod(0755, rhpDataDir + File.separator + "rhposconfig.pl");
          }
          // Copied files may not be owned by asUser. Change if different
          // from asUser
          execCmd.runCmd("/bin/chown", new String[] { "-R", m_asUser, destDir }, new String[] { node }, 120);
        } else {
          String pluginName = m_uInfo.getPluginName();
          String[] nodeList = { node };
          HashMap<String,String> pluginArgs = m_uInfo.getPluginArgs();
          Trace.out("Copying %s to %s on node %s using plugin %s", rhpScriptSrc, destDir, node, pluginName);
          RhpAuthCommandFactory authFactory = new RhpAuthCommandFactory();
          authFactory.copyFileToNodes(pluginName, nodeList, pluginArgs, rhpScriptSrc, destDir);

          Trace.out("Copying %s to %s on node %s", rhpJarSrc, destDir, node);
          authFactory.copyFileToNodes(pluginName, nodeList, pluginArgs, rhpJarSrc, destDir);

          if (isGIMove) {
            // Copy the GI Perl script and Perl module
            Trace.out("Copying %s to %s on node %s", rhpPerlSrc, rhpDataDir, node);
            authFactory.copyFileToNodes(pluginName, nodeList, pluginArgs, rhpPerlSrc, rhpDataDir);
            Trace.out("Copying %s to %s on node %s", rhpPerlModSrc, rhpDataDir, node);
            authFactory.copyFileToNodes(pluginName, nodeList, pluginArgs, rhpPerlModSrc, rhpDataDir);
          }

          if (m_isOsconfigOp) {
            Trace.out("Copying %s to %s on node %s", rhpOsconfigSrc, rhpDataDir, node);
            authFactory.copyFileToNodes(pluginName, nodeList, pluginArgs, rhpOsconfigSrc, rhpDataDir);
          }
        }
      }
      /*
       * Save the found objects back to cached bucket
       */

      if (lockKey != null) {
        // Later instances with the same node, home and user restore these values through
        // copyCachedData instead of copying again. This includes this instance's m_uid and
        // m_helperDir, so they reuse this helper directory.
        lockKey.setData("m_homeVer", m_homeVer);
        lockKey.setData("m_versionIDStr", m_versionIDStr);
        lockKey.setData("m_rhpScriptDst", m_rhpScriptDst);
        lockKey.setData("m_cmdtool", m_cmdtool);
        lockKey.setData("m_rhpJarDst", m_rhpJarDst);
        lockKey.setData("m_rhpPerlDst", m_rhpPerlDst);
        lockKey.setData("m_rhpPerlModDst", m_rhpPerlModDst);
        lockKey.setData("m_uid", m_uid);
        lockKey.setData("m_helperDir", m_helperDir);
        lockKey.setData("m_performCopy", m_performCopy);
        lockKey.setData("m_isOsconfigOp", m_isOsconfigOp);
        lockKey.setData("m_uInfo", m_uInfo);
        Trace.out("Caching the rhphelper paths for u_id" + m_uid + " and key " + lockKey);

        /*
         * Now notify the other threads that we are done
         */
        synchronized (lockKey) {
          lockKey.setStatus(CacheStatus.COMPLETE);
          lockKey.notifyAll();
        }
      }
    } catch (CompositeOperationException combe) {
      Trace.out("%s: %s", combe.getClass().getSimpleName(), combe.getMessage());
      throw new CmdToolUtilException(combe);
    } catch (ClusterException | ExecException | InvalidArgsException | UtilException excp) {
      Trace.out("failed to copy rhphelper files due to %s : %s", excp.getClass().getName(), excp.getMessage());
      throw new CmdToolUtilException(excp);
    } catch (SecureFileTransferException ste) {
      Trace.out("SecureFileTransferException: " + ste);
      throw new CmdToolUtilException(ste);
    } catch (RhpAuthPluginException rape) {
      Trace.out("authentication plugin failed: " + rape);
      throw new CmdToolUtilException(rape);
    } catch (SoftwareModuleException sme) {
      Trace.out("%s: %s", sme.getClass().getSimpleName(), sme.getMessage());
      throw new CmdToolUtilException(sme);
    } finally {
      Trace.out("Clean up sftp");
      if (sftp != null && sftp.isConnected()) {
        sftp.disconnect();
      }
      // If the method ends while this thread still owns the copy (an exception, or the early local
      // return), the status goes back to NOT_STARTED. Waiters are woken so one of them can claim
      // and retry, rather than wait forever.
      if (lockKey != null && lockKey.getStatus() == CacheStatus.IN_PROGESS) {
        lockKey.setStatus(CacheStatus.NOT_STARTED);
        synchronized (lockKey) {
          lockKey.notifyAll();
        }
      }
    }
  }

}
