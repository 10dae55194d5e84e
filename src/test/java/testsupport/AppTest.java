package testsupport;

import com.unity3d.player.UnityConsole;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's tests: before each test the app starts as in the console (server stand-ins, MyApplication,
 * the permission gate answered, MainActivity), through UnityConsole's host methods. The application is created
 * lazily, by UnityConsole.launch, after the server stand-ins are up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {

    @Before
    public void launchApp() {
        UnityConsole.launch();
    }

    /** One console line, e.g. call("GetGiftCode 1 r1 ABC"): runs MainActivity's method, then until quiet. */
    protected static Object call(String line) {
        return UnityConsole.call(line);
    }

    /** The payloads of the UnitySendMessage calls to method so far, in order. */
    protected static List<String> sent(String method) {
        List<String> payloads = new ArrayList<>();
        for (String m : UnityConsole.messages()) {
            String[] parts = m.split(" ", 4);
            if (parts.length == 4 && parts[2].equals(method)) {
                payloads.add(parts[3]);
            }
        }
        return payloads;
    }

    /** The last payload sent to method, or null when none was. */
    protected static String lastSent(String method) {
        List<String> payloads = sent(method);
        return payloads.isEmpty() ? null : payloads.get(payloads.size() - 1);
    }
}
