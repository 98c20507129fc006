/*
 * Models picker requests as PickerMode values. ImagePickerKMPState holds the active mode as
 * Compose state, together with the result callbacks. A launch call only sets the mode. The notify
 * and dispatch calls reset the mode to None, clear the crop flag and then invoke one callback, so
 * each request ends in exactly one of success, dismiss or error. ImagePickerConfigResolver merges
 * a per-call camera config with the global crop default. PlatformPrewarmer lets ImageIO find its
 * codecs ahead of use.
 */
package io.github.brimera.imagepickerkmp.picker

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.github.brimera.imagepickerkmp.config.CameraCaptureConfig
import io.github.brimera.imagepickerkmp.config.CropConfig
import javax.imageio.ImageIO

data class PhotoResult(val uri: String)

data class ImagePickerKMPConfig(val cropConfig: CropConfig? = null)

object ImagePickerConfigResolver {
    /**
     * A null capture config becomes an empty one, and the global cropConfig is used only when the
     * per-call one is null. For example, (null, ImagePickerKMPConfig(CropConfig(1.5f))) gives
     * CameraCaptureConfig(CropConfig(1.5f)).
     */
    fun applyGlobalDefaults(cameraCaptureConfig: CameraCaptureConfig?, config: ImagePickerKMPConfig) =
        (cameraCaptureConfig ?: CameraCaptureConfig()).let { it.copy(cropConfig = it.cropConfig ?: config.cropConfig) }
}

object PlatformPrewarmer {
    /**
     * Asks ImageIO to register reader and writer plugins found on the classpath.
     */
    fun prewarm() = ImageIO.scanForPlugins()
}

sealed interface PickerMode {
    data object None : PickerMode

    data class Camera(val cameraCaptureConfig: CameraCaptureConfig? = null, val enableCrop: Boolean = false) : PickerMode

    data class Gallery(
        val allowMultiple: Boolean = false,
        val mimeTypes: List<String> = listOf("image/*"),
        val selectionLimit: Int = 30,
        val cameraCaptureConfig: CameraCaptureConfig? = null,
        val enableCrop: Boolean = false,
        val includeExif: Boolean = false,
        val mimeTypeMismatchMessage: String? = null,
        val compressionLevel: Float? = null
    ) : PickerMode
}

class ImagePickerKMPState(val config: ImagePickerKMPConfig) {
    /**
     * Snapshot state, so composables that read the mode recompose when a launch or end changes it.
     */
    var activeMode: PickerMode by mutableStateOf(PickerMode.None)
    var isCropPending by mutableStateOf(false)
        private set
    /**
     * The callbacks are plain vars, not state, and must be assigned before a result can arrive.
     */
    var onResult: (List<PhotoResult>) -> Unit = {}
    var onError: (Exception) -> Unit = {}
    var onDismiss: () -> Unit = {}

    fun launchCamera() { activeMode = PickerMode.Camera() }

    fun launchGallery(allowMultiple: Boolean = false) { activeMode = PickerMode.Gallery(allowMultiple) }

    fun notifyCropPending() { isCropPending = true }

    fun notifySuccess(photos: List<PhotoResult>) = end { onResult(photos) }

    fun dispatchDismiss() = end { onDismiss() }

    fun dispatchError(e: Exception) = end { onError(e) }

    /**
     * The reset comes before the callback, so a callback that starts a new request keeps its new
     * mode instead of having it overwritten with None.
     */
    private fun end(callback: () -> Unit) {
        activeMode = PickerMode.None
        isCropPending = false
        callback()
    }
}
