/*
 * Drives the instructor's work end to end in one test, because each step depends on what the one
 * before saved. It signs in through ShadowCredentialManager's account, presses the Account button,
 * then works the Students screen's tabs and buttons. After each action it reads the stored record,
 * so a pass means the change reached the data and not just the screen.
 */
package com.ixvonex.rangecalculator

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvonex.rangecalculator.stubs.ShadowCredentialManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The instructor's students screen, through MainActivity as the app joins it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class InstructorTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Clears the shadow account after the test, so a later test starts with no one to sign in.
     */
    @After fun clearAccount() { ShadowCredentialManager.account = null }

    private fun seed(uid: String, status: String, vararg phones: String) = seedStudent(uid, "Student $uid", status, *phones)

    @Test fun theInstructorApprovesRejectsRemovesAndLogsOutPhones() {
        seed("a1", "approved", "p1"); seed("w1", "waiting"); seed("w2", "waiting")
        // uid t1 with the instructor's address, the same account that AccessTest's instructor case
        // lets in.
        ShadowCredentialManager.account = ShadowCredentialManager.Account("t1", "instructor@example.com", "Meera Iyer")
        rule.onNodeWithText("Sign in with Google").performClick()
        rule.onNodeWithContentDescription("Account").performClick()
        rule.onNodeWithText("STUDENTS").performClick()

        rule.onNodeWithText("Waiting (2)").assertIsDisplayed()
        // Approve at index 0 belongs to w1. Once w1 leaves the waiting list, only w2's Reject is
        // left.
        rule.onAllNodesWithText("Approve")[0].performClick()
        rule.onNodeWithText("Reject").performClick()
        assertEquals("approved", record("w1").getString("status"))
        assertEquals("rejected", record("w2").getString("status"))

        rule.onNodeWithText("Approved (2)").performClick()
        // a1's one seeded phone, out of three.
        rule.onNodeWithText("📱 1 of 3: Phone p1").assertIsDisplayed()
        rule.onNodeWithText("Log out all phones").performClick()
        assertEquals(emptyList<Any>(), record("a1").get("phones"))
        // Index 0 is a1, the first approved student.
        rule.onAllNodesWithText("Remove")[0].performClick()
        assertEquals("removed", record("a1").getString("status"))
        // a1, removed just before, takes index 0, so index 1 is w2.
        rule.onAllNodesWithText("Approve again")[1].performClick()
        assertEquals("approved", record("w2").getString("status"))

        seed("n1", "waiting")
        // Refresh reloads the list, so a student seeded after the screen opened shows up.
        rule.onNodeWithText("⟳").performClick()
        rule.onNodeWithText("Waiting (1)").performClick()
        rule.onNodeWithText("n1@example.org").assertIsDisplayed()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("CALCULATE").assertIsDisplayed()
    }
}
