package io.github.brimera.imagepickerkmp.picker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import io.github.brimera.imagepickerkmp.I18nKonfig
import io.github.brimera.imagepickerkmp.config.CameraCaptureConfig
import io.github.brimera.imagepickerkmp.config.ImagePickerConfig
import io.github.brimera.imagepickerkmp.core.language.getLanguageDevice
import io.github.brimera.imagepickerkmp.ui.PlatformCameraRenderer
import io.github.brimera.imagepickerkmp.ui.PlatformGalleryRenderer

/**
 * Remembers and manages an [ImagePickerKMPState] and composes the active picker UI.
 *
 * The returned [ImagePickerKMPState] holds the current mode and callbacks; the UI shown
 * follows its active mode.
 *
 * ```kotlin
 * val picker = rememberImagePickerKMP()
 * Button(onClick = { picker.launchCamera() }) { Text("Camera") }
 * Button(onClick = { picker.launchGallery(allowMultiple = true) }) { Text("Gallery") }
 * if (selectedPhotos.isNotEmpty()) { /* display images */ }
 * ```
 *
 * @param config Optional default configuration applied to the camera and gallery pickers.
 *   Defaults to [ImagePickerKMPConfig] with its default values.
 * @return [ImagePickerKMPState] scoped to the calling composable.
 */
@Composable
fun rememberImagePickerKMP(config: ImagePickerKMPConfig = ImagePickerKMPConfig()): ImagePickerKMPState {
    // This runs on every recomposition, not only on the first one.
    I18nKonfig.setLocale(getLanguageDevice())
    // Keyed on nothing, so the state keeps the config from the first composition, while the global
    // defaults below read the current config on every recomposition.
    val state = remember { ImagePickerKMPState(config = config) }
    val currentState = rememberUpdatedState(state)

    // Warm up platform-specific heavy singletons in the background before the user
    // first interacts with the UI.
    LaunchedEffect(Unit) { PlatformPrewarmer.prewarm() }

    // The remembered callbacks read the latest state through currentState.
    val notifySuccessFn = remember {
        { photos: List<PhotoResult> -> currentState.value.notifySuccess(photos) }
    }
    // Remembered so the renderers get the same lambda instances on every recomposition.
    val notifyCropPendingFn = remember {
        { currentState.value.notifyCropPending() }
    }
    val handleDismiss = remember {
        { currentState.value.dispatchDismiss() }
    }
    val handleError = remember {
        { e: Exception -> currentState.value.dispatchError(e) }
    }

    // Only one renderer is composed at a time. Leaving a mode removes its renderer from the
    // composition.
    when (val mode = state.activeMode) {
        is PickerMode.None -> { /* nothing to show until a picker is launched */ }

        is PickerMode.Camera -> {
            // Global defaults are merged again on each recomposition, so they follow the latest
            // config argument.
            val resolvedCam = ImagePickerConfigResolver.applyGlobalDefaults(mode.cameraCaptureConfig, config)
            // The camera returns one photo. It is wrapped in a one-element list so camera and
            // gallery results both go through notifySuccess.
            PlatformCameraRenderer(
                ImagePickerConfig(
                    onSuccess = remember { { photo: PhotoResult -> notifySuccessFn(listOf(photo)) } },
                    onError = handleError,
                    onDismiss = handleDismiss,
                    cameraCaptureConfig = resolvedCam,
                    enableCrop = mode.enableCrop,
                    onCropPending = notifyCropPendingFn
                )
            )
        }

        is PickerMode.Gallery -> {
            // Build camera config: if the caller provided one, merge global defaults.
            // If the caller passed no config but enabled crop, inject a minimal config
            // carrying the global cropConfig.
            val galleryCamConfig = when {
                // This branch comes first, so a caller's config wins even when crop is enabled.
                mode.cameraCaptureConfig != null ->
                    ImagePickerConfigResolver.applyGlobalDefaults(mode.cameraCaptureConfig, config)
                mode.enableCrop ->
                    ImagePickerConfigResolver.applyGlobalDefaults(CameraCaptureConfig(cropConfig = config.cropConfig), config)
                else -> null
            }
            PlatformGalleryRenderer(
                onSuccess = notifySuccessFn,
                onError = handleError,
                onDismiss = handleDismiss,
                allowMultiple = mode.allowMultiple,
                mimeTypes = mode.mimeTypes,
                selectionLimit = mode.selectionLimit,
                cameraCaptureConfig = galleryCamConfig,
                enableCrop = mode.enableCrop,
                includeExif = mode.includeExif,
                mimeTypeMismatchMessage = mode.mimeTypeMismatchMessage,
                compressionLevel = mode.compressionLevel,
                onCropPending = notifyCropPendingFn
            )
        }
    }
    // This is the same instance for the whole lifetime of the composable.
    return state
}
