package AudioTrimmer;

public class Util {

    /**
     * The number of whole frames, rounded to the nearest, that last the given time at the given
     * sample rate.
     */
    public static int secondsToFrames(double seconds, int sampleRate, int samplesPerFrame) {
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }
}
