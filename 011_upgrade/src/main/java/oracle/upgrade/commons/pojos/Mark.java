/*
 * Holds the start and end times of one job stage.
 */
package oracle.upgrade.commons.pojos;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Optional;

import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * When a stage of a job started and ended. A new mark starts now.
 */
public class Mark implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Stage stage;
    /**
     * Set at construction, so getStart is empty only after setStart(null); end stays empty until
     * setEnd is called.
     */
    private LocalDateTime start = LocalDateTime.now();
    private LocalDateTime end;

    public Mark(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    public Optional<LocalDateTime> getStart() {
        return Optional.ofNullable(start);
    }

    public void setStart(LocalDateTime start) {
        this.start = start;
    }

    public Optional<LocalDateTime> getEnd() {
        return Optional.ofNullable(end);
    }

    public void setEnd(LocalDateTime end) {
        this.end = end;
    }
}
