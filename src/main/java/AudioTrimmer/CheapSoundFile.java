package AudioTrimmer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sound file split into frames, so that a run of whole frames can be written again as a file of
 * the same format without decoding it. Reads PCM WAV files (frames of 1024 samples) and MP3 files
 * (MPEG audio layer III frames).
 */
public class CheapSoundFile {

    public interface ProgressListener {
        /** Called while the file is read; answering false stops the reading there. */
        boolean reportProgress(double fractionComplete);

        /** Called with the path of each file that WriteFile has written. */
        void complete(String path);
    }

    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final int WAV_SAMPLES_PER_FRAME = 1024;
    // Layer III bit rates in kbit/s and MPEG-1 sample rates, by their index in a frame header.
    private static final int[] MPEG1_BIT_RATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BIT_RATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

    private final ProgressListener progressListener;
    private final byte[] bytes;
    /** The body of a WAV file's fmt chunk; null for an MP3 file. */
    private byte[] wavFormat;
    /** Offset and length in bytes of each frame. */
    private final List<int[]> frames = new ArrayList<int[]>();
    private int sampleRate;
    private int samplesPerFrame;

    private CheapSoundFile(byte[] bytes, ProgressListener progressListener) {
        this.bytes = bytes;
        this.progressListener = progressListener;
    }

    /**
     * Reads the file at path and finds its frames; fails for a file that is neither a PCM WAV nor
     * an MP3 file, or that can't be read.
     */
    public static CheapSoundFile create(String path, ProgressListener progressListener) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        byte[] bytes = new byte[(int) file.length()];
        try {
            file.readFully(bytes);
        } finally {
            file.close();
        }
        CheapSoundFile soundFile = new CheapSoundFile(bytes, progressListener);
        if (bytes.length >= 12 && text(bytes, 0).equals("RIFF") && text(bytes, 8).equals("WAVE")) {
            soundFile.readWav();
        } else {
            soundFile.readMp3();
        }
        if (soundFile.frames.isEmpty()) {
            throw new IOException(path + " holds no PCM WAV or MP3 audio");
        }
        return soundFile;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * Writes numFrames frames from startFrame on (as many of them as there are) to outputFile, as
     * a file of the same format.
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        int endFrame = Math.min(startFrame + numFrames, frames.size());
        int dataLength = 0;
        for (int i = startFrame; i < endFrame; i++) {
            dataLength += frames.get(i)[1];
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
        try {
            if (wavFormat != null) {
                ByteBuffer header = ByteBuffer.allocate(28 + wavFormat.length).order(ByteOrder.LITTLE_ENDIAN);
                header.put("RIFF".getBytes(ASCII)).putInt(20 + wavFormat.length + dataLength + (dataLength & 1));
                header.put("WAVEfmt ".getBytes(ASCII)).putInt(wavFormat.length).put(wavFormat);
                header.put("data".getBytes(ASCII)).putInt(dataLength);
                out.write(header.array());
            }
            for (int i = startFrame; i < endFrame; i++) {
                out.write(bytes, frames.get(i)[0], frames.get(i)[1]);
            }
            if (wavFormat != null && (dataLength & 1) == 1) {
                out.write(0);
            }
        } finally {
            out.close();
        }
        progressListener.complete(outputFile.getPath());
    }

    private void readWav() throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int position = 12;
        int blockAlign = 0;
        while (position + 8 <= bytes.length) {
            String chunk = text(bytes, position);
            int size = buffer.getInt(position + 4);
            int body = position + 8;
            if (chunk.equals("fmt ")) {
                int format = buffer.getShort(body) & 0xffff;
                blockAlign = buffer.getShort(body + 12);
                if ((format != 1 && format != 0xfffe) || blockAlign <= 0) {
                    throw new IOException("not a PCM WAV file (format " + format + ")");
                }
                sampleRate = buffer.getInt(body + 4);
                samplesPerFrame = WAV_SAMPLES_PER_FRAME;
                wavFormat = Arrays.copyOfRange(bytes, body, body + size);
            } else if (chunk.equals("data") && wavFormat != null) {
                int end = size < 0 ? bytes.length : Math.min(body + size, bytes.length);
                int frameLength = WAV_SAMPLES_PER_FRAME * blockAlign;
                for (int offset = body; offset < end && reportProgress(offset); offset += frameLength) {
                    frames.add(new int[]{offset, Math.min(frameLength, end - offset)});
                }
                return;
            }
            position = body + size + (size & 1);
        }
    }

    private void readMp3() {
        int position = 0;
        if (bytes.length >= 10 && text(bytes, 0).startsWith("ID3")) {
            // An ID3v2 tag: its size is four 7-bit bytes, with 10 more for a footer.
            position = 10 + ((bytes[5] & 0x10) != 0 ? 10 : 0) + ((bytes[6] & 0x7f) << 21 | (bytes[7] & 0x7f) << 14
                    | (bytes[8] & 0x7f) << 7 | (bytes[9] & 0x7f));
        }
        while (position + 4 <= bytes.length && reportProgress(position)) {
            int header = ByteBuffer.wrap(bytes, position, 4).getInt();
            int length = mp3FrameLength(header);
            if (length == 0 || position + length > bytes.length) {
                position++;
                continue;
            }
            if (!frames.isEmpty() || !isVbrHeader(header, position)) {
                frames.add(new int[]{position, length});
            }
            position += length;
        }
    }

    /**
     * The length of the layer III frame that a header starts, or 0 if it isn't one. The first
     * frame's sample rate and samples per frame stand for the file.
     */
    private int mp3FrameLength(int header) {
        int version = header >> 19 & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
        int layer = header >> 17 & 3; // 1: layer III
        int bitRateIndex = header >> 12 & 15;
        int sampleRateIndex = header >> 10 & 3;
        if ((header & 0xffe00000) != 0xffe00000 || version == 1 || layer != 1 || bitRateIndex == 0
                || bitRateIndex == 15 || sampleRateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        int rate = MPEG1_SAMPLE_RATES[sampleRateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int bitRate = (mpeg1 ? MPEG1_BIT_RATES : MPEG2_BIT_RATES)[bitRateIndex] * 1000;
        if (frames.isEmpty()) {
            sampleRate = rate;
            samplesPerFrame = mpeg1 ? 1152 : 576;
        }
        return (mpeg1 ? 144 : 72) * bitRate / rate + (header >> 9 & 1);
    }

    /**
     * A Xing, Info or VBRI frame at the start holds no audio but the whole file's frame count,
     * which would be wrong for a part of it.
     */
    private boolean isVbrHeader(int header, int position) {
        boolean mono = (header >> 6 & 3) == 3;
        int sideInfo = (header >> 19 & 3) == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17);
        String xing = position + 8 + sideInfo <= bytes.length ? text(bytes, position + 4 + sideInfo) : "";
        return xing.equals("Xing") || xing.equals("Info") || (position + 40 <= bytes.length && text(bytes, position + 36).equals("VBRI"));
    }

    private boolean reportProgress(int position) {
        return progressListener.reportProgress((double) position / bytes.length);
    }

    private static String text(byte[] bytes, int offset) {
        return new String(bytes, offset, Math.min(4, bytes.length - offset), ASCII);
    }
}
