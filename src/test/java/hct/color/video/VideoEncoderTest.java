/*
 * Runs VideoEncoder against a fake AVC encoder that copies input to output unchanged, so a
 * finished file's size shows how many frames reached it. Each test starts a recording and adds
 * JPEG frames written on the fly. It then ends the recording with configureFrames or stopRecord
 * and waits for the OnCreateVideoResult message sent to Unity. Frame counts are read from the
 * encoder's private frameCount field by reflection.
 */
package hct.color.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import hct.color.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

public class VideoEncoderTest extends AppTestBase {

    @Override
    protected void beforeLaunch() {
        // Registered before launch so that the encoder finds an AVC encoder whose only color
        // format is YUV420Planar, which selectColorFormat is then expected to return.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 16))
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
                        .build())
                .build());
        // The codec config's lambda copies each input buffer to output unchanged, with 4096-byte
        // buffers, which is enough for one 384-byte frame.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    /**
     * Creates the folder first, then writes an all-black 16x16 JPEG that matches the codec's 16x16
     * format, and returns its path.
     */
    private String frame(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    @Test
    public void framesBecomeAnMp4() throws Exception {
        File frames = new File(activity.getCacheDir(), "frames");
        File ending = new File(activity.getCacheDir(), "ending");
        frame(ending, "e1.jpg");
        frame(ending, "e2.jpg");
        File video = new File(activity.getCacheDir(), "out.mp4");
        VideoEncoder encoder = sdk.getModuleHolder().getInfoHelper();
        assertEquals(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, encoder.selectColorFormat());

        encoder.startRecord(video.getPath(), 30);
        encoder.addFrame(frame(frames, "f1.jpg"));
        encoder.addFrame(frame(frames, "f2.jpg"));
        // The settings hold the last frame for 0.2 s and append the images from the ending folder
        // after the frames.
        encoder.configureFrames(frames.getPath(), "", 0, "{\"LastFrameStayTime\":0.2,\"EndingImageFolder\":\"" + ending.getPath() + "\"}");

        // "1" is the result for a finished video; a stopped recording reports "-1" instead.
        assertEquals("1", awaitUnity("OnCreateVideoResult"));
        assertTrue(video.length() > 0);
        Field frameCount = VideoEncoder.class.getDeclaredField("frameCount");
        frameCount.setAccessible(true);
        // Stamps start at 1; 2 frames, 4 repeats of the last, 0.2 s at 30 fps, 2 ending images.
        assertEquals(1 + 2 + 4 + 6 + 2, frameCount.getInt(encoder));
    }

    @Test
    public void stoppingARecordingRemovesTheFile() throws Exception {
        File video = new File(activity.getCacheDir(), "out.mp4");
        VideoEncoder encoder = sdk.getModuleHolder().getInfoHelper();
        encoder.startRecord(video.getPath(), 30);
        encoder.addFrame(frame(new File(activity.getCacheDir(), "frames"), "f1.jpg"));
        encoder.stopRecord();

        assertEquals("-1", awaitUnity("OnCreateVideoResult"));
        assertFalse(video.exists());
    }

    // The test encoder passes each 16x16 frame through as 384 bytes of YUV, so the file holds 384
    // bytes a frame.
    @Test
    public void theLastFramesReachTheFile() throws Exception {
        File frames = new File(activity.getCacheDir(), "frames");
        File video = new File(activity.getCacheDir(), "out.mp4");
        VideoEncoder encoder = sdk.getModuleHolder().getInfoHelper();
        encoder.startRecord(video.getPath(), 30);
        encoder.addFrame(frame(frames, "f1.jpg"));
        encoder.configureFrames(frames.getPath(), "", 0, "");

        // The expected size of 5 × 384 counts each frame as 16×16 luma bytes plus two 8×8 chroma
        // planes, that is 256 + 64 + 64 bytes.
        assertEquals("1", awaitUnity("OnCreateVideoResult"));
        // 1 frame and 4 repeats of it.
        assertEquals(5 * 384, video.length());
    }

    @Test
    public void aRecordingEndsWhenNothingIsLeftToAdd() throws Exception {
        File video = new File(activity.getCacheDir(), "out.mp4");
        File f1 = new File(frame(new File(activity.getCacheDir(), "frames"), "f1.jpg"));
        VideoEncoder encoder = sdk.getModuleHolder().getInfoHelper();
        encoder.startRecord(video.getPath(), 30);
        encoder.addFrame(f1.getPath());
        Field frameCount = VideoEncoder.class.getDeclaredField("frameCount");
        frameCount.setAccessible(true);
        // Polls up to 500 times at 10 ms each, about 5 s in all, until frameCount reaches 2. Since
        // stamps start at 1, that means the first frame has been taken in before its file is
        // deleted.
        for (int i = 0; i < 500 && frameCount.getInt(encoder) < 2; i++) {
            Thread.sleep(10);
        }
        // The game has cleared its frames, so there is no last frame to repeat.
        f1.delete();
        // An empty folder and empty settings end the recording with no frames left to read, so the
        // file holds only the single 384-byte frame.
        encoder.configureFrames("", "", 0, "");

        assertEquals("1", awaitUnity("OnCreateVideoResult"));
        assertEquals(384, video.length());
    }

    @Test
    public void aNewRecordingWritesItsOwnFile() throws Exception {
        File frames = new File(activity.getCacheDir(), "frames");
        File second = new File(activity.getCacheDir(), "second.mp4");
        VideoEncoder encoder = sdk.getModuleHolder().getInfoHelper();
        encoder.startRecord(new File(activity.getCacheDir(), "first.mp4").getPath(), 30);
        encoder.addFrame(frame(frames, "f1.jpg"));
        // Starts a second recording while the first is still open. The test then expects only f2
        // and its four repeats in the second file, 5 × 384 bytes.
        encoder.startRecord(second.getPath(), 30);
        ShadowLog.clear();
        encoder.addFrame(frame(frames, "f2.jpg"));
        encoder.configureFrames(frames.getPath(), "", 0, "");

        assertEquals("1", awaitUnity("OnCreateVideoResult"));
        assertEquals(5 * 384, second.length());
    }
}
