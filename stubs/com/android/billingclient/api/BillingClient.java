// Stand-in for Google Play Billing Library (com.android.billingclient.api.BillingClient). There is no Play Store
// here: the connection is set up locally, SKU details carry the sku id with price 0 and no currency (no catalogue),
// and a launched purchase comes back USER_CANCELED (unpaid) through the PurchasesUpdatedListener.
// A test that needs a paid purchase calls BillingClient.setPaysForTests(true); then a launched purchase comes back
// OK with a generated purchase token, the sku and the obfuscated account id of the flow params.
// Purchases stay owned until consumed; consuming an unknown or consumed token gives ITEM_NOT_OWNED.
// Every callback is delivered on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static volatile boolean paysForTests;
    private static final Set<String> ownedTokens = Collections.synchronizedSet(new HashSet<String>());

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    /** For tests only: true makes launched purchases come back paid (OK), false (the default) cancelled. */
    public static void setPaysForTests(boolean pays) {
        paysForTests = pays;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here. The library's build() throws when no listener was set or when
         * enablePendingPurchases was not called, and this stub's enablePendingPurchases does
         * nothing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    responseListener.onSkuDetailsResponse(disconnected(), null);
                }
            });
            return;
        }
        String type = params.type != null ? params.type : SkuType.INAPP;
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (sku == null) {
                continue;
            }
            try {
                details.add(new SkuDetails(new JSONObject()
                        .put("productId", sku).put("type", type).put("title", sku)
                        .put("price_amount_micros", 0L).put("price_currency_code", "")
                        .toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * The activity argument is ignored here, whereas the library starts its purchase screen from
     * it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (!paysForTests) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null);
                }
            });
            return result(BillingResponseCode.OK, "");
        }
        String token = UUID.randomUUID().toString();
        final List<Purchase> purchases = new ArrayList<>();
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", params.skuDetails.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("quantity", 1)
                    .put("acknowledged", false);
            if (params.obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", params.obfuscatedAccountId);
            }
            purchases.add(new Purchase(json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ownedTokens.add(token);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult res;
        if (!ready) {
            res = disconnected();
        } else if (ownedTokens.remove(params.purchaseToken)) {
            res = result(BillingResponseCode.OK, "");
        } else {
            res = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(res, params.purchaseToken);
            }
        });
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
