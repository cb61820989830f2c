/*
 * Keeps an ads-free flag in shared preferences in step with the Play Billing purchases for the
 * subscription "adsfree_012" and the product "removeads", and runs the purchase flow for the
 * subscription. The constructor connects the static client, then queries owned subscriptions and
 * in-app products, and feeds each purchase to handlePurchase. Purchases from the flow reach
 * handlePurchase through onPurchasesUpdated. handlePurchase checks the purchase signature with
 * SignatureVerifier, acknowledges the purchase when needed and writes "ON" or "OFF" through
 * saveAdsFreeStatus. connectAndLaunch must be used to start a purchase, because launchPurchaseFlow
 * expects a connected client.
 */
package app.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import com.ZentaRia.Main.MainFragmentActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

/**
 * The purchases-updated listener is this object itself, passed to each client it builds, so
 * purchase results from any flow come back to onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Static, so every instance and caller shares the last client built; connectAndLaunch replaces
     * it when it is not ready.
     */
    public static BillingClient billingClient;
    Activity activity;
    /**
     * Response code 0 is BillingResponseCode.OK, so the flag becomes "ON" only once Play confirms
     * the acknowledgement. On any other code the stored flag is left as it was.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult bres) {
            if (bres.getResponseCode() == 0) {
                saveAdsFreeStatus("ON");
            }
        }
    };

    /**
     * The connection is asynchronous, so the stored flag is only brought up to date after the
     * constructor has returned.
     */
    public BillingManager(Activity act, int flag) {
        this.activity = act;
        //setting builder
        billingClient = BillingClient.newBuilder(this.activity).enablePendingPurchases().setListener(this).build();
        //connection and ads status check
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The two purchase queries run independently. When a query returns an empty or
                // null list, that query writes "OFF" by itself, whatever the other query finds.
                if (billingResult.getResponseCode() == 0) {
                    //check ads status
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().
                            setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult bres, List<Purchase> purchasesList) {
                            // Each returned purchase goes through handlePurchase, which ignores
                            // products other than the two ads-free ids.
                            if (purchasesList != null && purchasesList.size() > 0) {
                                Log.e("SkuType", "SUBS");
                                for (Purchase p : purchasesList) {
                                    handlePurchase(p);
                                }
                            } else {
                                saveAdsFreeStatus("OFF");
                            }

                        }
                    });

                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().
                            setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult bres, List<Purchase> purchasesList) {
                            if (purchasesList != null && purchasesList.size() > 0) {
                                Log.e("SkuType", "INAPP");
                                for (Purchase p : purchasesList) {
                                    handlePurchase(p);
                                }
                            } else {
                                saveAdsFreeStatus("OFF");
                            }
                        }
                    });

                } else {// connection error
                    // A failed setup stores "OFF", so the ads come back until a later connection
                    // succeeds.
                    saveAdsFreeStatus("OFF");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("onBillingService", "Disconnected");
            }
        });
    }

    //invoked if connected
    private void launchPurchaseFlow() {
        // Asks for the details of "adsfree_012" as a subscription. The billing flow can only be
        // launched with a ProductDetails object taken from this response.
        QueryProductDetailsParams queryProduct = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("adsfree_012")
                                .setProductType("subs")
                                .build()
                )).build();
        billingClient.queryProductDetailsAsync(queryProduct, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult bres, List<ProductDetails> products) {
                Toast toast;
                if (bres.getResponseCode() == 0) {
                    if (products != null && products.size() > 0) {
                        // Uses the first returned product and the first of its subscription
                        // offers. The offer token picks which base plan or offer the user is
                        // charged for.
                        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(products.get(0))
                                        .setOfferToken(products.get(0).getSubscriptionOfferDetails().get(0).getOfferToken())
                                        .build()
                        );

                        BillingFlowParams billingParam = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productList).build();
                        // The result of the flow arrives later in onPurchasesUpdated, not here.
                        billingClient.launchBillingFlow(activity, billingParam);
                    } else {//Purchase Item not Found
                        toast = Toast.makeText(activity, "Purchase Item not Found", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {//Error
                    toast = Toast.makeText(activity, " Error " + bres.getDebugMessage(), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    //ads removal purchase
    @Override
    public void onPurchasesUpdated(BillingResult bres, List<Purchase> purchaseList) {
        // OK with a list handles each purchase. ITEM_ALREADY_OWNED does nothing here. Any other
        // outcome shows a message and stores "OFF". For example, OK with a null list goes to the
        // else branch: code 0 is neither ITEM_ALREADY_OWNED nor USER_CANCELED, so it shows an
        // error toast and writes "OFF".
        if (bres.getResponseCode() == 0 && purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                handlePurchase(purchase);
            }
        } else if (bres.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (bres.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(activity, "Purchase Canceled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Error " + bres.getDebugMessage(), Toast.LENGTH_SHORT).show();
            }
            saveAdsFreeStatus("OFF");
        }
    }

    //Save Ads Removal Status
    public void saveAdsFreeStatus(String status) {
        // Without an activity there is no context for preferences, so the call silently does
        // nothing.
        if (activity == null) {
            return;
        }
        // Matching ignores case, so "on" also hides the ad layout. Any other value is stored as
        // given, and the layout is not shown again.
        if (status.equalsIgnoreCase("ON")) {
            LinearLayout adsLayout = MainFragmentActivity.adsLayout;
            //hide bottom ads if they are shown
            if (adsLayout != null) {
                adsLayout.setVisibility(View.GONE);
            }
        }
        // Mode 0 is Context.MODE_PRIVATE. apply() writes in the background, so a read right after
        // this call sees the new value in memory, but the value may not yet be on disk.
        SharedPreferences.Editor editor = activity.getSharedPreferences("pref", 0).edit();
        if (editor != null) {
            editor.putString("GET_ADSFREE", status);
            editor.apply();
        }

    }

    //Verify purchase
    private boolean verifyPurchase(String signedData, String signature) {

        // decodePublicKey throws IOException for a key that cannot be parsed, and this method
        // reports that as an invalid purchase.
        try {
            String key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAslibVKjOgBFkj2XNKADIJZC5kvYgDBIPWBfOoxcE8cDKLRdSk8Br91uzBcct+JMYo3EogjKyaA35NthFKaQsFz+LXK6CF3eI8laFdHvAddb9FYc5a6MK/lkfGLAe1kXgHXkQt7dMJgSRYCrlm2SX3+u0FpQZ/VfoQYu+6PvSK4yivP8s9wyxJesOC4qyCOFkQzmc+7+k4ErK7NXVmAKP0VTP99QGyvtgkSgI0eYPrrWGudA9/smX4kIf2nXaNbXK7KqYi7LZ1eTo7Hif9V2s6fdZlPe/9F7dFjpXTlqpl8vmwsaRPGSBiiSXOnAN4C+FZzVlpJLCLA/s3bt7/sDf9wIDAQAB";
            return SignatureVerifier.isSignatureValid(key, signedData, signature);
        } catch (IOException e) {
        }
        return false;
    }

    void handlePurchase(Purchase purchase) {
        //find the ads-free product id
        String SKU_ADSFREE = "";
        // If several product ids match, the last one wins. With no match, SKU_ADSFREE stays empty
        // and none of the state branches below run.
        for (String sku : purchase.getProducts()) {
            if ("adsfree_012".equals(sku) || "removeads".equals(sku)) {
                SKU_ADSFREE = sku;
            }
        }
        //Purchase Retrieved
        if (("adsfree_012".equals(SKU_ADSFREE) || "removeads".equals(SKU_ADSFREE)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // The signature covers the exact original JSON, so the JSON must be passed exactly as
            // received. If the check fails, the method returns before it acknowledges the purchase
            // or changes the flag.
            if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                Toast.makeText(activity, "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                return;
            }
            // Grant entitlement to the user.
            if (!purchase.isAcknowledged()) {
                // Acknowledge the purchase if it hasn't already been acknowledged.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            } else {
                saveAdsFreeStatus("ON");
                Log.e("Purchase Status", " Item Purchased");
            }
        } else if (("adsfree_012".equals(SKU_ADSFREE) || "removeads".equals(SKU_ADSFREE)) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Toast.makeText(activity, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
        } else if (("adsfree_012".equals(SKU_ADSFREE) || "removeads".equals(SKU_ADSFREE)) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            saveAdsFreeStatus("OFF");
            Log.e("Purchase Status", " Unknown");
        }
    }
    //Start Purchase
    public void connectAndLaunch() {

        // launchPurchaseFlow needs a connected client. When this client is not ready, a new client
        // replaces the shared static one and the flow starts only after setup succeeds.
        if (billingClient.isReady()) { //launch purchase
            launchPurchaseFlow();

        } else {
            //setting builder
            billingClient = BillingClient.newBuilder(this.activity).enablePendingPurchases().setListener(this).build();
            // connect, then launch purchase
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {

                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        launchPurchaseFlow();
                    } else {
                        Toast.makeText(activity, "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }
}
