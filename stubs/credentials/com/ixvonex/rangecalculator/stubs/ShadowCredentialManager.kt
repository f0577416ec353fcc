// Stand-in for the phone's Google account service (a sign-in service), as a Robolectric shadow of
// android.credentials.CredentialManager, whose binder never answers under Robolectric.
// getCredential answers with a Google ID token for the Google account on the phone, or with
// TYPE_NO_CREDENTIAL when there is none. Only a run (a test's call) puts an account on the phone.
package com.ixvonex.rangecalculator.stubs

import android.content.Context
import android.credentials.ClearCredentialStateException
import android.credentials.ClearCredentialStateRequest
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Base64
import java.util.concurrent.Executor

@Implements(value = CredentialManager::class, minSdk = 34)
class ShadowCredentialManager {
    /** A Google account: its Google ID (sub), e-mail and name. */
    data class Account(val id: String, val email: String, val name: String)

    companion object {
        /** The Google account on this phone; null when there is none. */
        @JvmStatic var account: Account? = null
    }

    @Implementation
    fun getCredential(
        context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
        executor: Executor, callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        // The request, context and cancellation signal are ignored: unlike the real
        // CredentialManager, no account picker is shown and the answer depends only on the account
        // field.
        val a = account
        executor.execute {
            if (a == null) {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account on this phone"))
            } else {
                val token = GoogleIdTokenCredential.Builder().setId(a.email).setIdToken(idToken(a)).setDisplayName(a.name).build()
                callback.onResult(GetCredentialResponse(Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, token.data)))
            }
        }
    }

    @Implementation
    fun clearCredentialState(
        request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
        executor: Executor, callback: OutcomeReceiver<Void, ClearCredentialStateException>,
    ) {
        // Nothing is cleared; the call only reports success, so account stays as a test set it.
        executor.execute { callback.onResult(null) }
    }

    // An unsigned JWT whose claims name the account, as a Google ID token does.
    private fun idToken(a: Account): String {
        val part = { json: JSONObject -> Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().toByteArray()) }
        val claims = JSONObject().put("sub", a.id).put("email", a.email).put("name", a.name)
        return part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." + part(claims) + "."
    }
}
