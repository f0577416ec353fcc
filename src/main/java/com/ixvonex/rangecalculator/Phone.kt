package com.ixvonex.rangecalculator

import com.google.firebase.Timestamp

// ---------- Access control model ----------
data class Phone(val id: String, val name: String, val since: Timestamp?)
