package oracle.upgrade.commons.pojos;

/**
 * A count-down latch whose count can be set again for the next run.
 */
public final class WLatch {

    private int count;

    private WLatch() {
    }

    public static WLatch newInstance() {
        return new WLatch();
    }

    public synchronized void reset(int count) {
        this.count = count;
        notifyAll();
    }

    public synchronized void countDown() {
        if (count > 0 && --count == 0) {
            notifyAll();
        }
    }

    public synchronized void await() throws InterruptedException {
        while (count > 0) {
            wait();
        }
    }
}
