// Stand-in for Cloud Firestore (the server, not served here): only the members the app calls.
// Documents live in memory for the life of the process; reads, sets and updates act on them for
// real, and an update of a missing document fails as it does on the server.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

class FirebaseFirestore private constructor() {
    internal val docs = sortedMapOf<String, Map<String, Any?>>()

    fun collection(path: String) = CollectionReference(this, path)

    companion object {
        private val instance = FirebaseFirestore()
        @JvmStatic fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun document(id: String) = DocumentReference(db, path, id)

    fun get(): Task<QuerySnapshot> = synchronized(db.docs) {
        Tasks.forResult(QuerySnapshot(db.docs.filterKeys { it.substringBeforeLast('/') == path }
            .map { (key, data) -> DocumentSnapshot(key.substringAfterLast('/'), data) }))
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, collection: String, val id: String) {
    private val path = "$collection/$id"

    fun get(): Task<DocumentSnapshot> = synchronized(db.docs) { Tasks.forResult(DocumentSnapshot(id, db.docs[path])) }

    fun set(data: Map<String, Any?>): Task<Void> = synchronized(db.docs) {
        db.docs[path] = data.toMap()
        Tasks.forResult(null)
    }

    fun update(data: Map<String, Any?>): Task<Void> = synchronized(db.docs) {
        val old = db.docs[path] ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: no document at $path"))
        // Keys are taken as top-level field names and values stored as given, unlike Firestore,
        // which reads dotted keys as nested field paths and applies sentinels such as
        // FieldValue.increment.
        db.docs[path] = old + data
        Tasks.forResult(null)
    }

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))
}

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {
    fun exists() = data != null
    fun get(field: String): Any? = data?.get(field)
    fun getString(field: String) = get(field) as String?
    fun getLong(field: String) = (get(field) as Number?)?.toLong()
    fun getTimestamp(field: String) = get(field) as Timestamp?
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class FirebaseFirestoreException(message: String) : Exception(message)
