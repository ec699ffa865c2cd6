// Stand-in for ML Kit's SubjectSegmenter (play-services-mlkit-subject-segmentation): the foreground is
// the whole input image (a copy), given only when the options enable the foreground bitmap.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

public class SubjectSegmenter {
    private final SubjectSegmenterOptions options;

    SubjectSegmenter(SubjectSegmenterOptions options) {
        this.options = options;
    }

    public Task<SubjectSegmentationResult> process(InputImage image) {
        Bitmap input = image.getBitmapInternal();
        return Tasks.forResult(new SubjectSegmentationResult(
                options.foregroundBitmap ? input.copy(Bitmap.Config.ARGB_8888, false) : null));
    }

    /** Holds no model here, so there is nothing to release. */
    public void close() {
    }
}
