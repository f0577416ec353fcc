package com.ixvonex.rangecalculator

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.util.UUID

const val MAX_PHONES = 3

/**
 * App-wide sign-in / approval / phone state. Kept as Compose state + one SharedPreferences
 * store.
 */
object Access {
    // Firebase keeps the last signed-in user, so the app opens signed in.
    val user = mutableStateOf(FirebaseAuth.getInstance().currentUser)
    val approved = mutableStateOf(false)      // on the allowlist
    val deviceState = mutableStateOf<AccessState?>(null)
    val loaded = mutableStateOf(false)        // sign-in + access check finished

    // This device's own registered phone.
    val devicePhone = mutableStateOf<String?>(null)

    /**
     * Lazy runs once, so if this is first read before init, prefs stays null for the life of the
     * process.
     */
    private val prefs by lazy { ctx?.getSharedPreferences("ssta_access", Context.MODE_PRIVATE) }
    private var ctx: Context? = null

    // The signed-in user's registered phones.
    var phones by mutableStateOf<List<Phone>>(emptyList())
        private set

    /** False only in a copy of the app built with no Google web client id. */
    val configured: Boolean get() = ctx?.getString(R.string.google_web_client_id).isNullOrBlank().not()

    /**
     * Only the application context is kept, so no Activity is held by this object.
     */
    fun init(context: Context) { ctx = context.applicationContext }

    // This device's stable id (random, kept on device). No permission needed.
    fun deviceId(): String? {
        prefs?.getString("device_id", null)?.let { return it }
        // With no prefs, every call returns a new id that is never stored.
        val fresh = UUID.randomUUID().toString()
        prefs?.edit()?.putString("device_id", fresh)?.apply()
        return fresh
    }

    /**
     * For example, "acme" and "X1" give "Acme X1".
     */
    fun deviceName(): String =
        Build.MANUFACTURER.replaceFirstChar { it.uppercase() } + " " + Build.MODEL

    fun isAdmin(user: FirebaseUser?): Boolean =
        user?.email != null && user.email.equals(ctx?.getString(R.string.instructor_email), ignoreCase = true)

    // Google sign-in on this phone, then Firebase Auth with that Google ID.
    suspend fun signIn(activity: Activity): Result<FirebaseUser> = runCatching {
        val option = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(activity.getString(R.string.google_web_client_id))
            .build()
        val response = try {
            CredentialManager.create(activity).getCredential(activity, GetCredentialRequest.Builder().addCredentialOption(option).build())
        } catch (e: NoCredentialException) {
            throw SignInProblem("There is no Google account on this phone. Add one in Settings, then try again.")
        } catch (e: GetCredentialCancellationException) {
            throw SignInProblem("Sign-in was cancelled.")
        }
        val token = GoogleIdTokenCredential.createFrom(response.credential.data).idToken
        val result = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).await()
        result.user!!.also { user.value = it }
    }

    suspend fun signOut(context: Context) {
        FirebaseAuth.getInstance().signOut()
        runCatching { CredentialManager.create(context).clearCredentialState(ClearCredentialStateRequest()) }
        user.value = null
        approved.value = false
        deviceState.value = null
        devicePhone.value = null
        loaded.value = false
        phones = emptyList()
    }

    // ---- the server: one record per student, by uid --------------------
    private val records get() = FirebaseFirestore.getInstance().collection("students")

    private fun phonesOf(doc: DocumentSnapshot): List<Phone> =
        (doc.get("phones") as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
            .map { Phone(it["id"] as String, it["name"] as String, it["since"] as Timestamp?) }

    private fun Phone.toMap() = mapOf("id" to id, "name" to name, "since" to since)

    /** The last answer remembered on this phone for this user. */
    fun remembered(context: Context, user: FirebaseUser): AccessState? =
        prefs?.getString("state_${user.uid}", null)?.let { AccessState.valueOf(it) }

    private fun rememberAnswer(user: FirebaseUser, state: AccessState): AccessState {
        prefs?.edit()?.putString("state_${user.uid}", state.name)?.apply()
        deviceState.value = state
        approved.value = state == AccessState.APPROVED
        loaded.value = true
        return state
    }

    /** Asks the server about this user and this phone; null when there is no answer. */
    suspend fun check(context: Context, user: FirebaseUser): AccessState? {
        if (isAdmin(user)) return rememberAnswer(user, AccessState.APPROVED)
        return runCatching {
            val ref = records.document(user.uid)
            val doc = ref.get().await()
            if (!doc.exists()) {
                ref.set(mapOf(
                    "name" to user.displayName, "email" to user.email, "status" to "waiting",
                    "requestedAt" to Timestamp.now(), "phones" to emptyList<Any>(), "switches" to 0L,
                )).await()
                return@runCatching AccessState.WAITING
            }
            phones = phonesOf(doc)
            val id = deviceId()
            when (doc.getString("status")) {
                "rejected" -> AccessState.REJECTED
                "removed" -> AccessState.REMOVED
                "approved" -> when {
                    phones.any { it.id == id } -> AccessState.APPROVED.also { devicePhone.value = id }
                    // Registered here before, and logged out since from another phone.
                    remembered(context, user).let { it == AccessState.APPROVED || it == AccessState.LOGGED_OUT_HERE } ->
                        AccessState.LOGGED_OUT_HERE
                    phones.size >= MAX_PHONES -> AccessState.PHONES_FULL
                    else -> AccessState.APPROVED.takeIf { keepPhones(user) { true } }
                }
                else -> AccessState.WAITING
            }
        }.getOrNull()?.let { rememberAnswer(user, it) }
    }

    /** Logs out the listed phones and registers this one. False when it could not save. */
    suspend fun useHere(context: Context, user: FirebaseUser, logOut: List<String>): Boolean =
        keepPhones(user) { it.id !in logOut }

    suspend fun logOutOthers(context: Context, user: FirebaseUser): Boolean = keepPhones(user) { false }

    // Keeps the other phones that pass keep, registers this phone, and counts a switch when a
    // phone was logged out.
    private suspend fun keepPhones(user: FirebaseUser, keep: (Phone) -> Boolean): Boolean = runCatching {
        val ref = records.document(user.uid)
        val doc = ref.get().await()
        val id = deviceId()!!
        val others = phonesOf(doc).filter { it.id != id }
        val kept = others.filter(keep)
        val now = kept + Phone(id, deviceName(), Timestamp.now())
        val switches = (doc.getLong("switches") ?: 0L) + if (kept.size < others.size) 1 else 0
        ref.update(mapOf("phones" to now.map { it.toMap() }, "switches" to switches)).await()
        phones = now
        devicePhone.value = id
        rememberAnswer(user, AccessState.APPROVED)
    }.isSuccess

    // ---- the instructor's list -----------------------------------------
    suspend fun students(): List<Student> = records.get().await().documents.map { doc ->
        Student(
            doc.id, doc.getString("name") ?: "", doc.getString("email") ?: "", doc.getString("status") ?: "",
            doc.getTimestamp("requestedAt"), phonesOf(doc), doc.getLong("switches") ?: 0L,
        )
    }

    suspend fun decide(uid: String, status: String) {
        records.document(uid).update("status", status).await()
    }

    suspend fun logOutAllPhones(uid: String) {
        records.document(uid).update("phones", emptyList<Any>()).await()
    }
}
