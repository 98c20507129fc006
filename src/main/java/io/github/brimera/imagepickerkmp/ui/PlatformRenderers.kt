/*
 * Performs picker requests on the desktop. Each renderer does its work once, inside a
 * LaunchedEffect keyed on Unit. The camera renderer takes a frame from Camera.capture and the
 * gallery renderer shows a Swing file chooser. Either can route images through save, which
 * optionally centre-crops to an aspect ratio and writes a temporary PNG whose file URI becomes the
 * PhotoResult. Any exception thrown along the way is passed to the error callback rather than
 * propagated, and onCropPending fires before cropping work starts whenever crop is enabled.
 */
package io.github.brimera.imagepickerkmp.ui

import Camera
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import io.github.brimera.imagepickerkmp.config.CameraCaptureConfig
import io.github.brimera.imagepickerkmp.config.ImagePickerConfig
import io.github.brimera.imagepickerkmp.picker.PhotoResult
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import javax.swing.JFileChooser

@Composable
fun PlatformCameraRenderer(config: ImagePickerConfig) = LaunchedEffect(Unit) {
    try {
        // Signals the pending crop before the capture and the save run.
        if (config.enableCrop) config.onCropPending()
        // takeIf passes the ratio only when crop is enabled; otherwise it passes null and save
        // keeps the full frame. Crop enabled with no cropConfig also yields null.
        config.onSuccess(save(Camera.capture(), config.cameraCaptureConfig.cropConfig?.aspectRatio.takeIf { config.enableCrop }))
    } catch (e: Exception) {
        config.onError(e)
    }
}

@Composable
fun PlatformGalleryRenderer(
    onSuccess: (List<PhotoResult>) -> Unit,
    onError: (Exception) -> Unit,
    onDismiss: () -> Unit,
    allowMultiple: Boolean,
    mimeTypes: List<String>,
    selectionLimit: Int,
    cameraCaptureConfig: CameraCaptureConfig?,
    enableCrop: Boolean,
    includeExif: Boolean,
    mimeTypeMismatchMessage: String?,
    compressionLevel: Float?,
    onCropPending: () -> Unit
) = LaunchedEffect(Unit) {
    try {
        val chooser = JFileChooser().apply { isMultiSelectionEnabled = allowMultiple }
        // Cancelling or closing the dialog reports a dismiss and leaves the effect without calling
        // onSuccess.
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return@LaunchedEffect onDismiss()
        // When selectedFiles is empty, as it can be with single selection, the lone selectedFile
        // is used. take then caps the count, so three picks with a limit of 2 keep the first two.
        val files = chooser.selectedFiles.ifEmpty { arrayOf(chooser.selectedFile) }.take(selectionLimit)
        if (enableCrop) onCropPending()
        onSuccess(files.map {
            // Without crop, the original file's URI is returned as is. With crop, each file is
            // decoded and re-saved as a new PNG, and one unreadable file makes the whole batch go
            // to onError.
            if (!enableCrop) PhotoResult(it.toURI().toString())
            else save(ImageIO.read(it) ?: error("Cannot read $it"), cameraCaptureConfig?.cropConfig?.aspectRatio)
        })
    } catch (e: Exception) {
        onError(e)
    }
}

/**
 * Centre-crops to aspectRatio when one is given. For example, 640x480 at 1f gives width min(640,
 * 480) = 480 and height min(480, 640) = 480, with offset (80, 0).
 */
private fun save(image: BufferedImage, aspectRatio: Float?): PhotoResult {
    val cut = aspectRatio?.let {
        val width = minOf(image.width, (image.height * it).toInt())
        val height = minOf(image.height, (image.width / it).toInt())
        image.getSubimage((image.width - width) / 2, (image.height - height) / 2, width, height)
    } ?: image
    // Each call writes a new PNG in the system temp directory.
    val file = File.createTempFile("photo", ".png")
    ImageIO.write(cut, "png", file)
    return PhotoResult(file.toURI().toString())
}
