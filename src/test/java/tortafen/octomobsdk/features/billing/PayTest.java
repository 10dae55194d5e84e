/*
 * Runs a paid purchase through the billing stub while Pay's listener is attached. otherInit sets
 * up billing, and an order is created directly through OctoMobApi. The purchase carries the user
 * id and the order id joined by a colon in its account id field. With the current transaction id
 * cleared, Pay must take the order id from that field and ping the purchase. The final check asks
 * the server to ping the same order with another token and expects 409.
 */
package tortafen.octomobsdk.features.billing;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.unity3d.player.UnityConsole;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.init.InitManager;

import org.junit.Test;

import java.util.Collections;

import api.OctoMobApi;
import api.Order;
import kotlin.Unit;
import testsupport.AppTest;
import tortafen.octomobsdk.TortaFenHelper;
import tortafen.octomobsdk.shared.PrefGame;

/** Pay's purchase listener: the transaction id from the obfuscated account id, and the ping of the purchase. */
public class PayTest extends AppTest {

    private static final String SKU = "com.cydemex.rpg.eternal.sword.m.gem980";

    @Test
    public void purchaseWithNoTransactionAtHandIsPingedForTheOrderInItsObfuscatedAccountId() {
        EMAManager.getInstance().otherInit();
        // Lets the posted connection setup run; without it the SKU query below would answer
        // disconnected.
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        final PrefGame pref = PrefGame.Companion.getInstance();
        final Order[] order = {null};
        OctoMobApi.Companion.withApi("https://core.", api -> {
            order[0] = api.createOrder(pref.gameId(), SKU, null, null, null, pref.sessionToken()).execute();
            return Unit.INSTANCE;
        });
        Pay pay = TortaFenHelper.getInstance().getPay();
        // With no transaction at hand, the listener can only learn the order from the purchase's
        // account id field.
        pay.setCurrentTransactionId(null);
        BillingClient client = pay.getBillingClient$game_layer();
        final SkuDetails[] details = {null};
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(SKU))
                .setType(BillingClient.SkuType.INAPP).build(), (result, list) -> details[0] = list.get(0));
        UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);

        // The switch is static, so it is turned off again in finally to keep later purchases
        // unpaid.
        BillingClient.setPaysForTests(true);
        try {
            client.launchBillingFlow(InitManager.getInstance().getActivity(), BillingFlowParams.newBuilder()
                    .setSkuDetails(details[0])
                    .setObfuscatedAccountId(TortaFenHelper.getInstance().getUserID() + ":" + order[0].getId())
                    .build());
            UnityConsole.runUntilQuiet(UnityConsole.CALL_TIMEOUT_MS);
        } finally {
            BillingClient.setPaysForTests(false);
        }
        // For example, an account id "u:42" must leave 42 as the current transaction id.
        assertEquals(Long.valueOf(order[0].getId()), pay.getCurrentTransactionId());
        // the ping verified the order with the purchase's token: another token is refused
        assertEquals(409, pingStatus(order[0].getId(), "another-purchase"));
    }
}
