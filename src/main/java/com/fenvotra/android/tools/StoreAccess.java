/*
 * Wraps a BillingProcessor for one-time in-app purchases. purchase fetches the listing details for
 * the product id and then starts the purchase from the stored Activity. getPurchaseHistory lists
 * owned product ids, and onDestroy releases the processor when one exists. The billing callbacks
 * do nothing.
 */
package com.fenvotra.android.tools;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.List;

/**
 * Wraps in-app billing for purchases of additional
 * materials such as Sefarim.
 */
public class StoreAccess implements BillingProcessor.IBillingHandler {
	
	private Activity context;
	private BillingProcessor bp;
	
	public StoreAccess(Activity context) {
		this.context = context;
	}
	
	public void onDestroy() {
		if (bp != null) {
			bp.release();
		}		
	}
	
	public void purchase(String star) {
		bp.getPurchaseListingDetails(star);
		bp.purchase(context, star);
	}
	
	/**
	 * Available only when the billing service exists on the device and the processor supports
	 * one-time purchases.
	 */
	public boolean isAvailable() {
		boolean isAvailable = BillingProcessor.isIabServiceAvailable(context);
		isAvailable  = isAvailable && 
				bp.isOneTimePurchaseSupported();
		return isAvailable;
	}
	
	public List<String> getPurchaseHistory() {
		return bp.listOwnedProducts();
	}
	
	public void getInfo(int star) {
		bp.getPurchaseListingDetails(String.valueOf(star));
	}
	
	@Override
	public void onBillingError(int errorCode, Throwable error) {
		
	}

	@Override
	public void onBillingInitialized() {
		
		
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		
		
	}

	@Override
	public void onPurchaseHistoryRestored() {
		
	}

}
