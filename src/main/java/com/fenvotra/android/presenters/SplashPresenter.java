/*
 * Decides what the splash screen does at startup. On first launch it records a first-open time and
 * copies bundled asset files into app storage. On later launches it compares that time against a
 * 90-day trial and either shows the trial-ended dialog or signals that assets are ready. A Play
 * Billing client checks for existing subscriptions and runs the purchase flow, and its callbacks
 * set the in-memory isSubscribed flag and call assetsLoaded. It also downloads one catalog book
 * when it is missing, and it routes the start button to registration or the app depending on a
 * stored e-mail.
 */
package com.fenvotra.android.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.github.pellavex.futuroid.Async;
import com.github.pellavex.futuroid.Future;
import com.github.pellavex.futuroid.FutureCallback;
import com.fenvotra.android.activities.SplashActivity;
import com.fenvotra.android.db.BookDataSource;
import com.fenvotra.android.model.Book;
import com.fenvotra.android.tools.CatalogManager;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashPresenter {
    private static final String FIRST_OPEN_DATE = "FIRST_OPEN_DATE";
    private static final String LOADED_POWER_USER = "LOADED_POWER_USER";
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long ONE_DAY = 86400000;
    public static final String FENVOTRA_ANNUAL_FULL_LIBRARY = "fenvotra_annual_full_library";

    public static final String BRACHOS_ID = "408";

    private SplashActivity splashActivity;
    private SharedPreferences sharedPreferences;
    private BillingClient billingClient;
    /**
     * 90 days in milliseconds is 7,776,000,000, which exceeds the int range, so the product is
     * computed in long arithmetic.
     */
    private final long TRIAL_PERIOD = ONE_DAY * 90L;
    /**
     * Held only in this presenter's memory: it starts false and is set true only by the billing
     * callbacks, so the trial check in loadSeferAssets sees a subscription only after one of them
     * has run.
     */
    private boolean isSubscribed;



    public SplashPresenter(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;

        sharedPreferences = splashActivity.getSharedPreferences("shared_prefs_ps", Context.MODE_PRIVATE);
        // The listener field is already assigned here because field initializers run before the
        // constructor body.
        billingClient = BillingClient.newBuilder(splashActivity)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Receives the results of flows started by launchBillingFlow, and handles purchases only when
     * the response is OK and the list is non-null.
     */
    private PurchasesUpdatedListener purchaseUpdateListener = (billingResult, purchases) -> {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    };

    /**
     * Only purchases in the PURCHASED state let the app continue, and other states are ignored. An
     * unacknowledged purchase is acknowledged first, and the app proceeds in the acknowledgement
     * callback whatever that result is.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    splashActivity.assetsLoaded();
                    isSubscribed = true;
                });
            } else {
                splashActivity.assetsLoaded();
                isSubscribed = true;
            }
        }
    }

    /**
     * The LOADED_POWER_USER flag separates the first run from later runs. It is set only after the
     * asset copy succeeds, so a run that fails before then copies again and restamps the
     * first-open time on the next launch.
     */
    public void loadSeferAssets() {
        boolean hasLoadedPowerUser = sharedPreferences.getBoolean(LOADED_POWER_USER, false);
        if(!hasLoadedPowerUser) {
            // The first-open time is written before copying, so the trial clock starts on the
            // first launch.
            sharedPreferences.edit().putLong(FIRST_OPEN_DATE, System.currentTimeMillis()).apply();
            try {
                Future<Boolean> booleanFuture = loadSeferAssets("powerUserFiles/sefers");
                booleanFuture.addCallback(new FutureCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        SharedPreferences sharedPreferences = splashActivity.getSharedPreferences("shared_prefs_ps", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean(LOADED_POWER_USER, true).apply();
                        splashActivity.assetsLoaded();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A missing date reads as -1, which hasUsedForTimePeriod never treats as expired.
            long firstOpenDate = sharedPreferences.getLong(FIRST_OPEN_DATE, -1);
            if (hasUsedForTimePeriod(firstOpenDate, TRIAL_PERIOD) && !isSubscribed) {
                splashActivity.displayTrialEndedDialog();
            } else {
                splashActivity.assetsLoaded();
            }
        }
    }

    /**
     * Walks the asset folder depth-first and copies each file synchronously; the returned future
     * only wraps a task returning true, submitted after the walk ends. Files are written under
     * their bare name, so two assets with the same name in different folders end up as one file,
     * with the later copy replacing the earlier.
     */
    private Future<Boolean> loadSeferAssets(String filePath) throws Exception {
        AssetManager assetManager = splashActivity.getAssets();
        for (String asset : assetManager.list(filePath)) {
            try {
                InputStream inputStream = assetManager.open(filePath + "/" + asset);
                copyToDisk(asset, inputStream);
            } catch (FileNotFoundException e) {
                // a folder can't be opened as a file: its assets are copied in turn
                loadSeferAssets(filePath + "/" + asset);
            }
        }
        return Async.submit(() -> true);
    }

    private void copyToDisk(String asset, InputStream inputStream) throws IOException {
        int count;
        byte[] data = new byte[2048];
        // try-with-resources closes the passed-in input stream as well as both output streams,
        // even when a read or write fails, and the buffer size matches the 2048-byte read chunk.
        try (InputStream in = inputStream;
             FileOutputStream outputStream = splashActivity.openFileOutput(asset, Context.MODE_PRIVATE);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, data.length)) {
            while ((count = in.read(data, 0, data.length)) != -1) {
                bufferedOutputStream.write(data, 0, count);
            }

            bufferedOutputStream.flush();
        }
    }

    /**
     * If the book with BRACHOS_ID is not stored locally, it is looked up in the catalog and
     * downloaded, and assetsLoaded waits for the download callback. If the catalog holds no such
     * book, assetsLoaded is not called.
     */
    public void loadDafYomiVersion() {
        BookDataSource bookDataSource = new BookDataSource(splashActivity);
        Book book = bookDataSource.getBook(BRACHOS_ID);
        if (book == null) {
            CatalogManager.getInstance().loadCatalog(library -> {
                for (Book book1 : library.books) {
                    // Every catalog ID is parsed as an integer, so a non-numeric ID throws
                    // NumberFormatException here.
                    int bookID = Integer.parseInt(book1.getID());
                    if (bookID == 408) {
                        CatalogManager.getInstance().downloadBook(book1, splashActivity, () -> {
                            splashActivity.assetsLoaded();
                        });
                    }
                }
            });
        } else {
            splashActivity.assetsLoaded();
        }
    }

    /**
     * True only for a recorded time that is past the period. With a 90-day period, a first open 91
     * days ago gives true and 89 days ago gives false, and a non-positive date always gives false.
     */
    public boolean hasUsedForTimePeriod(long firstOpenDate, long timePeriod) {
        return firstOpenDate > 0 && System.currentTimeMillis() - firstOpenDate > timePeriod;
    }

    /**
     * Connects to billing, then checks the subscription purchase history: any record counts as
     * subscribed and lets the app continue. An empty history or a failed query starts the purchase
     * flow, and nothing happens when setup does not return OK.
     */
    public void openPlayStore() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult1, purchases) -> {
                        // Process the result.
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            if (!purchases.isEmpty()) {
                                isSubscribed = true;
                                splashActivity.assetsLoaded();
                                splashActivity.displayAlreadySubscribed();
                            } else {
                                launchPlayStore();
                            }
                        } else {
                            launchPlayStore();
                        }
                    });
                }
            }

            // Queries details for the single annual subscription SKU and launches the billing flow
            // with the first result; the outcome arrives in purchaseUpdateListener.
            private void launchPlayStore() {
                List<String> skuList = new ArrayList<>();
                skuList.add(FENVOTRA_ANNUAL_FULL_LIBRARY);
                SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        if (list != null && !list.isEmpty()) {
                            SkuDetails skuDetails = list.get(0);
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                            billingClient.launchBillingFlow(splashActivity, billingFlowParams);
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * An absent or empty stored user_email sends the user to registration, and any other value
     * starts the app.
     */
    public void startSelected() {
        SharedPreferences sharedPreferences = splashActivity.getSharedPreferences("shared_prefs_ps", Context.MODE_PRIVATE);
        String userEmail = sharedPreferences.getString("user_email", "");
        if (userEmail.isEmpty()) {
            splashActivity.displayRegistration();
        } else {
            splashActivity.startApp();
        }
    }
}
