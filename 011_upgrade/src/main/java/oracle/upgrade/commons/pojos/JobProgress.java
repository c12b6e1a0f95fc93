package oracle.upgrade.commons.pojos;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress of one job: the number of fixups to run in each container.
 */
public class JobProgress {

    private final Map<String, Integer> fixups = new HashMap<>();

    public void initFixups(Map<String, Integer> fixupNumbers) {
        fixups.clear();
        fixups.putAll(fixupNumbers);
    }
}
