// Stand-in for the old Play in-app billing AIDL service interface; only the one call the code names.
package com.android.vending.billing;

import android.os.RemoteException;

public interface IInAppBillingService {
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
