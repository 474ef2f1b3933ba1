package tiny.lib.phone.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.LocalSocketAddress;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import tiny.lib.misc.ExFactory;
import tiny.lib.natives.NativeUtils;
import tiny.lib.natives.net.LocalSocket;
import tiny.lib.phone.daemon.logging.StartupOptions;
import tiny.lib.phone.daemon.ril.RilPair;

/**
 * A slot's RIL pair on the rooted device: preCreate, run on the daemon's thread, binds the socket
 * RILJ connects to next to rild.
 */
@RunWith(RobolectricTestRunner.class)
public class RilPairTest {

    @Test
    public void preCreateBindsTheRiljSocket() throws Exception {
        ExFactory.initContext(RuntimeEnvironment.getApplication());
        ExFactory.initUiHandler();
        NativeUtils.loadLibrary();
        final RilPair pair = new RilPair(new File("/dev/socket/rild"), new File("/dev/socket/rild-fw"), 0, new StartupOptions());
        FutureTask<Boolean> created = new FutureTask<>(new Callable<Boolean>() {
            public Boolean call() {
                return pair.preCreate();
            }
        });
        new Thread(created).start();
        while (!created.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(created.get());
        assertEquals(2, pair.state.get());
        LocalSocket rilj = new LocalSocket();
        rilj.connect(new LocalSocketAddress("rild-fw", LocalSocketAddress.Namespace.RESERVED));
        assertTrue(rilj.isConnected());
        rilj.close();
        pair.riljSocket.close();
        // the slot's handler threads go, or they would take the next daemon's slot 0 callbacks
        pair.handler.callbackThread.interrupt();
        pair.handler.handler.getLooper().quit();
    }
}
