/*
 * Logs digital-ink model management outcomes: downloads, download starts, deletions,
 * downloaded-file lookups, downloaded-model queries and is-downloaded checks. Each override builds
 * a fresh c_2 on the shared eventSink with 314, calls m with a chosen zzayp kind, i with the model
 * and g with a time value where the method has them, and finishes with n. The three static maps
 * turn a zzaa status into an operation-specific kind. A skipped or failed lookup falls back to
 * that operation's NULL_RESULT kind.
 */
package com.google.mlkit.vision.digitalink.recognition.internal;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_vision_digital_ink.zzaa;
import com.google.android.gms.internal.mlkit_vision_digital_ink.zzaig;
import com.google.android.gms.internal.mlkit_vision_digital_ink.zzamc;
import com.google.android.gms.internal.mlkit_vision_digital_ink.zzayp;
import com.google.android.gms.internal.mlkit_vision_digital_ink.zzbup;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModel;

import java.util.List;

@KeepForSdk
public final class DigitalInkModelEventLogger extends zzbup<DigitalInkRecognitionModel> {
  /**
   * The only per-instance state; every call reuses it, so no call depends on an earlier one.
   */
  private final e_2 eventSink;

  // Model status to the event type logged for each operation.
  private static final zzamc<zzaa, zzayp> DOWNLOAD_STATUS_MAP =
      zzamc.zzf(
          zzaa.PENDING,
          zzayp.DOWNLOAD_PENDING,
          zzaa.UNSPECIFIED,
          zzayp.DOWNLOAD_UNSPECIFIED,
          zzaa.DOWNLOADED,
          zzayp.DOWNLOAD_DOWNLOADED);

  private static final zzamc<zzaa, zzayp> GET_DOWNLOADED_FILES_STATUS_MAP =
      zzamc.zzf(
          zzaa.PENDING,
          zzayp.GET_DOWNLOADED_FILES_PENDING,
          zzaa.UNSPECIFIED,
          zzayp.GET_DOWNLOADED_FILES_UNSPECIFIED,
          zzaa.DOWNLOADED,
          zzayp.GET_DOWNLOADED_FILES_DOWNLOADED);

  private static final zzamc<zzaa, zzayp> IS_DOWNLOADED_STATUS_MAP =
      zzamc.zzf(
          zzaa.PENDING,
          zzayp.IS_MODEL_DOWNLOADED_PENDING,
          zzaa.UNSPECIFIED,
          zzayp.IS_MODEL_DOWNLOADED_UNSPECIFIED,
          zzaa.DOWNLOADED,
          zzayp.IS_MODEL_DOWNLOADED_DOWNLOADED);

  public DigitalInkModelEventLogger(e_2 eventSink) {
    this.eventSink = eventSink;
  }

  @Override
  public final void zza(DigitalInkRecognitionModel model, zzaig<Boolean> result, long timeStartMillis) {
    c_2 modelEvent = new c_2(eventSink, 314, null);
    // Three-way choice: result.zzc() false gives NULL_RESULT; otherwise result.zza() true gives
    // SUCCESS and false gives FAILURE.
    modelEvent.m((!result.zzc() ? zzayp.DELETE_DOWNLOADED_MODEL_NULL_RESULT : result.zza() ? zzayp.DELETE_DOWNLOADED_MODEL_SUCCESS : zzayp.DELETE_DOWNLOADED_MODEL_FAILURE));
    modelEvent.i(model);
    modelEvent.g(timeStartMillis);
    modelEvent.n();
  }

  @Override
  public final void zzb(@NonNull DigitalInkRecognitionModel model, long maintenanceTime) {
    c_2 logEvent = new c_2(eventSink, 314, null);
    // Maintenance deletion always logs this one kind, with no result to inspect.
    logEvent.m(zzayp.DELETE_DOWNLOADED_MODEL_MAINTENANCE_COMPLETED);
    logEvent.i(model);
    logEvent.g(maintenanceTime);
    logEvent.n();
  }

  @Override
  public final void zzc(DigitalInkRecognitionModel model, DownloadConditions downloadConditions, zzaig result, List details, long timestamp) {
    // The map is consulted only when result.zzc() is true, and a skipped lookup or a miss leaves
    // null, which becomes DOWNLOAD_NULL_RESULT. For example, zza() returning zzaa.DOWNLOADED
    // yields DOWNLOAD_DOWNLOADED, while any status outside the three mapped keys falls back.
    zzayp downloadEvent = null;
    if (result.zzc()) {
      downloadEvent = DOWNLOAD_STATUS_MAP.get(result.zza());
    }
    if (downloadEvent == null) {
      downloadEvent = zzayp.DOWNLOAD_NULL_RESULT;
    }

    c_2 downloadLog = new c_2(eventSink, 314, null);
    downloadLog.m(downloadEvent);
    downloadLog.i(model);
    downloadLog.g(timestamp);
    // b runs only for a non-empty list; a null list would throw a NullPointerException here.
    if (!details.isEmpty()) {
      downloadLog.b(details);
    }
    downloadLog.n();
  }

  @Override
  public final void zzd(@NonNull DigitalInkRecognitionModel model, @NonNull DownloadConditions conditions) {
    // No time value is given for a start event, so g is not called.
    c_2 downloadEvent = new c_2(eventSink, 314, null);
    downloadEvent.m(zzayp.DOWNLOAD_MODEL_STARTED);
    downloadEvent.i(model);
    downloadEvent.n();
  }

  @Override
  public final void zze(DigitalInkRecognitionModel model, zzaig result, long details) {
    // Same fallback as the download path, using the downloaded-files map and
    // GET_DOWNLOADED_FILES_NULL_RESULT.
    zzayp fileEvent = null;
    if (result.zzc()) {
      fileEvent = GET_DOWNLOADED_FILES_STATUS_MAP.get(result.zza());
    }
    if (fileEvent == null) {
      fileEvent = zzayp.GET_DOWNLOADED_FILES_NULL_RESULT;
    }

    c_2 fileLog = new c_2(eventSink, 314, null);
    fileLog.m(fileEvent);
    fileLog.i(model);
    fileLog.g(details);
    fileLog.n();
  }

  @Override
  public final void zzf(boolean success, long startTime) {
    // No model is involved, so i is skipped; the boolean alone picks SUCCESS or FAILURE.
    c_2 modelEvent = new c_2(eventSink, 314, null);
    modelEvent.m(success ? zzayp.GET_DOWNLOADED_MODELS_SUCCESS : zzayp.GET_DOWNLOADED_MODELS_FAILURE);
    modelEvent.g(startTime);
    modelEvent.n();
  }

  @Override
  public final void zzg(DigitalInkRecognitionModel model, zzaig status, long timestamp) {
    // Same fallback again, with the is-downloaded map and IS_MODEL_DOWNLOADED_NULL_RESULT.
    zzayp modelStatus = null;
    if (status.zzc()) {
      modelStatus = IS_DOWNLOADED_STATUS_MAP.get(status.zza());
    }
    if (modelStatus == null) {
      modelStatus = zzayp.IS_MODEL_DOWNLOADED_NULL_RESULT;
    }

    c_2 modelEventStatus = new c_2(eventSink, 314, null);
    modelEventStatus.m(modelStatus);
    modelEventStatus.i(model);
    modelEventStatus.g(timestamp);
    modelEventStatus.n();
  }
}
