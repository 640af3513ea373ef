/*
 * Recognizes handwriting in an Ink through a DigitalInkRecognizerJni held in an AtomicReference.
 * The constructor calls d on it at once. recognize fails fast once the reference is null, then
 * hands a callable that calls j, with the executor and a shared cancellation token, to a. close
 * nulls the reference and calls f on the released instance.
 */
package com.google.mlkit.vision.digitalink.recognition.internal;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognizer;
import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognizerOptions;
import com.google.mlkit.vision.digitalink.recognition.Ink;
import com.google.mlkit.vision.digitalink.recognition.RecognitionContext;
import com.google.mlkit.vision.digitalink.recognition.WritingArea;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public class DigitalInkRecognizerImpl implements DigitalInkRecognizer {
  /**
   * Built once in the static block, with an empty pre-context and a zero-by-zero writing area; the
   * one-argument recognize uses it.
   */
  @VisibleForTesting
  @NonNull
  public static final RecognitionContext DEFAULT_RECOGNITION_OPTIONS;
  /**
   * Holds recognizer options, passed unchanged into every j call.
   */
  private final DigitalInkRecognizerOptions recognitionContext;
  private final Executor executor;
  /**
   * Null after close(), which recognize reports as "Recognizer has been closed".
   */
  @VisibleForTesting
  @NonNull
  public final AtomicReference jniRef;
  private final CancellationTokenSource cancellationSource;

  public DigitalInkRecognizerImpl(@NonNull DigitalInkRecognizerJni jni, @NonNull DigitalInkRecognizerOptions context, @NonNull Executor executor) {
    this.jniRef = new AtomicReference(jni);
    this.recognitionContext = context;
    this.executor = executor;
    this.cancellationSource = new CancellationTokenSource();
    jni.d();
  }

  @Override
  @NonNull
  public final Task<RecognitionResult> recognize(@NonNull Ink ink, @NonNull RecognitionContext recognitionOptions) {
    DigitalInkRecognizerJni jni = (DigitalInkRecognizerJni) this.jniRef.get();
    Preconditions.checkState(jni != null, "Recognizer has been closed");
    Callable callable = () -> {
      // Uses the captured local, not jniRef, so a later close() does not change which instance
      // runs.
      DigitalInkRecognizerJni recognizerJni = jni;
      Ink ink2 = ink;
      RecognitionContext options = recognitionOptions;
      DigitalInkRecognizerOptions context = this.recognitionContext;
      return recognizerJni.j(ink2, options, context);
    };
    return jni.a(this.executor, callable, this.cancellationSource.getToken());
  }

  @Override
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void close() {
    // getAndSet hands the instance to only one caller, so f runs at most once; later calls see
    // null and do nothing.
    DigitalInkRecognizerJni jni = (DigitalInkRecognizerJni) this.jniRef.getAndSet(null);
    if (jni != null) {
      jni.f(this.executor);
    }
  }

  @Override
  @NonNull
  public final Task<RecognitionResult> recognize(@NonNull Ink ink) {
    return this.recognize(ink, DEFAULT_RECOGNITION_OPTIONS);
  }

  static {
    RecognitionContext.Builder builder = RecognitionContext.builder();
    builder.setPreContext("");
    builder.setWritingArea(new WritingArea(0.0F, 0.0F));

    DEFAULT_RECOGNITION_OPTIONS = builder.build();
  }
}
