/*
 * Drives MainActivity through its Compose screens as a student would, while the Records helpers
 * and Access.decide change the stored record to act as the instructor or another phone. A test
 * puts an account on ShadowCredentialManager, then presses sign-in. Records and the signed-in user
 * last for the whole process, so each test uses its own uid and the After method resets both.
 */
package com.ixvonex.rangecalculator

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixvonex.rangecalculator.stubs.ShadowCredentialManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A student's jobs, through MainActivity as the app joins them. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StudentAppTest {
    /**
     * Launches MainActivity afresh for each test; activityRule.scenario is used below to recreate
     * it, as when the app starts again.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Without this reset the next test would begin with an account on the phone and a signed-in
     * user, and would not open at sign-in.
     */
    @After fun signOut() {
        ShadowCredentialManager.account = null
        runBlocking { Access.signOut(ApplicationProvider.getApplicationContext()) }
    }

    /**
     * Gives the ids in the stored order of the phones list, so assertions also check where a phone
     * sits, such as this device appended last.
     */
    private fun phoneIds(uid: String) = (record(uid).get("phones") as List<*>).map { (it as Map<*, *>)["id"] }

    /**
     * The account must be set before the click, because getCredential reads it when called;
     * waitForIdle lets sign-in and the record read finish before the next assertion.
     */
    private fun signIn(uid: String) {
        ShadowCredentialManager.account = ShadowCredentialManager.Account(uid, "$uid@example.org", "Asha Rao")
        rule.onNodeWithText("Sign in with Google").performClick()
        rule.waitForIdle()
    }

    // A student the instructor approved before, with these other phones registered.
    private fun approvedStudent(uid: String, vararg otherPhones: String) {
        // Seeding first means sign-in finds an approved record rather than writing a new waiting
        // request.
        seedStudent(uid, "Asha Rao", "approved", *otherPhones)
        signIn(uid)
    }

    /**
     * Boxes are found by content description, and the text is replaced rather than appended, so an
     * empty string clears a box.
     */
    private fun type(label: String, text: String) = rule.onNodeWithContentDescription(label).performTextReplacement(text)
    private fun texts() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    @Test fun startsAtSignInAndNamesAMissingGoogleAccount() {
        rule.onNodeWithText("NORTHWIND MARKET SCHOOL").assertIsDisplayed()
        // No account was put on the phone, so the credential request fails with no credential and
        // the app names that.
        rule.onNodeWithText("Sign in with Google").performClick()
        rule.onNodeWithText("There is no Google account on this phone. Add one in Settings, then try again.").assertIsDisplayed()
    }

    @Test fun aNewStudentWaitsForApprovalThenOpensTheCalculator() {
        // No record exists yet, so sign-in writes a waiting request with the name and e-mail from
        // the token.
        signIn("s1")
        rule.onNodeWithText("Waiting for approval").assertIsDisplayed()
        rule.onNodeWithText("Asha Rao").assertIsDisplayed()
        rule.onNodeWithText("s1@example.org").assertIsDisplayed()
        val request = record("s1")
        assertEquals(listOf("Asha Rao", "s1@example.org", "waiting"), listOf("name", "email", "status").map { request.getString(it) })
        assertNotNull(request.getTimestamp("requestedAt"))

        // The decision changes only the record; the screen shows it after CHECK AGAIN reads the
        // record again.
        runBlocking { Access.decide("s1", "approved") }
        rule.onNodeWithText("CHECK AGAIN").performClick()
        rule.onNodeWithText("CALCULATE").assertIsDisplayed()
        assertEquals(listOf(Access.deviceId()), phoneIds("s1"))
    }

    @Test fun aRejectedThenRemovedStudentIsToldSoAndCanSignOut() {
        signIn("s2")
        runBlocking { Access.decide("s2", "rejected") }
        rule.onNodeWithText("CHECK AGAIN").performClick()
        rule.onNodeWithText("Not approved").assertIsDisplayed()
        runBlocking { Access.decide("s2", "removed") }
        rule.onNodeWithText("CHECK AGAIN").performClick()
        rule.onNodeWithText("Access ended").assertIsDisplayed()
        rule.onNodeWithText("Use a different Google ID").performClick()
        rule.onNodeWithText("Sign in with Google").assertIsDisplayed()
    }

    @Test fun anApprovedPhoneOpensTheCalculatorWhenTheAppStartsAgain() {
        approvedStudent("s3")
        rule.onNodeWithText("CALCULATE").assertIsDisplayed()
        // Recreation keeps the process, so the signed-in user and stored records remain and the
        // calculator opens without a new sign-in.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("CALCULATE").assertIsDisplayed()
    }

    @Test fun weeklyVixLevelsBackAndRefusals() {
        approvedStudent("s4")
        type("Prev week high", "24500"); type("Prev week low", "23900"); type("Prev week close", "24350")
        type("Spot now", "24400"); type("India VIX", "14")
        rule.onNodeWithText("CALCULATE").performClick()
        rule.onNodeWithText("Levels · Weekly").assertIsDisplayed()
        rule.onNodeWithText("India VIX 14 · 5 sessions · drift 0%").assertIsDisplayed()
        rule.onNodeWithText("24,000 — 24,800").assertIsDisplayed()
        // matches needs the whole text to fit, so only the labels R1 to S5 and numbers written as
        // two digits, a comma and three digits are kept, and the range line with its dash drops
        // out; the list checks values and their order.
        assertEquals(
            listOf("24,400", "R1", "24,500", "R2", "24,600", "R3", "24,663", "R4", "24,700", "R5", "24,874",
                "S1", "24,400", "S2", "24,358", "S3", "24,274", "S4", "24,200", "S5", "23,900"),
            texts().filter { it.matches(Regex("[RS][1-5]|\\d{2},\\d{3}")) },
        )

        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithContentDescription("Spot now").assertTextEquals("24400")
        type("Prev week high", "")
        rule.onNodeWithText("CALCULATE").performClick()
        rule.onNodeWithText("Fill in every box, then press Calculate.").assertIsDisplayed()
        // A high of 23800 under the low of 23900 gives the second refusal.
        type("Prev week high", "23800")
        rule.onNodeWithText("CALCULATE").performClick()
        rule.onNodeWithText("The high must be above the low.").assertIsDisplayed()
    }

    @Test fun periodAndVolatilitySegmentsAndTheAccountButton() {
        approvedStudent("s5")
        rule.onNodeWithText("Monthly").performClick()
        // Choosing Monthly fills the sessions box with 18 without typing.
        rule.onNodeWithContentDescription("Sessions left").assertTextEquals("18")
        rule.onNodeWithText("Chain IV").performClick()
        type("Call-side IV %", "11")
        type("Put-side IV %", "11.7")
        rule.onNodeWithContentDescription("Put-side IV %").assertTextEquals("11.7")
        rule.onNodeWithContentDescription("Account").performClick()
        rule.onNodeWithText("s5@example.org · signed in with Google").assertIsDisplayed()
    }

    @Test fun aFourthPhoneLogsOneOutAndThatPhoneComesBack() {
        approvedStudent("s6", "p1", "p2", "p3")
        rule.onNodeWithText("Already on 3 phones").assertIsDisplayed()
        // The second LOG OUT button, at index 1, logs out p2; with three phones already on the
        // record, this device takes a place at the end.
        rule.onAllNodesWithText("LOG OUT")[1].performClick()
        rule.onNodeWithText("CALCULATE").assertIsDisplayed()
        assertEquals(listOf("p1", "p3", Access.deviceId()), phoneIds("s6"))
        // Logging one phone out counts as one switch.
        assertEquals(1L, record("s6").getLong("switches"))

        setPhones("s6", "p1", "p3")   // another phone logged this one out
        // After recreation the app finds this device missing from the list and shows the
        // logged-out screen instead of the calculator.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Logged out on this phone").assertIsDisplayed()
        rule.onNodeWithText("USE ON THIS PHONE AGAIN").performClick()
        rule.onNodeWithText("CALCULATE").assertIsDisplayed()
        assertEquals(listOf("p1", "p3", Access.deviceId()), phoneIds("s6"))
        // Coming back re-adds this device but leaves the switch count at 1.
        assertEquals(1L, record("s6").getLong("switches"))
    }

    @Test fun theAccountPanelLogsOutOtherPhonesAndSignsOut() {
        approvedStudent("s7", "p1")
        rule.onNodeWithContentDescription("Account").performClick()
        rule.onNodeWithText("Asha Rao").assertIsDisplayed()
        rule.onNodeWithText("Your phones (2 of 3): Phone p1, ${Access.deviceName()}").assertIsDisplayed()
        rule.onNodeWithText("Log out all other phones").performClick()
        // Logging out all others leaves only this device and counts as one switch.
        assertEquals(listOf(Access.deviceId()), phoneIds("s7"))
        assertEquals(1L, record("s7").getLong("switches"))
        rule.onNodeWithContentDescription("Account").performClick()
        rule.onNodeWithText("Your phones (1 of 3): ${Access.deviceName()}").assertIsDisplayed()
        rule.onNodeWithText("Sign out").performClick()
        rule.onNodeWithText("Sign in with Google").assertIsDisplayed()
    }
}
