package com.ixvonex.rangecalculator.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.rangecalculator.Student

@Composable
fun StudentsScreen(
    students: List<Student>?, loading: Boolean, error: String?,
    tab: Int, onTab: (Int) -> Unit,
    onDecide: (Student, String) -> Unit,
    onLogOutAll: (Student) -> Unit,
    onRefresh: () -> Unit, onBack: () -> Unit,
) {
    // A null list counts as empty, so the tab counts read 0 while loading. A status outside these
    // four strings appears in no list.
    val waiting = students.orEmpty().filter { it.status == "waiting" }
    val active = students.orEmpty().filter { it.status == "approved" }
    val done = students.orEmpty().filter { it.status == "rejected" || it.status == "removed" }

    // The system back gesture calls the same onBack as the arrow button, so both leave the screen
    // the same way.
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
                // The weight pushes the refresh button to the right edge of the bar.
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
            Row(Modifier) {
                // The tab index follows list order: 0 is Waiting and 1 is Approved.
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
                        Box(
                            Modifier.fillMaxWidth().height(2.dp)
                                .background(if (selected) Ssta.yellow else Color.Transparent)
                        )
                    }
                }
            }
        }
        // A plain scrolling Column composes every card at once rather than only the visible ones.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The error sits above whatever content is shown, so a failed refresh still leaves the
            // last loaded list visible.
            if (error != null) Text(error, color = Ssta.red, fontSize = 13.sp)
            when {
                // Tab content waits for the first list. Until then this shows "Loading…" only
                // while loading, or a blank line once loading stops.
                students == null -> Text(if (loading) "Loading…" else "", color = Ssta.muted)
                // Any tab value other than 0 shows the Approved view, so an out-of-range index
                // never leaves the body empty.
                tab == 0 -> {
                    if (waiting.isEmpty()) {
                        Text("Nobody is waiting.", color = Ssta.muted, fontSize = 14.sp)
                    }
                    waiting.forEach { s ->
                        StudentCard(
                            s,
                            Pair("Approve") { onDecide(s, "approved") },
                            Pair("Reject") { onDecide(s, "rejected") },
                            null,
                            loading = loading,
                        )
                    }
                }
                else -> {
                    if (active.isEmpty()) {
                        Text("No approved students yet.", color = Ssta.muted, fontSize = 14.sp)
                    }
                    active.forEach { s ->
                        StudentCard(
                            s,
                            null,
                            Pair("Remove") { onDecide(s, "removed") },
                            if (s.phones.isNotEmpty()) Pair("Log out all phones") { onLogOutAll(s) } else null,
                            loading = loading,
                        )
                    }
                    // Rejected and removed students appear only under the Approved tab, below the
                    // approved ones. "Approve again" sets them back to "approved".
                    if (done.isNotEmpty()) {
                        Text(
                            "REJECTED OR REMOVED", color = Ssta.yellowDim, fontSize = 11.sp,
                            fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp,
                            modifier = Modifier.padding(top = 10.dp),
                        )
                        done.forEach { s ->
                            StudentCard(s, Pair("Approve again") { onDecide(s, "approved") }, null, null, loading = loading)
                        }
                    }
                }
            }
            // The help box is shown under both tabs and while loading.
            InfoBox(
                "Batch over? In Approved, tap Remove next to a student. " +
                    "Their app locks the next time it goes online. Each student may use up to 3 " +
                    "phones; many phone changes (shown in red) usually mean a shared login."
            )
        }
    }
}
