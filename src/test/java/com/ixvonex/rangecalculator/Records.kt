/*
 * Reads and writes student documents straight through the Firestore client, blocking on each call
 * with runBlocking and await. A test can seed a record, replace its phone list or read it back
 * between UI steps.
 */
package com.ixvonex.rangecalculator

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await

// The students' records on the stand-in server, read and written as the instructor's side or
// another phone would.
internal val records get() = FirebaseFirestore.getInstance().collection("students")

internal fun record(uid: String) = runBlocking { records.document(uid).get().await() }

/**
 * Each phone becomes a map with its id, a name in the form Phone p1, and the current time.
 */
private fun phoneMaps(ids: Array<out String>) = ids.map { mapOf("id" to it, "name" to "Phone $it", "since" to Timestamp.now()) }

internal fun seedStudent(uid: String, name: String, status: String, vararg phones: String) = runBlocking {
    records.document(uid).set(mapOf("name" to name, "email" to "$uid@example.org", "status" to status,
        "requestedAt" to Timestamp.now(), "phones" to phoneMaps(phones), "switches" to 0L)).await()
}

internal fun setPhones(uid: String, vararg ids: String) = runBlocking { records.document(uid).update("phones", phoneMaps(ids)).await() }
