package oracle.upgrade.commons.dbinspector.orchestration.threads.sync;

import java.util.Map;
import java.util.concurrent.Semaphore;

import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * One mutex per container (CDB$ROOT and each PDB, or the SID of a non-CDB), so fixups of one
 * container run one at a time.
 */
public class ContainerMutexMaker implements IMutexMaker {

    @Override
    public void prepareMutexes(Map<String, Semaphore> mutexes, UpgradeConfig uc) {
        if (!uc.isCdb()) {
            mutexes.put(uc.getSID(), new Semaphore(1));
            return;
        }
        mutexes.put("CDB$ROOT", new Semaphore(1));
        for (String pdb : uc.getPdbNamesList()) {
            mutexes.put(pdb, new Semaphore(1));
        }
    }
}
