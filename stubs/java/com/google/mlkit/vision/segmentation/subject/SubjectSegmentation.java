// Stand-in for ML Kit subject segmentation (com.google.android.gms:play-services-mlkit-subject-segmentation):
// no model here, so the whole input image is taken as the subject.
package com.google.mlkit.vision.segmentation.subject;

public final class SubjectSegmentation {
    public static SubjectSegmenter getClient(SubjectSegmenterOptions options) {
        return new SubjectSegmenter(options);
    }
}
