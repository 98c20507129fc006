/*
 * Checks a gallery pick capped at two of three files, and then a cropped camera capture. A
 * background thread polls for the showing file dialog and approves a preset selection, so pick can
 * run without a user.
 */
import io.github.brimera.imagepickerkmp.I18nKonfig
import io.github.brimera.imagepickerkmp.config.CameraCaptureConfig
import io.github.brimera.imagepickerkmp.config.CropConfig
import io.github.brimera.imagepickerkmp.picker.PhotoResult
import io.github.brimera.imagepickerkmp.picker.PickerMode
import java.awt.Window
import java.io.File
import java.net.URI
import java.util.Locale
import javax.imageio.ImageIO
import javax.swing.JDialog
import javax.swing.JFileChooser
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Test

class PickerTest {
    @Test
    fun picksFromGalleryAndCamera() {
        val files = List(3) { File.createTempFile("pick", ".png") }
        thread {
            // Any failure counts as "dialog not ready yet": no showing window, a window that isn't
            // a JDialog, or a first component that isn't a JFileChooser. It retries every 50 ms.
            while (runCatching {
                val dialog = Window.getWindows().first { it.isShowing } as JDialog
                (dialog.contentPane.getComponent(0) as JFileChooser).run {
                    selectedFiles = files.toTypedArray()
                    approveSelection()
                }
            }.isFailure) Thread.sleep(50)
        }
        // The selection limit of 2 means only the first two of the three files are expected back,
        // as unchanged file URIs.
        assertEquals(files.take(2).map { PhotoResult(it.toURI().toString()) }, pick { activeMode = PickerMode.Gallery(true, selectionLimit = 2) })
        // Crop is enabled, and CropConfig() carries ratio 1f.
        val photos = pick { activeMode = PickerMode.Camera(CameraCaptureConfig(CropConfig()), true) } as List<PhotoResult>
        val image = ImageIO.read(File(URI(photos.single().uri)))
        // A 640x480 frame cropped at ratio 1 comes out as 480x480.
        assertEquals(listOf(480, 480), listOf(image.width, image.height))
        // Expects I18nKonfig.locale to equal the JVM default language after both picks.
        assertEquals(Locale.getDefault().language, I18nKonfig.locale)
    }
}
