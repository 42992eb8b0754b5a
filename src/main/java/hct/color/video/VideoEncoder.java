/*
 * Encodes a series of image files into a video/avc MP4. A caller runs startRecord, then addFrame
 * for each image, then configureFrames to queue the closing frames and mark input finished. The
 * first accepted frame sets the video size, creates the codec and muxer, and starts a worker
 * thread. The worker takes paths from a shared deque, decodes each one, converts it to YUV 4:2:0,
 * feeds MediaCodec and writes the encoded samples to MediaMuxer. After end of stream it releases
 * both and sends OnCreateVideoResult; stopRecord can cancel at any point through the running and
 * cancelled flags.
 */
package hct.color.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;

import hct.color.SDKManager;
import hct.color.common.util.AppUtil;
import hct.color.log.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

public class VideoEncoder {

    /**
     * Cleared by stopRecord or a new startRecord; the encode thread checks it at the top of each
     * pass and leaves the loop without sending end of stream.
     */
    private volatile boolean running;
    /**
     * Set on the first accepted frame, after the encoder exists and before the thread starts, so
     * the thread already sees it as true.
     */
    private boolean ready;
    private Thread encodeThread;

    private MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaMuxer mediaMuxer;
    /**
     * Guards only the poll from the queue; adds and the put-back at the head go straight to the
     * concurrent deque.
     */
    private Object lock = new Object();
    /**
     * Frame image paths in encode order, filled by addFrame and configureFrames and drained by the
     * encode thread; created once and cleared for each recording.
     */
    private Deque<String> pendingFrames;

    /**
     * Zero means not yet chosen; startRecord picks it once and keeps it for later recordings.
     */
    private int colorFormat = 0;
    /**
     * Once true, addFrame ignores new frames and the encode thread sends end of stream after the
     * queue empties.
     */
    private volatile boolean inputFinished;
    /**
     * Set by stopRecord or by a failed release; the thread then stops writing samples, deletes the
     * file and reports -1.
     */
    private boolean cancelled;
    /**
     * Index of the next frame to queue, which sets its timestamp.
     */
    private int frameCount;
    private int frameRate;
    /**
     * Muxer track, valid only after the encoder reports its output format.
     */
    private int trackIndex;

    private String outputPath;
    /**
     * Most recent frame accepted by addFrame, repeated at the end by configureFrames.
     */
    private String lastFramePath;

    /**
     * Size of the first frame; every frame is converted at this size.
     */
    private Point frameSize;

    // 结束输入：重复最后一帧并追加结尾图片
    public void configureFrames(String folder, String lastImageFolder, int lastFrameCount, String effectParameters) {

        // Frames go in after whatever addFrame queued, in this order: four extra copies of the
        // last frame, then the stay frames, then the ending images. The repeats and stay frames
        // need a valid last frame.
        boolean hasLastImage = AppUtil.isFileValid(lastFramePath);
        if (hasLastImage) {
            pendingFrames.add(lastFramePath);
            pendingFrames.add(lastFramePath);
            pendingFrames.add(lastFramePath);
            pendingFrames.add(lastFramePath);
        }

        // effectParameters is a JSON object; only LastFrameStayTime and EndingImageFolder are
        // read, and other keys are ignored.
        if (!TextUtils.isEmpty(effectParameters)) {

            Map jsonObject = JSON.parseObject(effectParameters);

            if (jsonObject.containsKey("LastFrameStayTime")) {
                // The value may be a number or a numeric string, since it goes through toString
                // before parsing.
                float lastFrameStayTime = Float.parseFloat(jsonObject.get("LastFrameStayTime").toString());
                if (lastFrameStayTime > 0.1f && hasLastImage) {
                    // Counts frames at a fixed 30 per second, whatever frameRate is: a stay of 0.5
                    // seconds adds 15 copies, and 0.1 seconds or less adds none.
                    int stayFrameCount = (int) (lastFrameStayTime / (1.0 / 30.0));
                    for (int index = 0; index < stayFrameCount; index++) {
                        pendingFrames.add(lastFramePath);
                    }
                }
            }

            if (jsonObject.containsKey("EndingImageFolder")) {
                String endingImageFolder = jsonObject.get("EndingImageFolder").toString();
                if (!TextUtils.isEmpty(endingImageFolder)) {
                    // Zero prepend and append counts give just the folder's .jpg files in sorted
                    // order.
                    List<String> framePaths = listFrames(endingImageFolder, 0, 0);
                    if (framePaths != null && framePaths.size() > 0) {
                        for (int index = 0; index < framePaths.size(); index++) {
                            String framePath = framePaths.get(index);
                            if (AppUtil.isFileValid(framePath)) {
                                pendingFrames.add(framePath);
                            }
                        }
                    }
                }
            }
        }

        // Set last, so the encode thread cannot see input finished with an empty queue before
        // these frames are in it.
        inputFinished = true;
    }


    // 启动线程开始编码
    public void startEncodeThread() {
        // Each pass feeds at most one frame and drains at most one output buffer, waiting up to 10
        // ms for each.
        encodeThread = new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                boolean endOfStreamQueued = false;
                while (true) {
                    if (!running) {
                        Logger.logError("强制退出");
                        break;
                    }

                    String framePath = "";
                    synchronized (lock) {
                        // TextUtils.isEmpty below treats a null from poll the same as the empty
                        // default.
                        if (ready && pendingFrames.size() > 0) {
                            try {
                                framePath = pendingFrames.poll();
                            } catch (Exception exception) {
                            }
                        }
                    }

                    // With nothing queued the loop spins straight back to the top without touching
                    // the codec, until input is finished and the queue is drained: then it sends the
                    // encoder its end of stream once and drains it. The queue size is read outside
                    // the lock. Once inputFinished is set, no further frames can be added.
                    if (TextUtils.isEmpty(framePath) && !(inputFinished && pendingFrames.size() == 0)) {
                        continue;
                    }

                    // 向编码器输入数据
                    int inputBufferIndex = endOfStreamQueued ? MediaCodec.INFO_TRY_AGAIN_LATER : codec.dequeueInputBuffer(10000);
                    // frameCount only advances after a successful queue, so a frame that cannot be
                    // decoded leaves no gap in timestamps. A frame that finds no free input buffer
                    // goes back to the head of the queue.
                    long presentationTimeUs = computePresentationTime(frameCount);

                    if (inputBufferIndex >= 0) {
                        // An empty path here means input is finished and the queue is drained, so
                        // it becomes the end-of-stream signal instead of a frame.
                        Bitmap bitmap = TextUtils.isEmpty(framePath) ? null : BitmapFactory.decodeFile(framePath);
                        if (bitmap != null) {
                            // Every frame is converted at the first frame's size: a larger image
                            // is cropped to its top-left corner and a smaller one padded.
                            byte[] inputFrame = bitmapToYuv(frameSize.x, frameSize.y, bitmap);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                                // clear resets position and limit so the frame is written from the
                                // start of the buffer.
                                inputBuffer.clear();
                                inputBuffer.put(inputFrame);
                                codec.queueInputBuffer(inputBufferIndex, 0, inputFrame.length, presentationTimeUs, 0);
                                // 统计编码图片张数
                                frameCount += 1;
                            }
                        } else if (TextUtils.isEmpty(framePath)) {
                            // The empty end-of-stream buffer carries the next timestamp in line.
                            codec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            endOfStreamQueued = true;
                        }
                    } else if (!TextUtils.isEmpty(framePath)) {
                        pendingFrames.addFirst(framePath);
                    }

                    // 等待输出数据
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                    if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // 处理没有输出数据的情况
                        Logger.logError("no output from encoder available");
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // 处理输出格式发生变化的情况
                        MediaFormat newFormat = codec.getOutputFormat();
                        // Happens before the first encoded sample and is what starts the muxer;
                        // samples can only be written after it.
                        trackIndex = mediaMuxer.addTrack(newFormat);
                        mediaMuxer.start();
                    } else if (outputBufferIndex < 0) {
                        // 其他情况只记录日志
                        Logger.logError("unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
                    } else {
                        // Zero-size buffers are released without writing anything.
                        if (bufferInfo.size != 0) {

                            ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                            // After cancellation, output is still drained and released but no
                            // longer written.
                            if (outputBuffer != null && !cancelled) {
                                // Position and limit bound the sample to the bytes the encoder
                                // reported.
                                outputBuffer.position(bufferInfo.offset);
                                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                mediaMuxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                            }
                        }
                        // 释放输出缓冲区
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                    }

                    // The encode is finished once the end of stream comes back out of the encoder.
                    boolean finished = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (finished) {
                        Logger.logError("当前图片张数: " + frameCount);
                        break;
                    }
                }

                Logger.logError("合成线程结束");

                // 释放编码器实例
                releaseCodecs();

                // The result reported to Unity is "-1" after cancellation or a failed release (with
                // the output file removed) and "1" otherwise.
                if (cancelled) {
                    // The file is removed here as well as in stopRecord, since a failed release
                    // also lands in this branch.
                    File file = new File(outputPath);
                    if (file.exists()) {
                        file.delete();
                        Logger.logError("delete file: " + outputPath);
                    }
                    SDKManager.getInstance().send2Unity("OnCreateVideoResult", "-1");
                } else {
                    SDKManager.getInstance().send2Unity("OnCreateVideoResult", "1");
                }
            }
        });

        // After stopRecord, the thread is built but never started.
        if (!cancelled) {
            encodeThread.start();
        }
    }

    // 开启录制状态
    public void startRecord(String mp4FilePath, int videoFrameRate) {
        Logger.logError("startRecordFrame" + ": " + mp4FilePath + ", " + videoFrameRate);

        // The color format lookup runs on the first recording only.
        if (colorFormat == 0) {
            colorFormat = selectColorFormat();
        }

        // A recording still running is stopped, and its thread waited for, so that it has
        // released its codec and muxer before this one sets up its own.
        if (running) {
            // Clearing running makes the old thread leave its loop at the next pass and release
            // its codec and muxer.
            running = false;
        }
        Thread previousThread = encodeThread;
        if (previousThread != null) {
            try {
                // Blocks the caller until the old thread has finished; a thread that was never
                // started returns from join at once.
                previousThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }

        outputPath = mp4FilePath;
        lastFramePath = null;
        frameRate = videoFrameRate;
        running = true;
        // With ready false, the next accepted frame sizes and sets up a new encoder.
        ready = false;
        inputFinished = false;
        cancelled = false;
        frameCount = 0;
        // The deque is created on the first recording and reused after that.
        if (pendingFrames == null) {
            pendingFrames = new ConcurrentLinkedDeque<>();
        } else {
            pendingFrames.clear();
        }
    }

    // 初始化编码器
    private void setupEncoder(String mp4FilePath, int videoFrameRate, int width, int height) {
        try {

            // A call made while an encoder still exists changes nothing.
            if (codec != null) {
                return;
            }

            // Timestamps start from index 1, so at 30 fps the first frame is at 1,000,000 / 30 +
            // 100 = 33,433 microseconds.
            frameCount = 1;
            frameRate = videoFrameRate;

            bufferInfo = new MediaCodec.BufferInfo();
            codec = MediaCodec.createEncoderByType("video/avc");

            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            // 2,000,000 bits per second. The encoder is told 30 fps and a key frame every 10
            // seconds, whatever videoFrameRate is.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
            // selectColorFormat only returns the planar or semi-planar value, and bitmapToYuv
            // converts each of them.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            try {
                // A muxer failure is thrown out of addFrame before ready is set, so no encode
                // thread starts.
                mediaMuxer = new MediaMuxer(mp4FilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException ioe) {
                throw new RuntimeException("MediaMuxer creation failed", ioe);
            }
        } catch (IOException e) {
            // So does an encoder failure, so that no encode thread starts without a codec.
            throw new RuntimeException("MediaCodec creation failed", e);
        }
    }

    // 释放编码器实例
    private void releaseCodecs() {
        // Runs on the encode thread itself after its loop, so the interrupt only flags that
        // thread, and encodeThread is cleared for the next recording.
        try {
            if (encodeThread != null) {
                encodeThread.interrupt();
                encodeThread = null;
            }

            if (codec != null) {
                // A codec that fails to stop skips the muxer steps and leaves the run marked
                // cancelled.
                codec.stop();
                codec.release();
                codec = null;
            }

            if (mediaMuxer != null) {
                try {
                    // MediaMuxer.stop throws if the muxer was never started, as when the encoder
                    // never reported its output format; finally still releases it, and the catch
                    // below marks the run cancelled.
                    mediaMuxer.stop();
                } finally {
                    mediaMuxer.release();
                    mediaMuxer = null;
                }
            }

            if (bufferInfo != null) {
                bufferInfo = null;
            }
        } catch (Exception e) {
            // A codec or muxer that fails to stop leaves a broken file.
            cancelled = true;
        }
    }

    // 停止录制，并释放资源
    public void stopRecord() {
        Logger.logError("stopRecord");

        // The file is deleted at once; once the encode thread sees running cleared, it releases
        // and deletes the file again before reporting -1.
        cancelled = true;
        running = false;
        File file = new File(outputPath);
        if (file.exists()) {
            file.delete();
            Logger.logError("delete file: " + outputPath);
        }
    }


    // 添加一帧
    public void addFrame(String framePath) {
        // Frames are refused after stopRecord or configureFrames, and invalid files are skipped
        // without changing lastFramePath.
        if (!cancelled && !inputFinished) {
            if (AppUtil.isFileValid(framePath)) {
                lastFramePath = framePath;
                pendingFrames.add(framePath);
                if (!ready) {
                    // The first accepted frame fixes the video size for the whole recording.
                    frameSize = getImageSize(framePath);
                    setupEncoder(outputPath, frameRate, frameSize.x, frameSize.y);
                    ready = true;
                    startEncodeThread();
                }
            }
        }
    }

    // 计算时间戳
    private long computePresentationTime(long frameIndex) {
        // Microseconds from the frame index: at 25 fps frame 10 is 10 * 1,000,000 / 25 + 100 =
        // 400,100. The long product keeps this from overflowing an int, and frameRate must be
        // nonzero.
        return frameIndex * 1000000 / frameRate + 100;
    }

    // 选择合适的颜色格式
    public int selectColorFormat() {
        // Takes the first planar or semi-planar entry in the encoder's list; if neither appears,
        // semi-planar is used anyway.
        int colorFormat = 0;
        int[] colorFormats = getSupportedColorFormats();
        for (int v : colorFormats) {
            if (v == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar || v == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                colorFormat = v;
                break;
            }
        }
        if (colorFormat <= 0) {
            colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }
        return colorFormat;
    }


    // 获取编码器支持的颜色格式
    public int[] getSupportedColorFormats() {
        // Uses the first encoder in MediaCodecList order that lists video/avc among its types.
        int count = MediaCodecList.getCodecCount();
        MediaCodecInfo info = null;
        for (int index = 0; index < count && info == null; index++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(index);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            boolean found = false;
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length && !found; j++) {
                if (types[j].equals("video/avc")) {
                    found = true;
                }
            }
            if (!found) {
                continue;
            }
            info = codecInfo;
        }
        Logger.logError("found" + info.getName() + "supporting " + "video/avc");
        return info.getCapabilitiesForType("video/avc").colorFormats;
    }


    // 获取目录下图片
    private List<String> listFrames(String folder, int appendImageCount, int lastImageCount) {
        // Only names ending in lowercase .jpg are taken; a missing folder or a path that is not a
        // folder gives an empty list.
        List<String> list = new ArrayList<>();
        if (folder != null && !folder.isEmpty()) {
            File file = new File(folder);
            if (file.exists() && file.isDirectory()) {
                String[] fileNames = file.list();
                if (fileNames != null && fileNames.length > 0) {
                    for (int index = 0; index < fileNames.length; index++) {
                        if (fileNames[index].endsWith(".jpg")) {
                            list.add(file.getAbsolutePath() + "/" + fileNames[index]);
                        }
                    }
                }
            }
        }
        // Sorting is by string, so numbered names come out in numeric order only at equal width:
        // 002.jpg comes before 010.jpg, but 10.jpg comes before 2.jpg.
        Collections.sort(list);

        if (list.size() > 0) {
            String lastFrame = list.get(list.size() - 1);
            // appendImageCount copies of the last frame go at the front and lastImageCount copies
            // at the end, both only when the list is non-empty.
            if (appendImageCount > 0) {
                for (int i = 0; i < appendImageCount; i++) {
                    list.add(0, lastFrame);
                }
            }
            if (lastImageCount > 0) {
                for (int i = 0; i < lastImageCount; i++) {
                    list.add(lastFrame);
                }
            }
        }

        return list;
    }


    // utilities
    private void argbToYuv420Planar(byte[] yuv420, int[] argb, int width, int height) {
        // Writes the full Y plane, then a quarter-size U plane, then a quarter-size V plane; for
        // 4x2 pixels that is 8 Y, 2 U and 2 V bytes.
        int frameSize = width * height;
        int yIndex = 0;
        int uIndex = frameSize;
        int vIndex = frameSize + frameSize / 4;

        int R, G, B, Y, U, V;

        int index = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = argb[index] & 0xff;

                // R、G、B转换为YUV的公式
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                // With these integer coefficients, white (255,255,255) maps to Y 235, U 128, V
                // 128, and black maps to Y 16, U 128, V 128.
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                yuv420[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // Chroma comes from the top-left pixel of each 2x2 block: even rows and even
                // running indexes, which match even columns when the width is even.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420[vIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv420[uIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }
                index++;
            }
        }
    }


    // utilities
    private void argbToYuv420SemiPlanar(byte[] yuv420, int[] argb, int width, int height) {
        // Writes the full Y plane, followed by one plane of interleaved chroma pairs with U first.
        int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;

        int R, G, B, Y, U, V;
        int index = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = argb[index] & 0xff;

                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                yuv420[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));

                // Same 2x2 sampling as the planar version, so each U,V pair covers one block.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    yuv420[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                }

                index++;
            }
        }
    }


    /**
     * Returns width * height * 3 / 2 bytes in the layout that colorFormat names.
     */
    private byte[] bitmapToYuv(int targetWidth, int targetHeight, Bitmap bitmap) {
        byte[] yuv = null;
        int[] argb = new int[targetWidth * targetHeight];

        int copyWidth = bitmap.getWidth();
        int copyHeight = bitmap.getHeight();

        if (targetWidth <= copyWidth) {
            copyWidth = targetWidth;
        }

        if (targetHeight <= copyHeight) {
            copyHeight = targetHeight;
        }
        // With a stride of targetWidth, each copied row lands at its place in the target frame;
        // pixels past the bitmap stay 0 and convert to Y 16, U 128, V 128.
        bitmap.getPixels(argb, 0, targetWidth, 0, 0, copyWidth, copyHeight);

        // The frame is always converted at the target size, so a smaller bitmap is padded with
        // black. For 1280x720 this is 1,382,400 bytes. Any other color format leaves the buffer
        // unconverted.
        yuv = new byte[targetWidth * targetHeight * 3 / 2];
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                argbToYuv420SemiPlanar(yuv, argb, targetWidth, targetHeight);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                argbToYuv420Planar(yuv, argb, targetWidth, targetHeight);
                break;
            default:
        }

        return yuv;
    }


    /**
     * Reads the size through a full decode of the image.
     */
    private Point getImageSize(String imagePath) {
        Bitmap bitmap = null;
        if (imagePath != null) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        }

        if (bitmap != null) {
            return new Point(bitmap.getWidth(), bitmap.getHeight());
        }

        // The 256x256 fallback covers a null path or a file that fails to decode.
        return new Point(256, 256);
    }
}
