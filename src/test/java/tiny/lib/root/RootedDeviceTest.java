package tiny.lib.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tiny.lib.misc.shell.RootSession;

/**
 * The app's root jobs against the rooted-device stand-in (stubs/bin/su, first on the tests' PATH):
 * commands reach the device's shell and are recorded, none runs on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RootedDeviceTest {

    private final File dir = new File(System.getenv("SU_STAND_IN_DIR"));

    @Before
    public void clearDevice() {
        dir.mkdirs();
        new File(dir, "commands").delete();
        new File(dir, "daemon-start").delete();
        new File(dir, "unrooted").delete();
    }

    @After
    public void rootAgain() {
        new File(dir, "unrooted").delete();
    }

    private List<String> commands() throws IOException {
        File file = new File(dir, "commands");
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }

    @Test
    public void rootCommandsGoToTheDeviceShell() throws IOException {
        RootSession session = RootSession.createDefault();
        assertTrue(session.isAlive());
        assertTrue(session.exec2("reboot").isSuccessful());
        assertEquals(Arrays.asList("done"), session.exec2("echo done").output);
        session.close();

        assertEquals(Arrays.asList("echo 1", "reboot", "echo done", "exit"), commands());
    }

    @Test
    public void withoutRootNoSessionAndNoCommand() throws IOException {
        Files.write(new File(dir, "unrooted").toPath(), new byte[0]);

        RootSession session = RootSession.createDefault();
        assertFalse(session.isAlive());
        assertFalse(session.exec2("reboot").isSuccessful());
        session.close();
        assertEquals(Collections.<String>emptyList(), commands());
    }
}
