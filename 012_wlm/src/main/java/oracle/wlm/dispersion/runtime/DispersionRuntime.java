package oracle.wlm.dispersion.runtime;

import oracle.wlm.dispersion.rules.data.DispersionInput;
import oracle.wlm.dispersion.rules.data.DispersionOutput;
import oracle.wlm.event.WLMEventPublisher;
import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.servercommon.rulesengine.AutoActionEvent;

/**
 * Interface for the auto-placement runtime components.
 *
 */

public interface DispersionRuntime {

    /**
     * Starts the sub-components of the runtime.
     * @throws WLMException
     */
    void start() throws WLMException;

    /**
     * Stops the runtime and all its sub-components.
     * @throws WLMException
     */
    public void stop() throws WLMException;

    /**
     * Returns the current dispersion input.
     * @return the current dispersion input. Never returns <code>null</code>;
     */
    public DispersionInput getDispersionInput();

    /**
     * Returns the dispersion output resulting from running the rules on the current dispersion input.
     * @return the current dispersion output. Never returns <code>null</code>;
     */
    public DispersionOutput getDispersionOutput();

    /**
     * Returns the {@link WLMEventPublisher} which is used to communicate action information.
     * @return the event publisher. Never returns <code>null</code>;
     */
    public WLMEventPublisher<AutoActionEvent> getEventPublisher();

    /**
     * Checks if this runtime is still valid.
     *
     * @return true if still valid.
     */
    public boolean isStillValid();

    /**
     * Handles a dispersion exception.
     * @param throwable the exception
     */
    public void handleDispersionException(Throwable throwable);

    /**
     * Checks if the runtime is in a healthy state.
     */
    public void checkHealth();


    /**
     * Possible states of the runtime.
     * ONLINE           : normal collection/rules execution.
     */
    public enum State {
        /**
         * The declaration order fixes ordinal() and compareTo(). Reordering the constants changes
         * both.
         */
        INIT,
        IDLE,
        ONLINE
    }

}
