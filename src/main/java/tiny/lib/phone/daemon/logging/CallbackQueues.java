package tiny.lib.phone.daemon.logging;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import tiny.lib.phone.daemon.ril.RilHandler;

/**
 * One queue of callbacks per SIM slot: binder threads post work here, and each slot's RilHandler
 * runs it on its handler thread.
 */
public final class CallbackQueues {

    public interface Callback {
        void invoke(RilHandler handler);
    }

    public static final QueueList queues = new QueueList();

    private CallbackQueues() {
    }

    /**
     * A slot's queue is created on first use, so the daemon and its RilHandlers can reach it in
     * either order.
     */
    public static final class QueueList {
        private final CopyOnWriteArrayList<BlockingQueue<Callback>> list = new CopyOnWriteArrayList<>();

        public synchronized BlockingQueue<Callback> get(int slot) {
            while (list.size() <= slot) {
                list.add(new LinkedBlockingQueue<Callback>());
            }
            return list.get(slot);
        }
    }
}
