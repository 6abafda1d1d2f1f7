package fenlevo.largeandroidplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public class AudioEditorTest extends UnityTestBase {

    private File write(String name, byte[] bytes) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Trims to 2 s as Unity asks, the output's duration registered as Android would report it. */
    private byte[] trimToTwoSeconds(File in, int frames, int samplesPerFrame, int rate) throws Exception {
        String out = new AudioEditor().genDstPath(in.getName(), "transcode");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.parse(out)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "" + frames * samplesPerFrame * 1000L / rate);
        LargeAndroidPlugin.scaleAudio(in.getPath(), 2f, "obj", "fn", "done");
        assertEquals("obj.done: " + out, lastMessage());
        return Files.readAllBytes(new File(out).toPath());
    }

    @Test
    public void wavIsCutToItsFirstSeconds() throws Exception {
        int dataLength = 5 * 44100 * 4;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(dataLength);
        byte[] samples = new byte[dataLength];
        new Random(1).nextBytes(samples);
        wav.put(samples);

        // 2 s at 44100 Hz are 86 frames of 1024 stereo 16-bit samples.
        ByteBuffer out = ByteBuffer.wrap(trimToTwoSeconds(write("song.wav", wav.array()), 86, 1024, 44100)).order(ByteOrder.LITTLE_ENDIAN);
        int kept = 86 * 1024 * 4;
        assertEquals(44 + kept, out.capacity());
        assertArrayEquals(Arrays.copyOfRange(wav.array(), 8, 40), Arrays.copyOfRange(out.array(), 8, 40));
        assertEquals(36 + kept, out.getInt(4));
        assertEquals(kept, out.getInt(40));
        assertArrayEquals(Arrays.copyOfRange(samples, 0, kept), Arrays.copyOfRange(out.array(), 44, out.capacity()));
    }

    @Test
    public void mp3IsCutAtFrameBoundariesAtItsOwnRate() throws Exception {
        // An ID3v2 tag of 10 bytes, a Xing frame, then 200 MPEG-1 layer III frames of 128 kbit/s at
        // 48 kHz: 384 bytes, 385 with the padding bit.
        ByteBuffer mp3 = ByteBuffer.allocate(20 + 201 * 385);
        mp3.put("ID3".getBytes()).put(new byte[]{3, 0, 0, 0, 0, 0, 10}).put(new byte[10]);
        byte[] xing = new byte[384];
        System.arraycopy("Xing".getBytes(), 0, xing, 36, 4);
        mp3.putInt(0xfffb9400).put(xing, 4, 380);
        int start = mp3.position();
        int cut = 0;
        Random random = new Random(2);
        for (int frame = 0; frame < 200; frame++) {
            boolean padded = frame % 3 == 0;
            byte[] body = new byte[padded ? 381 : 380];
            random.nextBytes(body);
            mp3.putInt(padded ? 0xfffb9600 : 0xfffb9400).put(body);
            if (frame == 82) {
                cut = mp3.position();
            }
        }
        byte[] bytes = Arrays.copyOf(mp3.array(), mp3.position());

        // 2 s at 48 kHz are 83 frames of 1152 samples.
        byte[] out = trimToTwoSeconds(write("track.mp3", bytes), 83, 1152, 48000);
        assertArrayEquals(Arrays.copyOfRange(bytes, start, cut), out);
    }

    @Test
    public void unreadableFileSendsTheError() throws Exception {
        LargeAndroidPlugin.scaleAudio(write("notes.txt", "not audio".getBytes()).getPath(), 2f, "obj", "fn", "done");
        assertTrue(lastMessage(), lastMessage().startsWith("obj.done: java.io.IOException: "));
    }
}
