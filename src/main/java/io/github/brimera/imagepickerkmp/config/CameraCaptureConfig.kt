/*
 * Plain value types for the crop ratio, the camera capture settings, and the callbacks and flags
 * that the camera renderer reads.
 */
package io.github.brimera.imagepickerkmp.config

import io.github.brimera.imagepickerkmp.picker.PhotoResult

/**
 * aspectRatio is width divided by height, so 1f asks for a square centre crop.
 */
data class CropConfig(val aspectRatio: Float = 1f)

data class CameraCaptureConfig(val cropConfig: CropConfig? = null)

data class ImagePickerConfig(
    val onSuccess: (PhotoResult) -> Unit,
    val onError: (Exception) -> Unit,
    val onDismiss: () -> Unit,
    val cameraCaptureConfig: CameraCaptureConfig,
    val enableCrop: Boolean,
    val onCropPending: () -> Unit
)
