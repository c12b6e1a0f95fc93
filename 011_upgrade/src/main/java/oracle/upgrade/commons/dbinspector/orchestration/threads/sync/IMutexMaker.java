package oracle.upgrade.commons.dbinspector.orchestration.threads.sync;

import java.util.Map;
import java.util.concurrent.Semaphore;

import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * Makes the mutexes that fixups hold while they run, by container name.
 */
public interface IMutexMaker {
    void prepareMutexes(Map<String, Semaphore> mutexes, UpgradeConfig uc);
}
