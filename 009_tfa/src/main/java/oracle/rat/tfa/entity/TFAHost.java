package oracle.rat.tfa.entity;

import java.io.Serializable;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

/**
 * A node of the TFA cluster.
 */
@Entity
public class TFAHost implements Serializable {

	@PrimaryKey
	private String hostname;

	private TFAHost() {
	}

	public TFAHost(String hostname) {
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}
}
