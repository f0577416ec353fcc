package com.ixvonex.rangecalculator

import android.content.Context
import android.os.Build
import androidx.compose.runtime.mutableStateOf
import com.google.firebase.auth.FirebaseUser
import java.util.UUID

const val MAX_PHONES = 3

/**
 * App-wide sign-in / approval / phone state. Kept as Compose state + one SharedPreferences
 * store.
 */
object Access {
    val user = mutableStateOf<FirebaseUser?>(null)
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
        (Build.MANUFACTURER.replaceFirstChar { it.uppercase() }) + " " + Build.MODEL
}
