/*
 * Polls the local database instance list every 30 seconds and keeps real-time alert log tailing in
 * step with it, while stopThread has not been called and the global rtscan flag is true. Each pass
 * compares the new sorted list with the previous one held in the static instances list. Removed
 * instances have their tailing threads interrupted and dropped from Global.alertLogThreadMap.
 * Additions trigger a lite rediscovery followed by new tailing threads. When the scanner is not
 * running, the thread stores a startrtscan action instead of touching any threads.
 */
package oracle.rat.tfa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.rat.tfa.analysis.DriverClassMT;
import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.TFACLogger;
import oracle.rat.tfa.util.Utilities;
import oracle.tfa.common.HsJvmHeapDumper;

public class InstanceMonitor extends Thread {

    public InstanceMonitor() {
        HsJvmHeapDumper.installDumper(this);
    }

    public void run() {
        setName("InstanceMonitor");
        // Both conditions are rechecked each pass, so clearing rtscan ends the thread after the
        // current wait.
        while (!stopThread && Global.kvBool.get("rtscan")) {
            try {
                List<String> newList = Utilities.getOracleInstanceList(Properties.isWindows());
                if (newList.size() != 0) {
                    /* Sorted lists */
                    Collections.sort(newList);
                }

                if (instances.size() != 0) {
                    Collections.sort(instances);

                    if (!instances.equals(newList)) {
                        if (Global.isRtScanRunning()) {
                            /* Walk both sorted lists to find removed and added instances. */
                            boolean added = false;
                            int indexOld = 0;
                            int indexNew = 0;

                            // Example: old [a, c] and new [b, c]. a sorts before b, so a was
                            // removed. c sorts after b, so b was added. Then c matches c and both
                            // indexes reach the end.
                            while ((indexOld < instances.size()) && (indexNew < newList.size())) {
                                if (instances.get(indexOld).compareTo(newList.get(indexNew)) == 0) {
                                    /* do nothing; names match */
                                    indexOld++;
                                    indexNew++;
                                } else if (instances.get(indexOld).compareTo(newList.get(indexNew)) < 0) {
                                    /* previous list contains an extra element that current list does not, so instance has been removed */
                                    String instanceName = instances.get(indexOld);

                                    // Only a live thread is interrupted and removed from the map.
                                    Thread t = Global.alertLogThreadMap.get(instanceName);
                                    if (t != null) {
                                        if (t.isAlive()) {
                                            TFACLogger.logger.info("Stopping thread: " + t.getName() + " as instance " + instanceName + " is not running");
                                            ((DriverClassMT) t).interruptRTScan();
                                            Global.alertLogThreadMap.remove(instanceName);
                                        }
                                    }
                                    indexOld++;
                                } else {
                                    /* current list contains an extra element that previous list does not, so instance has been added... will start thread later */
                                    added = true;
                                    indexNew++;
                                }
                            }

                            // Old entries still left after the new list ran out were all removed.
                            while (indexOld < instances.size()) {
                                String instanceName = instances.get(indexOld);

                                Thread t = Global.alertLogThreadMap.get(instanceName);
                                if (t != null) {
                                    if (t.isAlive()) {
                                        TFACLogger.logger.info("Stopping thread: " + t.getName() + "as instance " + instanceName + " is not running");
                                        ((DriverClassMT) t).interruptRTScan();
                                        Global.alertLogThreadMap.remove(instanceName);
                                    }
                                }
                                indexOld++;
                            }

                            // added covers additions found inside the walk, and the index test
                            // covers those left after the old list ran out, as with old [a] and
                            // new [a, b].
                            if ((indexNew < newList.size()) || added) {
                                /* There were additions */
                                TFACLogger.logger.info("New instance(s) has/have been discovered adding new threads");
                                instances = newList;
                                // A directory-specific rediscovery first, so the new tails find the
                                // alert logs of databases started after the daemon.
                                RediscoveryThread rediscovery = new RediscoveryThread("lite");
                                rediscovery.start();
                                // join holds this monitor until rediscovery finishes, so the new
                                // tailing threads start only after it.
                                rediscovery.join();
                                Global.rtScanThread.addNewTailingThreads();
                            }
                        } else {
                            String fromHost = new Host().getHostname().trim();
                            TFACLogger.logger.info("InstanceMonitor restarting scanner: ");

                            // Storing the action is how this thread asks for the scanner to start;
                            // it starts nothing itself.
                            Action actionForStartRTScan = new Action("startrtscan", fromHost, "InstanceMonitor", "");
                            actionForStartRTScan.store();
                        }
                    } else {
                        if (Global.isRtScanRunning()) {
                            // With an unchanged list, a single instance missing from the thread
                            // map triggers one addNewTailingThreads call for the whole set.
                            for (String instance : instances) {
                                if (!Global.alertLogThreadMap.containsKey(instance)) {
                                    Global.rtScanThread.addNewTailingThreads();
                                    break;
                                }
                            }
                        } else {
                            String fromHost = new Host().getHostname().trim();
                            TFACLogger.logger.info("InstanceMonitor restarting scanner: ");

                            Action actionForStartRTScan = new Action("startrtscan", fromHost, "InstanceMonitor", "");
                            actionForStartRTScan.store();
                        }
                    }
                } else {
                    /* Nothing was running before and now there is an instance running */
                    if (newList.size() > 0 && !Global.isRtScanRunning()) {
                        String fromHost = new Host().getHostname().trim();
                        TFACLogger.logger.info("InstanceMonitor restarting scanner: ");

                        Action actionForStartRTScan = new Action("startrtscan", fromHost, "InstanceMonitor", "");
                        actionForStartRTScan.store();
                    }
                }

                instances = newList;

                TFACLogger.logger.debug("Instance List : " + instances.toString());

                TFACLogger.logger.debug("InstanceMonitor wait begins");
                synchronized (this) {
                    wait( 30 * 1000);
                }
                TFACLogger.logger.debug("InstanceMonitor wait ends");
            } catch (InterruptedException ie) {
                // An interrupt during the wait ends the loop.
                stopThread = true;
            } catch(Exception e) {
                // Any other error is printed, and the next pass comes after another 30-second
                // wait.
                e.printStackTrace();
                try {
                    synchronized (this) {
                        wait( 30 * 1000);
                    }
                } catch (InterruptedException ie) {
                    stopThread = true;
                }
            }
        } //while
    }

    /**
     * notifyAll wakes the 30-second wait so the flag is seen without delay.
     */
    public synchronized void stopThread() {
        stopThread = true;
        notifyAll();
    }

    private volatile boolean stopThread = false;
    public static List<String> instances = new ArrayList<String>();
}
