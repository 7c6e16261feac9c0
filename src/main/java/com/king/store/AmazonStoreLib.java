/*
 * Connects the Amazon in-app purchasing API to native code, which is identified by a long handle.
 * Requests go straight to PurchasingManager. Each on...Response method wraps its result in a
 * Runnable on a concurrent queue. Native code receives nothing until update() drains that queue,
 * so results reach the thread that calls update() and wait there until it does. Amazon status
 * enums become plain integer codes before crossing to native code.
 */
package com.king.store;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.king.core.GameLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AmazonStoreLib {
    private long mStoreAndroidObject;
    /**
     * A concurrent queue lets responses be added on one thread while update() polls on another.
     */
    private Queue<Runnable> mMainThreadCallbacks = null;
    public static final String TAG = "AmazonStoreLib";

    public AmazonStoreLib(long storeAndroidObject) {
        this.mStoreAndroidObject = storeAndroidObject;
        AmazonStoreObserver amazonStoreObserver = new AmazonStoreObserver(GameLib.mActivity);
        amazonStoreObserver.AddListener(this);
        PurchasingManager.registerObserver(amazonStoreObserver);
        this.mMainThreadCallbacks = new ConcurrentLinkedQueue<>();
    }

    private native void onQuerySkuDetailsFinished(int resultCode, Object[] items);

    private native void onPurchaseFinished(int resultCode, Receipt receipt, PurchaseResponse purchaseResponse);

    private native void onRestoreFinished(Receipt[] receipts);

    public void onPurchaseResponse(final PurchaseResponse response) {
        this.mMainThreadCallbacks.add(new Runnable() {
            @Override
            public void run() {
                // The mapped status code goes along with the receipt and the whole response, so
                // native code can read any further fields itself.
                onPurchaseFinished(getResultPurchaseCode(response.getPurchaseRequestStatus()), response.getReceipt(), response);
            }
        });
    }

    public void onItemDataResponse(final ItemDataResponse response) {
        this.mMainThreadCallbacks.add(new Runnable() {
            @Override
            public void run() {
                // Only the values of the item-data map are passed, as an untyped Object array; the
                // SKU keys are dropped.
                onQuerySkuDetailsFinished(getResultQuerySkuCode(response.getItemDataRequestStatus()), response.getItemData().values().toArray());
            }
        });
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        List<Receipt> restored = new ArrayList<>();
        // Any status other than SUCCESSFUL skips the loop but still queues a callback with an
        // empty array, so a restore request always gets an answer.
        if (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
            for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                // Only ENTITLED receipts count as restorable; receipts of other item types are
                // skipped.
                if (receipt.getItemType() == Item.ItemType.ENTITLED) {
                    restored.add(receipt);
                }
            }
        }
        // The list is copied into a final array here so the Runnable below can capture it.
        final Receipt[] arr = restored.toArray(new Receipt[restored.size()]);
        this.mMainThreadCallbacks.add(new Runnable() {
            @Override
            public void run() {
                onRestoreFinished(arr);
            }
        });
    }

    // Runs the store callbacks queued since the last call on the calling thread.
    public void update() {
        while (true) {
            Runnable r = this.mMainThreadCallbacks.poll();
            if (r == null) {
                return;
            } else {
                r.run();
            }
        }
    }

    public void querySkuDetails(String[] skuArray) {
        // The HashSet drops duplicate SKUs; for example {"a","a","b"} sends two SKUs.
        Set<String> skus = new HashSet<>(Arrays.asList(skuArray));
        PurchasingManager.initiateItemDataRequest(skus);
    }

    public void purchase(String sku) {
        PurchasingManager.initiatePurchaseRequest(sku);
    }

    public void restorePurchases() {
        // Offset.BEGINNING asks for the whole purchase history rather than only updates since an
        // earlier request.
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
    }

    /**
     * FAILED and any unlisted status both give 0, so native code cannot tell them apart.
     */
    private static int getResultQuerySkuCode(ItemDataResponse.ItemDataRequestStatus result) {
        switch (result) {
            case FAILED:
                return 0;
            case SUCCESSFUL:
                return 1;
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Here 0 means a status other than the three listed, so FAILED gets 1 instead of sharing 0 as
     * it does in the item-data codes.
     */
    private static int getResultPurchaseCode(PurchaseResponse.PurchaseRequestStatus result) {
        switch (result) {
            case FAILED:
                return 1;
            case INVALID_SKU:
                return 2;
            case SUCCESSFUL:
                return 3;
            default:
                return 0;
        }
    }
}
