/*
 * Checks Access directly under the Robolectric runner. Before each test, Access.init gets the
 * application context. seed writes a student record with a status and phones, and record reads it
 * back. So each case sets up the stored side, calls Access, and compares the answer or the stored
 * record.
 */
package com.ixvonex.rangecalculator

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** Access's rules where the screens don't reach them. */
@RunWith(AndroidJUnit4::class)
class AccessTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before fun init() = Access.init(context)

    /**
     * The email is built from the uid, so each test user is distinct.
     */
    private fun user(uid: String) = FirebaseUser(uid, "Ravi", "$uid@example.org")
    private fun seed(uid: String, status: String, vararg phones: String) = seedStudent(uid, "Ravi", status, *phones)
    /**
     * Counts the phones list stored in the user's record.
     */
    private fun phoneCount(uid: String) = (record(uid).get("phones") as List<*>).size

    @Test fun eachStatusGivesItsState() = runBlocking {
        assertEquals(AccessState.WAITING, Access.check(context, user("new")))
        // A second check by the same new user still answers WAITING.
        assertEquals(AccessState.WAITING, Access.check(context, user("new")))
        seed("rejected", "rejected"); seed("removed", "removed"); seed("approved", "approved")
        assertEquals(AccessState.REJECTED, Access.check(context, user("rejected")))
        assertEquals(AccessState.REMOVED, Access.check(context, user("removed")))
        assertEquals(AccessState.APPROVED, Access.check(context, user("approved")))
        // The instructor is let in and leaves no request.
        assertEquals(AccessState.APPROVED, Access.check(context, FirebaseUser("t1", "Meera", "Instructor@Example.com")))
        assertFalse(record("t1").exists())
    }

    @Test fun thisPhoneTakesAFreeSlotButNotAFourth() = runBlocking {
        seed("two", "approved", "p1", "p2")
        assertEquals(AccessState.APPROVED, Access.check(context, user("two")))
        // Two seeded phones plus this one make MAX_PHONES, and this phone's id is added last.
        assertEquals(MAX_PHONES, phoneCount("two"))
        assertEquals(Access.deviceId(), Access.phones.last().id)

        seed("three", "approved", "p1", "p2", "p3")
        assertEquals(AccessState.PHONES_FULL, Access.check(context, user("three")))
        // With three phones seeded, the check refuses, and the stored count stays at MAX_PHONES.
        assertEquals(MAX_PHONES, phoneCount("three"))
    }

    @Test fun theAnswerIsRememberedPerUser() = runBlocking {
        seed("a", "approved"); seed("b", "rejected")
        Access.check(context, user("a"))
        // b has not been checked yet, so nothing is remembered for it even though a was.
        assertNull(Access.remembered(context, user("b")))
        Access.check(context, user("b"))
        assertEquals(AccessState.APPROVED, Access.remembered(context, user("a")))
        assertEquals(AccessState.REJECTED, Access.remembered(context, user("b")))
    }

    @Test fun usingThisPhoneFailsWithoutARecord() = runBlocking {
        assertFalse(Access.useHere(context, user("nobody"), emptyList()))
    }
}
