/*
 * Handles a Huawei owned-purchases query. Each purchase JSON in the result goes through
 * HuaweiPurchaseProcessor with the same Pay, and a failed query is only reported as an analytic
 * event.
 */
package payment

import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.billing.Pay

/** The owned (paid, not consumed) Huawei purchases after a failed order: each is processed. */
class OwnedPurchasesSuccessListener(private val pay: Pay) : OnSuccessListener<OwnedPurchasesResult> {
    override fun onSuccess(result: OwnedPurchasesResult?) {
        // A null result or a null list processes nothing.
        result?.inAppPurchaseDataList?.forEach { HuaweiPurchaseProcessor.process(pay, it) }
    }
}

class OwnedPurchasesFailureListener(pay: Pay) : OnFailureListener {
    override fun onFailure(e: Exception?) {
        sendAnalyticEvent("huawei_owned_purchases_error", e?.message)
    }
}
