/*
 * Runs a single picker request synchronously inside a headless composition. It composes the state
 * returned by rememberImagePickerKMP, points all three callbacks at one result variable, and runs
 * the given launch lambda in a LaunchedEffect. It then pumps snapshot notifications and frames
 * until a callback stores something. main shows a multi-select gallery pick followed by a camera
 * capture.
 */
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.BroadcastFrameClock
import androidx.compose.runtime.Composition
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import io.github.brimera.imagepickerkmp.picker.ImagePickerKMPState
import io.github.brimera.imagepickerkmp.picker.rememberImagePickerKMP
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

fun pick(show: ImagePickerKMPState.() -> Unit): Any {
    var result: Any? = null
    val clock = BroadcastFrameClock()
    runBlocking(clock) {
        val recomposer = Recomposer(coroutineContext)
        launch { recomposer.runRecomposeAndApplyChanges() }
        // The applier does nothing because no UI tree is built; only state and effects matter
        // here.
        Composition(object : AbstractApplier<Unit>(Unit) {
            override fun insertTopDown(index: Int, instance: Unit) {}
            override fun insertBottomUp(index: Int, instance: Unit) {}
            override fun remove(index: Int, count: Int) {}
            override fun move(from: Int, to: Int, count: Int) {}
            override fun onClear() {}
        }, recomposer).setContent {
            val picker = rememberImagePickerKMP()
            picker.onResult = { result = it }
            picker.onError = { result = it }
            // A dismiss stores a string so that the wait loop still ends.
            picker.onDismiss = { result = "dismissed" }
            LaunchedEffect(Unit) { picker.show() }
        }
        // Publishes state writes, sends a frame so the recomposer can run, and yields through
        // delay so the launched effects get time on the runBlocking thread.
        while (result == null) {
            Snapshot.sendApplyNotifications()
            clock.sendFrame(0)
            delay(10)
        }
        // Cancelling the recomposer ends its launched loop, which lets runBlocking return.
        recomposer.cancel()
    }
    return result!!
}

fun main() {
    println(pick { launchGallery(allowMultiple = true) })
    println(pick { launchCamera() })
}
