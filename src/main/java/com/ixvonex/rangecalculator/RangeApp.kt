/*
 * Runs the whole app as one composable: the gate value picks which screen is drawn, and every
 * handler moves the app on by writing remembered state, which recomposes into the next screen. A
 * signed-in user passes through CHECKING while checkAccess asks Access about this phone, then
 * lands on CALC, PHONES or WAITING. CALC leads to LEVELS after a good calculation, and through the
 * Account drawer to STUDENTS. The helpers below cannot see RangeApp's local state, so they get
 * setter and getter lambdas and launch their work in the composition's scope. busy and problem are
 * shared by every screen.
 */
package com.ixvonex.rangecalculator

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.google.firebase.auth.FirebaseUser
import com.ixvonex.rangecalculator.ui.CalculatorScreen
import com.ixvonex.rangecalculator.ui.LevelsScreen
import com.ixvonex.rangecalculator.ui.AccountPanel
import com.ixvonex.rangecalculator.ui.PhonesScreen
import com.ixvonex.rangecalculator.ui.SignInScreen
import com.ixvonex.rangecalculator.ui.StudentsScreen
import com.ixvonex.rangecalculator.ui.WaitingScreen
import kotlinx.coroutines.launch

/** The app's screens and the state that moves between them. The helpers it calls live below, in this same file. */
@Composable
fun RangeApp(activity: ComponentActivity, resumeTick: Int) {
    // Coroutines launched from this scope, by the handlers and by the helpers below, are cancelled
    // when RangeApp leaves the composition.
    val scope = rememberCoroutineScope()
    // The Access calls get the application context; only Access.signIn is given the activity
    // itself.
    val context = activity.applicationContext

    // ---- the state -----------------------------------------------------
    var user by remember { mutableStateOf(Access.user.value) }
    // A user already signed in starts at CHECKING, which keeps the sign-in screen busy until the
    // server answers.
    var gate by remember { mutableStateOf(if (user == null) Gate.SIGN_IN else Gate.CHECKING) }
    // Null until a check or useHere sets it, and null again after sign-out; WaitingScreen and
    // PhonesScreen read it as given.
    var access by remember { mutableStateOf<AccessState?>(null) }
    // One flag for every screen: checks, sign-in, useHere, student saves and loads all set it and
    // clear it when they end.
    var busy by remember { mutableStateOf(false) }
    // One problem slot is shared by the sign-in, phones and students screens. Handlers clear it
    // before they start.
    var problem by remember { mutableStateOf<String?>(null) }
    // The drawer is drawn only while this is true and the gate is CALC.
    var accountOpen by remember { mutableStateOf(false) }

    // Starts weekly in VIX mode with the price boxes empty; the "5" and "0" sit where
    // RangeMathTest's helper puts the weekly sessions and drift.
    var inputs by remember { mutableStateOf(RangeInputs(Period.WEEK, VolMode.VIX, "", "", "", "", "5", "0", "", "")) }
    var calcError by remember { mutableStateOf<String?>(null) }
    // The last successful result; it stays set after going back to CALC and is replaced by the
    // next good calculation.
    var levels by remember { mutableStateOf<RangeResult.Levels?>(null) }

    // Null means not loaded yet; StudentsScreen gets null until loadStudents answers, and sign-out
    // sets it back to null.
    var students by remember { mutableStateOf<List<Student>?>(null) }
    // Held here rather than in StudentsScreen, so the chosen tab is kept when the instructor
    // leaves that screen and comes back.
    var selectedTab by remember { mutableStateOf(0) }

    // ---- use the remembered answer for this phone when the app opens ---
    LaunchedEffect(Unit) {
        // With no user the gate is already SIGN_IN and there is nothing to restore.
        val u = user ?: return@LaunchedEffect
        // A remembered approval opens the calculator at once. The check keyed on resumeTick still
        // asks the server and can move the gate away again.
        if (Access.remembered(context, u) == AccessState.APPROVED) {
            gate = Gate.CALC
        }
    }

    // ---- ask the server again each time the app opens ------------------
    LaunchedEffect(resumeTick) {
        val u = user ?: return@LaunchedEffect
        // The check runs in the composition scope, not in this effect, so a new resumeTick does
        // not cancel a check still in flight. quietIfApproved keeps an approved user on LEVELS or
        // STUDENTS instead of sending them back to CALC.
        if (gate != Gate.SIGN_IN) checkAccess(scope, context, u, quietIfApproved = true, setBusy = { busy = it }, setAccess = { access = it }, getGate = { gate }) { gate = it }
    }

    // ---- one screen per gate. Recomposition does the moving. -----------
    when (gate) {
        // CHECKING draws the same screen as SIGN_IN, with busy forced true while the check is
        // pending.
        Gate.SIGN_IN, Gate.CHECKING ->
            SignInScreen(
                busy = busy || gate == Gate.CHECKING,
                error = problem,
                available = Access.configured,
                onSignIn = remember(scope, activity, context) {{
                    scope.launch {
                        busy = true
                        problem = null
                        // signIn returns a Result, so exactly one of the two branches below runs.
                        val signedIn = Access.signIn(activity)
                        signedIn.onSuccess {
                            user = it
                            // The gate moves to CHECKING before the check launches, so the screen
                            // stays busy after busy is cleared below: checkAccess runs in its own
                            // coroutine, and this one does not wait for it.
                            gate = Gate.CHECKING
                            checkAccess(scope, context, it, quietIfApproved = false, setBusy = { b -> busy = b }, setAccess = { a -> access = a }, getGate = { gate }) { g -> gate = g }
                        }
                        // Fallback text for an exception that has no message.
                        signedIn.onFailure { problem = it.message ?: "Sign-in did not work. Please try again." }
                        busy = false
                    }
                }},
            )

        // Checking again from here passes quietIfApproved as false, so an APPROVED answer moves to
        // CALC.
        Gate.WAITING ->
            WaitingScreen(
                state = access,
                name = user?.displayName ?: "",
                email = user?.email ?: "",
                checking = busy,
                onCheck = remember(user, scope, context) {{
                    // With no user the tap does nothing.
                    user?.let { u ->
                        checkAccess(scope, context, u, quietIfApproved = false, setBusy = { b -> busy = b }, setAccess = { a -> access = a }, getGate = { gate }) { g -> gate = g }
                    }
                }},
                onOtherAccount = remember(scope, context) {{ signOut(scope, context, { user = null }, { access = null }, { accountOpen = false }, { students = null }, { gate = Gate.SIGN_IN }) }},
            )

        // Only PHONES_FULL and LOGGED_OUT_HERE lead here; loggedOut tells the screen which of the
        // two it is.
        Gate.PHONES ->
            PhonesScreen(
                loggedOut = access == AccessState.LOGGED_OUT_HERE,
                phones = Access.phones,
                name = user?.displayName ?: "",
                email = user?.email ?: "",
                busy = busy,
                err = problem,
                onUseHere = remember(user, scope, context) {{ logOut: List<String> ->
                    user?.let { u ->
                        scope.launch {
                            busy = true
                            problem = null
                            // On success the gate opens from the local result, without asking the
                            // server again.
                            val done = Access.useHere(context, u, logOut)
                            if (done) {
                                access = AccessState.APPROVED
                                gate = Gate.CALC
                            } else problem = "That did not work. Check the internet and try again."
                            busy = false
                        }
                    }
                }},
                onSignOut = remember(scope, context) {{ signOut(scope, context, { user = null }, { access = null }, { accountOpen = false }, { students = null }, { gate = Gate.SIGN_IN }) }},
            )

        // accountLabel is the first letter of the display name, or else of the email, upper-cased.
        // With neither it is null, and BrandBar shows "?".
        Gate.CALC ->
            CalculatorScreen(
                inputs = inputs,
                onInputs = remember {{ inputs = it; calcError = null }},
                error = calcError,
                onCalculate = remember {{
                    // calculate runs right in the click handler, with no coroutine. The keyless
                    // remember never goes stale, because the lambda holds the state object rather
                    // than a copy of its value, so it reads inputs at tap time.
                    when (val r = RangeMath.calculate(inputs)) {
                        is RangeResult.Refused -> calcError = r.message
                        is RangeResult.Levels -> {
                            // calcError is cleared and levels is set before the gate moves, so
                            // LEVELS finds a result.
                            calcError = null
                            levels = r
                            gate = Gate.LEVELS
                        }
                    }
                }},
                accountLabel = (user?.displayName ?: user?.email ?: "").take(1).uppercase().ifEmpty { null },
                onAccount = remember {{ accountOpen = true }},
            )

        // levels is set just before the gate moves to LEVELS, so the body runs.
        Gate.LEVELS -> levels?.let { lv ->
            val volLabel = when (inputs.vol) {
                // For example, VIX mode with "14" reads "India VIX 14", and the subtitle becomes
                // "India VIX 14 · 5 sessions · drift 0%".
                VolMode.VIX -> "India VIX ${inputs.volValue}"
                VolMode.STRADDLE -> "Straddle ${inputs.volValue}"
                // CHAIN shows both volValue and putIv.
                VolMode.CHAIN -> "IV ${inputs.volValue} / ${inputs.putIv}"
            }
            // The title checks only whether the period is WEEK; any other period is titled
            // Monthly.
            LevelsScreen(
                result = lv,
                title = if (inputs.period == Period.WEEK) "Levels \u00B7 Weekly" else "Levels \u00B7 Monthly",
                subtitle = "$volLabel \u00B7 ${inputs.sessions} sessions \u00B7 drift ${inputs.drift}%",
                onBack = remember {{ gate = Gate.CALC }},
            )
        }

        // The list comes from loadStudents, started by the drawer's Students action or by a
        // refresh; busy doubles as the loading flag.
        Gate.STUDENTS ->
            StudentsScreen(
                students = students,
                loading = busy,
                error = problem,
                tab = selectedTab,
                onTab = remember {{ tab: Int -> selectedTab = tab }},
                onDecide = remember(scope) {{ student: Student, status: String ->
                    scope.launch {
                        busy = true
                        problem = null
                        // A failure leaves the list as it was and shows the message. On success
                        // only that student's row changes, with no reload. A null list stays null.
                        val done = runCatching { Access.decide(student.uid, status) }
                        if (done.isSuccess) {
                            // copy keeps every other field of the matching row as it was; rows
                            // with other uids are passed through untouched.
                            students = students?.map { if (it.uid == student.uid) it.copy(status = status) else it }
                        } else problem = "That did not save. Check the internet and try again."
                        busy = false
                    }
                }},
                onLogOutAll = remember(scope) {{ student: Student ->
                    scope.launch {
                        busy = true
                        problem = null
                        // Same pattern as onDecide: runCatching turns a thrown error into the
                        // failure branch.
                        val done = runCatching { Access.logOutAllPhones(student.uid) }
                        if (done.isSuccess) {
                            // Same rule as the status change: on success only that student's
                            // phones are cleared locally.
                            students = students?.map { if (it.uid == student.uid) it.copy(phones = emptyList()) else it }
                        } else problem = "That did not save. Check the internet and try again."
                        busy = false
                    }
                }},
                onRefresh = remember(scope) {{ loadStudents(scope, { busy = it }, { problem = it }, { students }, { students = it }) }},
                onBack = remember {{ gate = Gate.CALC; problem = null }},
            )
    }

    // The Account drawer, shown over the calculator.
    if (accountOpen && gate == Gate.CALC) {
        // Drawn after the when, so it sits over the calculator; showStudents is true only for a
        // user that Access.isAdmin accepts.
        AccountPanel(
            name = user?.displayName ?: "",
            email = user?.email ?: "",
            showStudents = Access.isAdmin(user),
            phones = Access.phones,
            loggingOutOthers = busy,
            onStudents = remember(scope) {{
                // The drawer closes and the gate moves before loading starts, so StudentsScreen
                // shows at once, with the list from an earlier load or null, until the new one
                // arrives.
                accountOpen = false
                gate = Gate.STUDENTS
                loadStudents(scope, { busy = it }, { problem = it }, { students }, { students = it })
            }},
            onLogOutOthers = remember(user, scope, context) {{
                user?.let { u ->
                    scope.launch {
                        // Unlike the other handlers, this one does not clear problem.
                        busy = true
                        // On failure the drawer stays open and no message is set.
                        val done = Access.logOutOthers(context, u)
                        if (done) accountOpen = false
                        busy = false
                    }
                }
            }},
            onSignOut = remember(scope, context) {{ signOut(scope, context, { user = null }, { access = null }, { accountOpen = false }, { students = null }, { gate = Gate.SIGN_IN }) }},
            onClose = remember {{ accountOpen = false }},
        )
    }
}

/**
 * Ask the server about this phone and move to the gate that the answer calls for.
 */
private fun checkAccess(
    scope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    user: FirebaseUser,
    quietIfApproved: Boolean,
    setBusy: (Boolean) -> Unit,
    setAccess: (AccessState?) -> Unit,
    getGate: () -> Gate,
    setGate: (Gate) -> Unit,
) {
    // Returns at once; the result arrives later through setAccess and setGate.
    scope.launch {
        setBusy(true)
        // busy is true only while Access.check is awaited, and it is cleared before the gate
        // changes.
        val answer = Access.check(context, user)
        setBusy(false)
        val state = answer ?: Access.remembered(context, user) // no answer: fall back to the remembered state
        setAccess(state)
        // Worked through: a quiet check that answers APPROVED while the gate is LEVELS leaves the
        // user on LEVELS. The same answer from CHECKING moves to CALC. With quietIfApproved false
        // it moves to CALC from any gate.
        when (state) {
            // getGate is read when the answer arrives, not at launch. If quiet, APPROVED moves to
            // CALC only from the waiting gates. Otherwise the user stays where they are.
            AccessState.APPROVED -> if (!quietIfApproved || getGate() == Gate.CHECKING || getGate() == Gate.PHONES || getGate() == Gate.WAITING) setGate(Gate.CALC)
            // Any state other than these three goes to WAITING.
            AccessState.PHONES_FULL, AccessState.LOGGED_OUT_HERE -> setGate(Gate.PHONES)
            else -> setGate(Gate.WAITING)
        }
    }
}

/**
 * Resets what RangeApp keeps for the signed-in user. inputs, levels, selectedTab and problem are
 * not touched, so they carry over to the next sign-in.
 */
private fun signOut(
    scope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    setUser: (FirebaseUser?) -> Unit,
    setAccess: (AccessState?) -> Unit,
    setAccount: (Boolean) -> Unit,
    setStudents: (List<Student>?) -> Unit,
    setGate: (Gate) -> Unit,
) {
    // Returns at once; the screen stays where it is until this coroutine finishes.
    scope.launch {
        // The local state is cleared only after Access.signOut returns. The gate changes last.
        Access.signOut(context)
        setUser(null)
        setAccess(null)
        setAccount(false)
        setStudents(null)
        setGate(Gate.SIGN_IN)
    }
}

/**
 * getStudents is read only after Access.students ends, so the list kept on failure is the newest
 * one, and a first load that fails leaves it null.
 */
private fun loadStudents(
    scope: kotlinx.coroutines.CoroutineScope,
    setBusy: (Boolean) -> Unit,
    setProblem: (String?) -> Unit,
    getStudents: () -> List<Student>?,
    setStudents: (List<Student>?) -> Unit,
) {
    scope.launch {
        setBusy(true)
        setProblem(null)
        // Access.students may throw, and runCatching turns that into the message below.
        val got = runCatching { Access.students() }
        if (got.isFailure) setProblem("Could not load the list. Check the internet and tap \u27F3.")
        // On failure the list already shown stays
        setStudents(got.getOrElse { getStudents() })
        setBusy(false)
    }
}
