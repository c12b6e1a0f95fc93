package oracle.rat.tfa.entity;

import java.io.Serializable;
import java.util.UUID;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;

import oracle.rat.tfa.singletons.DbManager;

/**
 * A request to the daemon (name, requesting host and component, arguments), kept in the store.
 */
@Entity
public class Action implements Serializable {

	@PrimaryKey
	private String actionId = UUID.randomUUID().toString();
	private String actionName;
	private String fromHost;
	private String requester;
	private String actionRequestArgs;
	private boolean actionComplete;

	public Action(String actionName, String fromHost, String requester, String actionRequestArgs) {
		this.actionName = actionName;
		this.fromHost = fromHost;
		this.requester = requester;
		this.actionRequestArgs = actionRequestArgs;
	}

	private Action() {
	}

	public String getActionRequestArgs() {
		return actionRequestArgs;
	}

	public void setActionComplete() {
		actionComplete = true;
	}

	public void store() {
		DbManager.getInstance().getEntityStore().getPrimaryIndex(String.class, Action.class).put(this);
	}
}
