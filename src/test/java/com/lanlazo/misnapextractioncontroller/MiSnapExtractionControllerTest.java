package com.lanlazo.misnapextractioncontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Looper;

import com.lanlazo.misnap.ICamera;
import com.lanlazo.misnap.IFrameHandler;
import com.lanlazo.misnap.analyzer.MiSnapAnalyzer;
import com.lanlazo.misnap.analyzer.MiSnapAnalyzerResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A capture through the extraction controller: the camera's frames go to the corner analyzer,
 * and a frame with the document found becomes the capture only once the snap delay has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class MiSnapExtractionControllerTest {
    private IFrameHandler handler;

    /** The capture SDK's analyzer (native, not in this build) as finding the document in every frame. */
    private static class FindingAnalyzer extends MiSnapAnalyzer {
        FindingAnalyzer(Context context) {
            super(context, new JSONObject(), 0, 0, false);
        }

        @Override
        public MiSnapAnalyzerResult analyze(byte[] frame, int width, int height, int format) {
            return new MiSnapAnalyzerResult(0, new int[][]{{1, 1}, {7, 1}, {7, 5}, {1, 5}},
                    EnumSet.noneOf(MiSnapAnalyzerResult.FrameChecks.class), null);
        }
    }

    @Test
    public void aFoundDocumentIsCapturedOnlyAfterTheSnapDelay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ICamera camera = new ICamera() {
            @Override
            public void addFrameHandler(IFrameHandler frameHandler) {
                handler = frameHandler;
            }
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        MiSnapExtractionController controller = new MiSnapExtractionController(context, camera,
                new FindingAnalyzer(context), new FindingAnalyzer(context), new FindingAnalyzer(context), null,
                new JSONObject(), executor);
        controller.start();
        byte[] frame = new byte[8 * 6 * 3 / 2];

        handler.handlePreviewFrame(frame, 8, 6, ImageFormat.NV21, 1, 90);
        Thread.sleep(200);
        handler.handlePreviewFrame(frame, 8, 6, ImageFormat.NV21, 1, 90);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.getResult().getValue());

        Thread.sleep(1000);
        handler.handlePreviewFrame(frame, 8, 6, ImageFormat.NV21, 1, 90);
        executor.awaitTermination(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        MiSnapExtractionControllerResult result = controller.getResult().getValue();
        assertNotNull(result);
        assertNotNull(result.getFinalFrame());
        assertNull(result.getExtractedData());
        assertEquals(4, result.getFourCorners().length);
    }
}
