// Stand-in for Google's User Messaging Platform: the consent form and its load listener.
package com.google.android.ump

interface ConsentForm

class UserMessagingPlatform {
    fun interface OnConsentFormLoadSuccessListener { fun onConsentFormLoadSuccess(consentForm: ConsentForm) }
}
