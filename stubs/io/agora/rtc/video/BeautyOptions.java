/*
 * Stand-in for Agora RTC SDK's beauty options (io.agora.rtc.video, not served).
 */
package io.agora.rtc.video;

public class BeautyOptions {
    /**
     * Final here, whereas Agora's BeautyOptions fields can be set after construction.
     */
    public final int contrastLevel;
    public final float lightening;
    public final float smoothness;
    public final float redness;

    public BeautyOptions(int contrastLevel, float lightening, float smoothness, float redness) {
        this.contrastLevel = contrastLevel;
        this.lightening = lightening;
        this.smoothness = smoothness;
        this.redness = redness;
    }

    @Override
    public String toString() {
        return contrastLevel + "/" + lightening + "/" + smoothness + "/" + redness;
    }
}
