package com.ixvonex.rangecalculator

import com.google.firebase.Timestamp

/**
 * A student's roster entry, identified by uid, with the registered phones and
 * the number of phone switches.
 */
data class Student(
    val uid: String,
    val name: String,
    val email: String,
    val status: String,
    val requestedAt: Timestamp?,
    val phones: List<Phone>,
    val switches: Long
)
