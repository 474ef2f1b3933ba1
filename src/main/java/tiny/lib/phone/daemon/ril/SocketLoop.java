package tiny.lib.phone.daemon.ril;

import java.io.IOException;

import tiny.lib.natives.net.LocalSocket;
import tiny.lib.phone.daemon.command.Command;
import tiny.lib.phone.daemon.io.CommandCodec;

/**
 * A thread's loop over one local socket: reads commands with the codec and hands them to the
 * listener; writes go through sendMessage from any thread.
 */
public abstract class SocketLoop<T extends Command> implements Runnable {

    public interface ErrorListener {
        void onError(Throwable error, boolean restart);
    }

    protected final String name;
    protected volatile boolean running;
    protected LocalSocket socket;
    protected final CommandCodec<T> codec;
    protected final CommandListener<T> reader;
    /** Holds one command; BaseCommandIO reads up to 8192 bytes into it. */
    protected final byte[] buffer = new byte[8192];
    public ErrorListener errorListener;

    protected SocketLoop(String name, CommandCodec<T> codec, CommandListener<T> reader) {
        this.name = name;
        this.codec = codec;
        this.reader = reader;
    }

    @Override
    public void run() {
        running = true;
        processLoop();
    }

    protected abstract void processLoop();

    protected void reportError(IOException e) {
        if (errorListener != null) {
            errorListener.onError(e, running);
        }
    }

    public void close() {
        running = false;
    }

    public synchronized void sendMessage(T command) {
        try {
            codec.writeCommand(socket.getOutputStream(), command);
        } catch (IOException e) {
            reportError(e);
        }
    }

    public LocalSocket getSocket() {
        return socket;
    }
}
