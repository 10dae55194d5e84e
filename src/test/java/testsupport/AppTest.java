/*
 * Holds the helpers every test uses to drive the app and read what it sent. call and guarded run
 * console lines; sent and lastSent parse UnityConsole's message log. unreachable points a host
 * setting at a dead local port for one call, and pingStatus asks the billing server directly. All
 * helpers are static and act on the UnityConsole state that launchApp sets up before each test.
 */
package testsupport;

import com.unity3d.player.UnityConsole;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import api.OctoMobApi;
import kotlin.Unit;
import network.ApiException;
import requests.PingPurchaseRequest;
import tortafen.octomobsdk.shared.PrefGame;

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

    /** Waits past the SDK's guard against repeated taps: EMAManager drops a call within 2 s of the last one it took. */
    protected static void passTapGuard() {
        try {
            // 2100 ms, 100 ms past the two-second window, so the next call is not taken for a
            // repeated tap.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** call(line) past the SDK's two-second guard against repeated taps. */
    protected static Object guarded(String line) {
        passTapGuard();
        return call(line);
    }

    /**
     * Runs call with a platform host setting (CheckUrl::setBaseUrl, CheckUrl::setServerUrl) pointed at a port of this
     * machine that nothing listens on, then sets it back to the host of endpoint, one of that setting's URLs.
     */
    protected static void unreachable(Consumer<String> setUrl, String endpoint, Runnable call) {
        String host = endpoint.replaceFirst("^(https://[^/]+).*", "$1");
        // Port 0 gets a free port. The socket closes at the end of this try, so nothing listens
        // there while call runs.
        try (ServerSocket socket = new ServerSocket(0)) {
            setUrl.accept(host + ":" + socket.getLocalPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            call.run();
        } finally {
            // Set back to the bare host in every case, so later calls reach the platform again.
            setUrl.accept(host);
        }
    }

    /** The OctoMob server's HTTP status for a ping of this order with this purchase token (200 when accepted). */
    protected static int pingStatus(long transactionId, String purchaseToken) {
        // A one-element array, because the lambda can only capture effectively final locals; it
        // stays 0 if the lambda never runs.
        final int[] status = {0};
        OctoMobApi.Companion.withApi("https://core.", api -> {
            try {
                api.ping(PrefGame.Companion.getInstance().gameId(), new PingPurchaseRequest(transactionId, purchaseToken),
                        PrefGame.Companion.getInstance().sessionToken()).execute();
                status[0] = 200;
            } catch (Exception e) { // Kotlin's ApiException is not declared
                // -1 for any failure that carries no HTTP status.
                status[0] = e instanceof ApiException ? ((ApiException) e).getStatus() : -1;
            }
            return Unit.INSTANCE;
        });
        return status[0];
    }

    /** The payloads of the UnitySendMessage calls to method so far, in order. */
    protected static List<String> sent(String method) {
        List<String> payloads = new ArrayList<>();
        for (String m : UnityConsole.messages()) {
            // Splits into at most 4 fields, so the payload keeps its own spaces. Field 3 is the
            // method name and field 4 the payload. For example "a b M x y" gives "x y", and "a b M
            // " gives the empty payload "".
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
