/*
 * Pulls a finished collection zip, its .txt companion and its diagcollect log from a remote host
 * into the local repository, as the work of one stored action. run splits the action's arguments
 * and looks up the zip record by UUID. It builds the target path under the repository, or under a
 * tfaForZip subdirectory, and skips the transfer when that path falls outside the repository or
 * the file already exists. doTransfer opens one SSL socket and sends colon-separated requests on
 * it in a fixed order: fetch the zip, delete it remotely, fetch the .txt, delete it, fetch the
 * log, delete it, then delete the console log and, when tfaForZip is set, that name too. The one
 * input stream carries every file in turn, so each read loop stops at the byte count given in the
 * arguments.
 */
package oracle.rat.tfa;

import com.sleepycat.je.CursorConfig;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.net.ssl.SSLSocket;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.entity.ZipEntity;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;
import oracle.rat.tfa.util.StringUtil;
import oracle.rat.tfa.util.TFACLogger;

public class DoZipTransfer implements Runnable {

    /**
     * Action whose request arguments drive the transfer. run reads it with no null check, so run
     * needs the one-argument constructor.
     */
    private Action callingAction = null;

    public DoZipTransfer() {
    }

    public DoZipTransfer(Action callingAction) {
        this.callingAction = callingAction;
    }

    @Override
    public void run() {
        String actionRequestArgs = callingAction.getActionRequestArgs();

        TFACLogger.logger.debug("Args in DoZipTransfer : " + actionRequestArgs);

        // Fields in order: UUID, zip size, .txt size, diagcollect log size, tag, and an optional
        // sixth naming a subdirectory. Fewer than five fields throws
        // ArrayIndexOutOfBoundsException here.
        String[] args = actionRequestArgs.split(Properties.TFAARGSEP);

        String zipFileUUID           = args[0];
        String sizeOfFile            = args[1];
        String sizeOfTxtFile         = args[2];
        String sizeOfDiagCollectFile = args[3];
        String tag                   = args[4];


        String tfaForZip = null;
        if (args.length > 5) {
            tfaForZip = args[5];
        }

        // The zip record supplies the remote host to pull from and the short file name used both
        // remotely and locally.
        ZipEntity zip = ZipEntity.getZipForUUID(zipFileUUID);

        String hostIP = zip.getHostname();
        String shortZipFileName = zip.getFileNameShort();

        String fileName = RepositoryManager.getInstance().getDirectory() + File.separator + shortZipFileName;
        // With tfaForZip set, the file lands one level deeper, as repository/<tfaForZip>/<name>.
        // tfaForZip is taken from the request arguments as is.
        if (tfaForZip != null) {
            fileName = RepositoryManager.getInstance().getDirectory() + File.separator + tfaForZip + File.separator + shortZipFileName;
        }

        // Canonical resolution of '..' and links happens inside isInsideDirectory. As on every
        // return from run, the action is still marked complete and stored.
        if (!isInsideDirectory(RepositoryManager.getInstance().getDirectory(), fileName)) {
            TFACLogger.logger.error(fileName + " is outside the repository. Not copying from " + hostIP);
            callingAction.setActionComplete();
            callingAction.store();
            return;
        }

        File f = new File(fileName);
        // An existing file means it was already delivered, so nothing is requested from the host.
        if (f.exists()) {
            TFACLogger.logger.debug(fileName + " already exists in repository. Not copying from " + hostIP);
            callingAction.setActionComplete();
            callingAction.store();
            return;
        } else {
            TFACLogger.logger.debug("Making a request to " + hostIP + " to transfer " + fileName);
        }

        // While the repository reports itself closed, no transfer starts, but the action is still
        // completed below.
        if (RepositoryManager.getInstance().isRepositoryOpen()) {
            doTransfer(hostIP, shortZipFileName, zipFileUUID, sizeOfFile, sizeOfTxtFile, tfaForZip, tag, sizeOfDiagCollectFile);
        } else {
            TFACLogger.logger.info("The Repository is full and closed.");
        }

        callingAction.setActionComplete();
        callingAction.store();
    }

    private void doTransfer(String hostIP, String shortZipFileName, String zipFileUUID, String sizeOfFile,
            String sizeOfTxtFile, String tfaForZip, String tag, String sizeOfDiagCollectFile) {

        String myHostname = new Host().getHostname();
        // Request format is host:doziptransfer:file:uuid, with :tfaForZip appended when set. The
        // bytes read back on this socket are taken as the zip.
        String remoteRequestStr = myHostname + ":doziptransfer:" + shortZipFileName + ":" + zipFileUUID;
        if (tfaForZip != null) {
            remoteRequestStr = myHostname + ":doziptransfer:" + shortZipFileName + ":" + zipFileUUID + ":" + tfaForZip;
        }

        TFACLogger.logger.debug("fileName to be transferred : " + shortZipFileName);

        InputStream socketReadStream = null;
        BufferedReader socketReader  = null;

        CursorConfig cc = new CursorConfig();
        cc.setReadUncommitted(true);

        try {

            String trustStore = Properties.trustStore;
            String trustStorePassword = Properties.trustStorePassword;

            // A null socket means no connection. Returning here lets run complete the action with
            // no file written.
            SSLSocket socket = SocketManager.getSecureSocketConnection(hostIP.trim(), Global.getSocketPort(), trustStore, trustStorePassword);
            if (socket == null) {
                TFACLogger.logger.debug("Unable to connect to " + hostIP);
                return;
            }

            socketReadStream = socket.getInputStream();
            socketReader = new BufferedReader(new InputStreamReader(socketReadStream));

            TFACLogger.logger.debug("Remote Request: " + remoteRequestStr);
            TFACLogger.logger.debug("I AM :: " + myHostname + "TFAHOST is : " + hostIP);
            TFACLogger.logger.debug("Making Socket connection to :" + hostIP);

            // Autoflush makes each println go out at once, before the code blocks reading the
            // reply.
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.println(remoteRequestStr);

            FileOutputStream fos        = null;
            BufferedOutputStream bos    = null;
            File zipFile                = null;

            FileOutputStream fosTxt     = null;

            FileOutputStream fosLog     = null;
            BufferedOutputStream bosLog = null;

            try {
                byte[] bytes = new byte[8192];
                int bytesRead = 0;
                int total = 0;

                String directory = RepositoryManager.getInstance().getDirectory();
                String filePath  = directory + File.separator + shortZipFileName;

                if (tfaForZip != null) filePath  = directory + File.separator + tfaForZip + File.separator + shortZipFileName;

                // The path is rebuilt here independently of run, so the containment check is
                // repeated before the file is created.
                if (!isInsideDirectory(directory, filePath)) {
                    throw new IOException(filePath + " is outside the repository");
                }

                zipFile = new File(filePath);
                fos = new FileOutputStream(filePath);
                bos = new BufferedOutputStream(fos);

                TFACLogger.logger.debug("Reading from socket input stream of " + hostIP + " TO " + filePath);
                TFACLogger.logger.debug("Transferring file of size : " + Long.valueOf(sizeOfFile));

                // Example with sizeOfFile 20000 and full 8192-byte reads: total goes 8192, 16384,
                // then 20000, and the loop breaks at the exact size rather than waiting for end of
                // stream. A stream that ends at 15000 exits the loop with total below the size.
                while ((bytesRead = socketReadStream.read(bytes)) != -1) {
                        if (Long.valueOf(sizeOfFile) > total) {
                    		bos.write(bytes, 0, bytesRead);
                    		bos.flush();
                    		total += bytesRead;
                    		if (total == Long.valueOf(sizeOfFile)) {						
                    		    break;
                    		}
                        } else {
                            break;
                        }
                }

                TFACLogger.logger.debug("Total number of bytes written = " + total);
                if (total < Long.valueOf(sizeOfFile)) {
                    throw new IOException("Received " + total + " of " + sizeOfFile + " bytes for " + filePath);
                }
                bos.close();
                // Clearing zipFile marks the zip as complete, so a failure in a later step does
                // not make the catch delete it.
                zipFile = null;

                // The remote copy is deleted only after the whole zip has arrived and its stream
                // is closed.
                doRemoteFileDelete(out, myHostname, shortZipFileName, tfaForZip);

                byte[] bytesTxt = new byte[8192];
                bytesRead = 0;
                total = 0;

                // The .txt is requested under the zip's name with verb transferzipinfo and stored
                // locally as the zip path plus .txt.
                String remoteRequestStrTxt = myHostname + ":transferzipinfo:" + shortZipFileName;
                if (tfaForZip != null) remoteRequestStrTxt = myHostname + ":transferzipinfo:" + shortZipFileName + ":" + tfaForZip;

                out.println(remoteRequestStrTxt);

                String zipInfoFilePath = directory + File.separator + shortZipFileName;
                if (tfaForZip != null) zipInfoFilePath  = directory + File.separator + tfaForZip + File.separator + shortZipFileName;
                zipInfoFilePath += ".txt";

                if (!isInsideDirectory(directory, zipInfoFilePath)) {
                    throw new IOException(zipInfoFilePath + " is outside the repository");
                }

                fosTxt = new FileOutputStream(zipInfoFilePath);
                BufferedOutputStream bosTxt = new BufferedOutputStream(fosTxt);

                TFACLogger.logger.debug("Reading from socket input stream of " + hostIP + " TO " + zipInfoFilePath);

                // Same count-bounded read as for the zip, limited by sizeOfTxtFile.
                while ((bytesRead = socketReadStream.read(bytesTxt)) != -1) {
                    if (Long.valueOf(sizeOfTxtFile) > total ) {
                    		bosTxt.write(bytesTxt, 0, bytesRead);
                    		bosTxt.flush();
                    		total += bytesRead;
        
                    		if (total == Long.valueOf(sizeOfTxtFile)) {
                    		    break;
                    		}
                    	} else {
                    	    break;
                    	}
                }

                TFACLogger.logger.debug("Total number of bytes written = " + total);
                bosTxt.close();

                doRemoteFileDelete(out, myHostname, shortZipFileName + ".txt", tfaForZip);

                bytesTxt = new byte[8192];
                bytesRead = 0;
                total = 0;

                // The log name comes from the tag and the host name after
                // StringUtil.getReplacementFor. For example, tag t1 gives diagcollect_t1_<replaced
                // host>.log. The same name is used for the remote request, the local file and the
                // remote delete.
                String localHostname = StringUtil.getReplacementFor(hostIP);
                String consoleName   = "diagcollect_" + tag + "_" + localHostname + ".log";

                remoteRequestStrTxt = myHostname + ":transferlog:" + consoleName;
                if (tfaForZip != null) remoteRequestStrTxt = myHostname + ":transferlog:" + consoleName + ":" + tfaForZip;

                out.println(remoteRequestStrTxt);

                zipInfoFilePath = directory + File.separator + consoleName;
                if (tfaForZip != null) zipInfoFilePath  = directory + File.separator + tfaForZip + File.separator + consoleName;

                if (!isInsideDirectory(directory, zipInfoFilePath)) {
                    throw new IOException(zipInfoFilePath + " is outside the repository");
                }

                fosLog = new FileOutputStream(zipInfoFilePath);
                bosLog = new BufferedOutputStream(fosLog);

                TFACLogger.logger.debug("Reading from socket input stream of " + hostIP + " TO " + zipInfoFilePath);

                // Count-bounded read limited by sizeOfDiagCollectFile.
                while ((bytesRead = socketReadStream.read(bytesTxt)) != -1) {
                    if (Long.valueOf(sizeOfDiagCollectFile) > total) {
                    		bosLog.write(bytesTxt, 0, bytesRead);
                    		bosLog.flush();
                    		total += bytesRead;
        
                    		if (total == Long.valueOf(sizeOfDiagCollectFile)) {
                    		    break;
                    		}
                        } else {
                            break;
                        }
                }

                TFACLogger.logger.debug("Total number of bytes written = " + total);
                bosLog.close();

                doRemoteFileDelete(out, myHostname, consoleName, tfaForZip);

                // The console log is never fetched, only deleted on the remote side, under the
                // same tag and host naming.
                String consoleFileName = "diagcollect_console_" + tag + "_" + localHostname + ".log";
                TFACLogger.logger.debug("Sending delete for " + consoleFileName);

                if (tfaForZip != null)
                    TFACLogger.logger.debug("tfaForZip " + tfaForZip);

                doRemoteFileDelete(out, myHostname, consoleFileName, tfaForZip);

                // Last, the tfaForZip name itself is sent for deletion with no subdirectory
                // suffix.
                if (tfaForZip != null)
                    doRemoteFileDelete(out, myHostname, tfaForZip, null);

            } catch (Exception fne) {
                // Any failure skips all remaining requests. A zip not fully received is removed so a
                // later run transfers it again; other files already written stay in the repository.
                fne.printStackTrace();
                if (null != zipFile) {
                    if (null != fos) {
                        fos.close();
                    }
                    zipFile.delete();
                }
            } finally {
                // Runs after both success and the catch, releasing the local file handles.
                if (null != fos) {
                    fos.close();
                }
                if (null != bos) {
                    bos.close();
                }
                if (null != fosTxt) {
                    fosTxt.close();
                }
                if (null != fosLog) {
                    fosLog.close();
                } 
                if (null != bosLog) {
                    bosLog.close();
                }
            }

            // Closes the socket after all requests. An exception before this point goes to the
            // outer catch, and the finally below still closes the input stream.
            if (!socket.isClosed()) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != socketReadStream) {
                    socketReadStream.close();
                }
                if (null != socketReader) {
                    socketReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both paths are made canonical, so '..' and links are resolved, then compared by whole path
     * components with Path.startsWith. For example, /repo/../etc/x resolves to /etc/x and is
     * outside /repo, and /repo2/x is not inside /repo. An IOException while resolving counts as
     * outside.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            File base = new File(directory + File.separator).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return target.toPath().startsWith(base.toPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends one host:dozipdelete:file line, with :tfaForZip appended when set. No reply is read.
     */
    private void doRemoteFileDelete(PrintWriter out, String myHostname, String fileToBeDeleted, String tfaForZip) {
        String remoteRequestStrTxt = myHostname + ":dozipdelete:" + fileToBeDeleted;
        if (tfaForZip != null) remoteRequestStrTxt = myHostname + ":dozipdelete:" + fileToBeDeleted + ":"+ tfaForZip;
        out.println(remoteRequestStrTxt);
    }
}
