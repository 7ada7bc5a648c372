// Stand-in for the Google Play Billing library (com.android.billingclient): a store that answers unpaid
// (USER_CANCELED) unless a test called deliverNextPurchase(true); products come from billing-products.json.
// A purchase is signed with HMAC-SHA256 of its JSON under SIGNING_KEY, which the platform server stand-in checks.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build() accepts a client with no purchases listener and ignores enablePendingPurchases,
         * but the library's builder throws IllegalArgumentException when the listener is missing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** The store's key for signing purchases (shared with the platform server stand-in, which verifies them). */
    public static final String SIGNING_KEY = "store-stand-in-purchase-key";

    /** Purchases made and not yet consumed (the store account's). */
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static boolean payNext;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Test hook: with true, the next launchBillingFlow is paid and delivers a purchase. */
    public static void deliverNextPurchase(boolean paid) {
        payNext = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private BillingResult result(int code) {
        return new BillingResult(connected ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * Connecting always succeeds here, at once and with OK, and onBillingServiceDisconnected is
     * never called, while the library binds to the Play service and can fail or lose the
     * connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        int code = BillingResponseCode.OK;
        try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing-products.json")) {
            JSONArray catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (QueryProductDetailsParams.Product p : params.productList) {
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject o = catalogue.getJSONObject(i);
                    if (connected && o.getString("productId").equals(p.productId) && ProductType.INAPP.equals(p.productType)) {
                        found.add(new ProductDetails(o));
                    }
                }
            }
        } catch (Exception e) {
            code = BillingResponseCode.ERROR;
        }
        BillingResult r = result(code);
        post(() -> l.onProductDetailsResponse(r, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        if (connected && ProductType.INAPP.equals(params.productType)) {
            list.addAll(OWNED);
        }
        BillingResult r = result(BillingResponseCode.OK);
        post(() -> l.onQueryPurchasesResponse(r, list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = result(BillingResponseCode.OK);
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!connected) {
            post(() -> listener.onPurchasesUpdated(launched, null));
        } else if (OWNED.stream().anyMatch(p -> p.getOriginalJson().contains("\"productId\":\"" + productId + "\""))) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null));
        } else if (!payNext) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        } else {
            payNext = false;
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID().toString().substring(0, 23))
                        .put("packageName", context.getPackageName())
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("obfuscatedAccountId", params.obfuscatedAccountId);
                String data = json.toString();
                // The library's purchases carry an RSA signature that the app's Play Console
                // public key verifies, not an HMAC under a shared key.
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
                List<Purchase> bought = new ArrayList<>();
                bought.add(new Purchase(data, Base64.encodeToString(digest, Base64.NO_WRAP)));
                // Owned purchases sit in a static list, so every client shares them and they last
                // only as long as the process, while the library's stay with the Play account
                // across restarts.
                OWNED.addAll(bought);
                post(() -> listener.onPurchasesUpdated(launched, bought));
            } catch (Exception e) {
                post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ERROR), null));
            }
        }
        return launched;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        boolean owned = connected && OWNED.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        BillingResult r = result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }
}
