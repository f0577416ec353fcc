/*
 * Lists every access answer that Access stores and shows per user.
 */
package com.ixvonex.rangecalculator

enum class AccessState { APPROVED, WAITING, REJECTED, REMOVED, PHONES_FULL, LOGGED_OUT_HERE }
