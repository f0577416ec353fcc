// Stand-in for Firebase Auth (a sign-in service, not served here): only the members the app calls.
// It signs in the Google account that a Google ID token names (its sub, email and name claims)
// and keeps it as currentUser for the life of the process. The token's signature is not checked.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.util.Base64

class FirebaseUser(val uid: String, val displayName: String?, val email: String?)

class AuthResult(val user: FirebaseUser?)

open class AuthCredential internal constructor(internal val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = try {
        // A JWT: header.payload.signature, each part base64url.
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(credential.idToken!!.split('.')[1])))
        // The uid is the token's sub claim, whereas real Firebase Auth gives each user its own
        // uid, distinct from the Google ID.
        val user = FirebaseUser(claims.getString("sub"), claims.optString("name").ifEmpty { null }, claims.optString("email").ifEmpty { null })
        currentUser = user
        Tasks.forResult(AuthResult(user))
    } catch (e: Exception) {
        Tasks.forException(IllegalArgumentException("The Google ID token could not be read.", e))
    }

    fun signOut() { currentUser = null }

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance(): FirebaseAuth = instance
    }
}
