/*
 * Draws the access-gate screens a user sees before the calculator opens, the instructor's student
 * list, and the account sheet. Each screen is a stateless composable: it renders only the values
 * passed in and reports taps through callback lambdas. The caller owns all state, such as busy and
 * loading flags, errors, the selected tab and the lists of phones or students. The sign-in and
 * pending screens share BrandBlock, and every student row is built by the private StudentCard.
 * Busy, checking or loading flags from the caller disable the matching action buttons while work
 * is reported as in progress.
 */
package com.ixvonex.rangecalculator.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.rangecalculator.AccessState
import com.ixvonex.rangecalculator.MAX_PHONES
import com.ixvonex.rangecalculator.Phone
import com.ixvonex.rangecalculator.Student
import java.text.SimpleDateFormat
import java.util.Locale

// The brand block at the top of both sign-in screens: logo, school name,
// rule, and app title.
@Composable
private fun BrandBlock(logoSize: Int = 132) {
    // The same 26 dp rounded shape is used for both clip and border, so the outline follows the
    // clipped corners; logoSize changes only the image, and the text sizes below stay fixed.
    Image(
        painter = logo,
        contentDescription = "Northwind Market School logo",
        modifier = Modifier
            .size(logoSize.dp)
            .clip(RoundedCornerShape(26.dp))
            .border(2.dp, Ssta.yellowDim, RoundedCornerShape(26.dp)),
    )
    Spacer(Modifier.height(8.dp))
    Text(
        "NORTHWIND MARKET SCHOOL",
        color = Ssta.yellow,
        fontSize = 21.sp,
        fontWeight = FontWeight.Black,
        textAlign = TextAlign.Center,
    )
    Text(
        "RIVERTON",
        color = Ssta.yellowDim,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 2.6.sp,
    )
    Spacer(Modifier.height(4.dp))
    GoldRule()
    Spacer(Modifier.height(4.dp))
    CenteredTitle("Range Calculator")
}

// ─────────────────────────────────────────────────────────────
// SIGN-IN SCREEN
// One button only — "Sign in with Google". That's all a new
// student sees before they're approved.
// ─────────────────────────────────────────────────────────────
@Composable
fun SignInScreen(
    busy: Boolean,
    error: String?,
    available: Boolean,
    onSignIn: () -> Unit,
) {
    // background comes before the inset paddings, so the colour fills behind the status and
    // navigation bars. verticalScroll comes before the inner padding, so that padding scrolls with
    // the content instead of framing a fixed viewport.
    Column(
        Modifier
            .fillMaxSize()
            .background(Ssta.bg)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Uses the default 132 dp logo; the pending screen passes 96 dp for a smaller one.
        BrandBlock()
        Text(
            "For enrolled students. Sign in with your Google ID to ask for access.",
            color = Ssta.muted,
            fontSize = 13.5.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )

        Spacer(Modifier.height(6.dp))
        // available chooses between the Google button and a red notice; when it is false, this
        // screen offers no way to start sign-in.
        if (available) {
            GoogleButton(onSignIn, busy)
        } else {
            // Shown only on a copy of the app built without sign-in
            // switched on.
            Text(
                "Sign-in is not switched on in this copy of the app yet.",
                color = Ssta.red,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
        }
        // The error line renders under either branch, so a failure message still shows when
        // sign-in is unavailable; a null error adds no child and so no extra 12 dp gap.
        if (error != null) {
            Text(error, color = Ssta.red, fontSize = 13.sp, textAlign = TextAlign.Center)
        }

        Spacer(Modifier.height(24.dp))
        InfoBox(
            "Your instructor approves you once. After that the app opens straight away and works without internet."
        )
    }
}

// ─────────────────────────────────────────────────────────────
// PENDING SCREEN
// Shown after a student has asked and is waiting for approval.
// ─────────────────────────────────────────────────────────────
@Composable
fun PendingScreen(email: String?, busy: Boolean, onCheck: () -> Unit, onSignOut: () -> Unit) {
    Column(
        Modifier
            .fillMaxSize()
            .background(Ssta.bg)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Smaller logo than the sign-in screen so the status text and buttons fit higher on the
        // page.
        BrandBlock(logoSize = 96)
        Text(
            "REQUEST SENT",
            color = Ssta.yellow,
            fontSize = 17.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.sp,
        )
        // When email is null the whole sentence is dropped; the generic sentence below still
        // explains the wait.
        if (email != null) {
            Text(
                "Access has been requested for $email.",
                color = Ssta.muted,
                fontSize = 13.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
        }
        Text(
            "Your instructor has been notified. This screen opens up automatically once you are approved.",
            color = Ssta.muted,
            fontSize = 13.5.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
        Spacer(Modifier.height(6.dp))
        // Both buttons are disabled while busy, so neither a second check nor a sign-out can be
        // tapped mid-request; the caller must clear busy to enable them again.
        Button(
            onClick = onCheck,
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, Ssta.yellowLine),
            colors = ButtonDefaults.buttonColors(
                containerColor = Ssta.panel2,
                contentColor = Ssta.yellow,
            ),
        ) { Text("Check again") }
        TextButton(
            onClick = onSignOut,
            enabled = !busy,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Use a different Google ID", color = Ssta.muted) }
    }
}

// Waiting screen shown while access is pending, rejected, removed, or not yet
// checked. It draws the status icon, the message for the current state, the
// signed-in account details, and the action buttons.
@Composable
fun WaitingScreen(
    state: AccessState?, // null = not yet checked / offline
    name: String,
    email: String,
    checking: Boolean,
    onCheck: () -> Unit,
    onOtherAccount: () -> Unit,
) {
    // Picks the headline and body from the state. Null means no answer yet, REJECTED and REMOVED
    // get their own wording, and the else branch covers WAITING and any other value, which all
    // show the waiting text.
    val (headline, body) = when (state) {
        null -> "Needs internet once" to "Connect to the internet so the app can check your approval. After that it works offline."
        AccessState.REJECTED -> "Not approved" to "Your instructor has not approved this Google ID. If you are an enrolled student, please speak to Northfield Learning Centre."
        AccessState.REMOVED -> "Access ended" to "Your access to the Range Calculator has ended. Please speak to Northfield Learning Centre if this is a mistake."
        else -> "Waiting for approval" to "Your request has gone to Northfield Learning Centre. You can use the calculator as soon as your instructor approves you."
    }
    Column(
        Modifier
            .fillMaxSize().background(Ssta.bg).statusBarsPadding().navigationBarsPadding()
            .verticalScroll(rememberScrollState()).padding(horizontal = 28.dp, vertical = 72.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(88.dp).clip(CircleShape).background(Ssta.yellowTint),
            contentAlignment = Alignment.Center,
        ) {
            // Only WAITING gets the hourglass; null, REJECTED, REMOVED and any other state show an
            // exclamation mark.
            Text(if (state == AccessState.WAITING) "⏳" else "!", color = Ssta.yellow, fontSize = 36.sp, fontWeight = FontWeight.Bold)
        }
        CenteredTitle(headline, 23)
        Text(body, color = Ssta.muted, fontSize = 14.5.sp, textAlign = TextAlign.Center, lineHeight = 22.sp)

        // Signed-in account card
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Ssta.card)
                .border(1.dp, Ssta.line, RoundedCornerShape(14.dp)).padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar colour is the same fixed literal StudentCard uses, so the avatars on both
            // screens match.
            Box(Modifier.size(40.dp).clip(CircleShape).background(Color(0xFF7A5AF8)), contentAlignment = Alignment.Center) {
                // take(1) on an empty name gives an empty string, which ifEmpty turns into "?"; a
                // name starting with "a" shows "A".
                Text(name.take(1).uppercase().ifEmpty { "?" }, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
            Column(Modifier.padding(start = 12.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                // An empty name falls back to "Student"; the email line is shown exactly as given,
                // even when empty.
                Text(name.ifEmpty { "Student" }, color = Ssta.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Text(email, color = Ssta.muted, fontSize = 12.5.sp)
            }
        }

        // While checking, the button reads CHECKING… and is disabled, so repeated taps cannot
        // start extra checks; the other-account link below is not given the checking flag.
        BigYellowButton(if (checking) "CHECKING…" else "CHECK AGAIN", onCheck, enabled = !checking)
        TextButtonPlain("Use a different Google ID", onOtherAccount)
        Text(
            "Tip: tell your instructor the email above, so they know it is you.",
            color = Ssta.faint,
            fontSize = 11.5.sp,
            textAlign = TextAlign.Center,
        )
    }
}

// PHONES — the 3-phone limit

// Formats the phone's "since" timestamp, or null when it has none
private fun sinceText(p: Phone): String? {
    // A phone with no since value returns null before any formatting, and PhonesScreen then leaves
    // out its "since" line.
    val date = p.since?.toDate() ?: return null
    // The pattern gives day of month, short month name and 12-hour time with an AM/PM marker.
    // Locale.ENGLISH keeps month names and the marker in English whatever the device language. A
    // new formatter is made on each call, so no instance is shared between calls.
    return SimpleDateFormat("d MMM, h:mm a", Locale.ENGLISH).format(date)
}

/**
 * Lets a signed-in user take this phone back when the account has reached the phone limit or this
 * phone was logged out from another one. Every action goes through onUseHere with the ids of the
 * phones chosen for logging out: the reuse button sends an empty list, a row's LOG OUT chip sends
 * one id, and the bulk button sends every listed id.
 */
@Composable
fun PhonesScreen(
    loggedOut: Boolean,
    phones: List<Phone>,
    name: String,
    email: String,
    busy: Boolean,
    err: String?,
    onUseHere: (List<String>) -> Unit,
    onSignOut: () -> Unit
) {
    // full is true once the list reaches MAX_PHONES. It decides the body text, whether the plain
    // reuse button appears, and whether each row gets a LOG OUT chip.
    val full = phones.size >= MAX_PHONES
    Column(
        modifier = Modifier.fillMaxSize()
            .background(Ssta.bg)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Box(modifier = Modifier.size(80.dp).clip(CircleShape).background(Ssta.yellowTint), contentAlignment = Alignment.Center) {
            Text("📱", fontSize = 34.sp)
        }
        // The headline depends only on loggedOut, so a logged-out user who is also at the limit
        // still sees the logged-out headline while the body explains the limit.
        CenteredTitle(if (loggedOut) "Logged out on this phone" else "Already on 3 phones", 23)
        Text(
            when {
                loggedOut && !full -> "This phone was logged out from one of your other phones. Tap below to use it here again."
                loggedOut -> "This phone was logged out from one of your other phones, and your Google ID is now on 3 phones. Log one of them out to use it here."
                else -> "Your Google ID can be used on up to 3 phones at a time. Log one of them out to use it on this phone."
            },
            color = Ssta.muted, fontSize = 14.5.sp, textAlign = TextAlign.Center, lineHeight = 22.sp
        )

        // This phone's "log me back in" button — only while fewer than 3 phones are registered
        if (!full) {
            // The empty list names no phone to log out. This button is hidden when full, which
            // leaves only the per-phone chips and the bulk button.
            BigYellowButton(if (busy) "PLEASE WAIT…" else "USE ON THIS PHONE AGAIN", { onUseHere(emptyList()) }, enabled = !busy)
        }

        // Rows appear in the order the list is passed; nothing here sorts them.
        phones.forEach { p ->
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp)).background(Ssta.card)
                    .border(1.dp, Ssta.line, RoundedCornerShape(14.dp))
                    .padding(start = 14.dp, end = 8.dp, top = 10.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(p.name, color = Ssta.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    // The since line is omitted when sinceText returns null, leaving only the
                    // phone name.
                    sinceText(p)?.let { Text("since $it", color = Ssta.muted, fontSize = 12.sp) }
                }
                // LOG OUT chips appear only when full; below the limit the rows only list the
                // phones.
                if (full) {
                    Box(
                        modifier = Modifier.height(40.dp)
                            .clip(RoundedCornerShape(20.dp))
                            .border(1.dp, Ssta.red, RoundedCornerShape(20.dp))
                            .clickable(enabled = !busy, role = Role.Button) { onUseHere(listOf(p.id)) }
                            .padding(horizontal = 14.dp),
                        contentAlignment = Alignment.Center
                    ) { Text("LOG OUT", color = Ssta.red, fontSize = 13.sp, fontWeight = FontWeight.Bold) }
                }
            }
        }
        // Bulk action sits directly under the per-phone rows
        if (phones.isNotEmpty()) {
            // Shown whenever at least one phone is listed, full or not. It sends every listed id,
            // so with three phones the caller receives all three ids in one call.
            BigYellowButton(
                if (busy) "PLEASE WAIT…" else "LOG OUT ALL OTHER PHONES AND USE HERE",
                { onUseHere(phones.map { it.id }) },
                enabled = !busy
            )
        }

        // A null err adds no line; the message sits below the actions it relates to.
        err?.let { Text(it, color = Ssta.red, fontSize = 13.sp, textAlign = TextAlign.Center) }
        // Name and email are joined with a middle dot, so an empty name leaves just " · " followed
        // by the email.
        Text("$name · $email", color = Ssta.muted, fontSize = 12.5.sp, textAlign = TextAlign.Center)
        // busy is not passed to this button, unlike the reuse, chip and bulk actions above.
        TextButtonPlain("Not now — sign out of this phone", onSignOut)

        InfoBox("A phone you log out stops working the next time it connects to the internet. Your instructor can see how often phones are changed.")
    }
}

/**
 * Instructor view that sorts students by status string into two tabs, with approve, reject, remove
 * and log-out-all actions. The caller owns the list, the selected tab and the loading and error
 * state. The screen only reports choices through onDecide with the new status string, and through
 * onLogOutAll, onTab, onRefresh and onBack.
 */
@Composable
fun StudentsScreen(
    students: List<Student>?, loading: Boolean, error: String?,
    tab: Int, onTab: (Int) -> Unit,
    onDecide: (Student, String) -> Unit,
    onLogOutAll: (Student) -> Unit,
    onRefresh: () -> Unit, onBack: () -> Unit,
) {
    // Statuses are matched as exact strings: "waiting", "approved", and "rejected" or "removed". A
    // student with any other status lands in no list and is not shown. A null list gives three
    // empty lists through orEmpty.
    val waiting = students.orEmpty().filter { it.status == "waiting" }
    val active = students.orEmpty().filter { it.status == "approved" }
    val done = students.orEmpty().filter { it.status == "rejected" || it.status == "removed" }

    // System back calls onBack, the same callback as the arrow in the top bar, so the caller
    // decides where back leads.
    BackHandler(onBack = onBack)

    Column(
        Modifier.fillMaxSize().background(Ssta.bg).statusBarsPadding().navigationBarsPadding()
    ) {
        Column(Modifier.fillMaxWidth().background(Ssta.bar)) {
            Row(
                Modifier.fillMaxWidth().height(60.dp)
                    .padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(48.dp).clip(CircleShape).clickable(role = Role.Button, onClickLabel = "Back", onClick = onBack),
                    contentAlignment = Alignment.Center,
                ) { Text("←", color = Ssta.ink, fontSize = 24.sp) }
                Column(Modifier.weight(1f).padding(start = 4.dp)) {
                    Text("Students", color = Ssta.ink, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                    Text(
                        "Only you, the instructor, see this screen",
                        color = Ssta.yellowDim, fontSize = 11.5.sp,
                    )
                }
                Box(
                    Modifier.size(48.dp).clip(CircleShape).clickable(role = Role.Button, onClickLabel = "Refresh", onClick = onRefresh),
                    contentAlignment = Alignment.Center,
                ) { Text("⟳", color = Ssta.soft, fontSize = 22.sp) }
            }
            Row {
                // Only two tabs exist; rejected and removed students have no tab of their own and
                // are listed under Approved. The counts come from the filtered lists, so both read
                // 0 while students is null.
                listOf("Waiting (${waiting.size})", "Approved (${active.size})").forEachIndexed { i, label ->
                    val selected = tab == i
                    Column(
                        Modifier.weight(1f).clickable(role = Role.Tab) { onTab(i) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            label, modifier = Modifier.padding(vertical = 12.dp),
                            color = if (selected) Ssta.yellow else Ssta.muted,
                            fontSize = 14.sp, fontWeight = FontWeight.Medium,
                        )
                        // A transparent bar keeps unselected tabs as tall as the selected one, so
                        // the labels do not shift when switching.
                        Box(
                            Modifier.fillMaxWidth().height(2.dp)
                                .background(if (selected) Ssta.yellow else Color.Transparent)
                        )
                    }
                }
            }
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // An error shows above the content in every case, including while the list is still
            // null.
            if (error != null) Text(error, color = Ssta.red, fontSize = 13.sp)
            when {
                // A null list means nothing has loaded yet: it shows Loading… while loading and an
                // empty text otherwise, and skips the tab contents and the empty-list messages.
                students == null -> Text(if (loading) "Loading…" else "", color = Ssta.muted)
                // Tab 0 shows waiting students; any other tab value falls through to the else
                // branch and shows the approved view.
                tab == 0 -> {
                    if (waiting.isEmpty()) {
                        Text("Nobody is waiting.", color = Ssta.muted, fontSize = 14.sp)
                    }
                    // Waiting cards get Approve as the primary action and Reject as the soft one;
                    // onDecide receives the student and the new status string.
                    waiting.forEach { s ->
                        StudentCard(
                            s,
                            Pair("Approve") { onDecide(s, "approved") },
                            Pair("Reject") { onDecide(s, "rejected") },
                            null,
                            disabled = loading,
                        )
                    }
                }
                else -> {
                    if (active.isEmpty()) {
                        Text("No approved students yet.", color = Ssta.muted, fontSize = 14.sp)
                    }
                    // Approved cards have no primary action. Remove is the soft action, and the
                    // outlined log-out-all button appears only when the student has at least one
                    // phone.
                    active.forEach { s ->
                        StudentCard(
                            s,
                            null,
                            Pair("Remove") { onDecide(s, "removed") },
                            if (s.phones.isNotEmpty()) Pair("Log out all phones") { onLogOutAll(s) } else null,
                            disabled = loading,
                        )
                    }
                    // Rejected and removed students follow under their own heading. Each has only
                    // Approve again, which sends "approved" back through onDecide.
                    if (done.isNotEmpty()) {
                        Text(
                            "REJECTED OR REMOVED", color = Ssta.yellowDim, fontSize = 11.sp,
                            fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp,
                            modifier = Modifier.padding(top = 10.dp),
                        )
                        done.forEach { s ->
                            StudentCard(s, Pair("Approve again") { onDecide(s, "approved") }, null, null, disabled = loading)
                        }
                    }
                }
            }
            // The note is shown on both tabs and also while the list is null.
            InfoBox(
                "Batch over? In Approved, tap Remove next to a student. " +
                    "Their app locks the next time it goes online. Each student may use up to 3 " +
                    "phones; many phone changes (shown in red) usually mean a shared login."
            )
        }
    }
}

// Student card: a rounded panel with the student's initial, name, email, phone summary
// and logout-switch count, plus up to three action buttons in a row.
@Composable
private fun StudentCard(
    student: Student,
    primaryAction: Pair<String, () -> Unit>?,
    softAction: Pair<String, () -> Unit>?,
    outlineAction: Pair<String, () -> Unit>?,
    disabled: Boolean,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Ssta.card)
            .border(1.dp, Ssta.line, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Avatar
            Box(
                Modifier.size(38.dp).clip(CircleShape).background(Color(0xFF7A5AF8)),
                contentAlignment = Alignment.Center,
            ) {
                // take(1) then uppercase; an empty name gives an empty initial, which is shown as
                // "?".
                val initial = student.name.take(1).uppercase()
                Text(initial.ifEmpty { "?" }, color = Color.White, fontWeight = FontWeight.Bold)
            }
            Column(Modifier.padding(start = 12.dp)) {
                Text(
                    student.name.ifEmpty { "(no name)" },
                    color = Ssta.ink, fontSize = 14.5.sp, fontWeight = FontWeight.Medium,
                )
                Text(student.email, color = Ssta.muted, fontSize = 12.sp)
                // Phone names are joined with commas: two phones named A and B give "📱 2 of 3: A,
                // B". A student with no phones gets no line.
                if (student.phones.isNotEmpty()) {
                    Text(
                        "📱 ${student.phones.size} of 3: " + student.phones.joinToString(", ") { it.name },
                        color = Ssta.yellowDim, fontSize = 12.sp,
                    )
                }
                // Only a positive switch count prints a line. A count of 1 reads "once" and any
                // other count prints its number. Counts of 4 or more turn red, so 5 reads "logged
                // out other phones 5 times" in red.
                if (student.switches > 0) {
                    val s = student.switches
                    val txt = if (s == 1L) "logged out another phone once" else "logged out other phones $s times"
                    Text(
                        txt,
                        color = if (s >= 4L) Ssta.red else Ssta.muted,
                        fontSize = 12.sp,
                    )
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Buttons are drawn in the order primary, outline, soft, which differs from the
            // parameter order. Each takes an equal weighted share of the row, and disabled turns
            // them all off together.
            primaryAction?.let { (label, action) ->
                Box(
                    Modifier.weight(1f)
                        .height(42.dp).clip(RoundedCornerShape(21.dp))
                        .background(Ssta.yellow)
                        .clickable(enabled = !disabled, role = Role.Button) { action() },
                    contentAlignment = Alignment.Center,
                ) { Text(label, color = Ssta.onYellow, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
            }
            outlineAction?.let { (label, action) ->
                Box(
                    Modifier.weight(1f)
                        .height(42.dp).clip(RoundedCornerShape(21.dp))
                        .border(1.dp, Ssta.yellowDim, RoundedCornerShape(21.dp))
                        .clickable(enabled = !disabled, role = Role.Button) { action() },
                    contentAlignment = Alignment.Center,
                ) { Text(label, color = Ssta.yellow, fontSize = 13.sp, fontWeight = FontWeight.Medium) }
            }
            softAction?.let { (label, action) ->
                Box(
                    Modifier.weight(1f)
                        .height(42.dp).clip(RoundedCornerShape(21.dp))
                        .border(1.dp, Color(0xFF3A4A41), RoundedCornerShape(21.dp))
                        .clickable(enabled = !disabled, role = Role.Button) { action() },
                    contentAlignment = Alignment.Center,
                ) { Text(label, color = Ssta.soft, fontSize = 14.sp, fontWeight = FontWeight.Medium) }
            }
            // With a single button, a weighted spacer keeps it at half the row's width
            if (listOfNotNull(primaryAction, softAction, outlineAction).size == 1) {
                // A zero-width spacer with weight 1 takes the same share as the lone button. With
                // two buttons each takes half the row, and with three each takes a third.
                Spacer(Modifier.width(0.dp).weight(1f))
            }
        }
    }
}

// Bottom sheet over a dimmed backdrop showing the signed-in account, its phones
// and the account actions. Tapping the backdrop or pressing back closes it.
@Composable
fun AccountPanel(
    name: String,
    email: String,
    showStudents: Boolean,
    phones: List<Phone>,
    loggingOutOthers: Boolean,
    onStudents: () -> Unit,
    onLogOutOthers: () -> Unit,
    onSignOut: () -> Unit,
    onClose: () -> Unit,
) {
    // System back closes the panel through onClose instead of reaching the screen underneath.
    BackHandler { onClose() }
    // Remembered so the same source survives recomposition; it is paired with indication = null on
    // the sheet, so taps there show no ripple.
    val interaction = remember { MutableInteractionSource() }
    // The translucent backdrop covers the whole screen and closes the panel on any tap that the
    // sheet above it does not consume.
    Box(Modifier.fillMaxSize().background(Color(0x99000000)).clickable(onClickLabel = "Close", onClick = onClose)) {
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter).fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                .background(Color(0xFF161E1A))
                .clickable(interactionSource = interaction, indication = null) {} // swallow taps so the backdrop doesn't close the panel
                .navigationBarsPadding().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start,
        ) {
            // A handle bar centred at the top of the sheet; it is only drawn, and no drag gesture
            // is attached.
            Box(
                Modifier.align(Alignment.CenterHorizontally).width(36.dp).height(4.dp)
                    .clip(RoundedCornerShape(2.dp)).background(Color(0xFF4A5A51)),
            )
            Text(name.ifEmpty { "Signed in" }, color = Ssta.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("$email · signed in with Google", color = Ssta.muted, fontSize = 13.sp)
            // The phone summary is hidden when showStudents is true, so the instructor sees the
            // STUDENTS button instead of a phone list.
            if (!showStudents && phones.isNotEmpty()) {
                Text(
                    "Your phones (${phones.size} of 3): " +
                            phones.joinToString(", ") { it.name },
                    color = Ssta.yellowDim, fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(6.dp))
            if (showStudents) BigYellowButton("STUDENTS", onStudents)
            // Log-out-others needs at least two phones and is hidden when showStudents is true.
            // While loggingOutOthers is true only the label changes to Please wait…; no enabled
            // flag is passed.
            if (!showStudents && phones.size > 1) {
                TextButtonPlain(
                    if (loggingOutOthers) "Please wait…" else "Log out all other phones",
                    onLogOutOthers, Ssta.yellow,
                )
            }
            // Sign out is shown in every case, tinted red.
            TextButtonPlain("Sign out", onSignOut, Ssta.red)
        }
    }
}
