// Stand-in for the Amazon Publisher Services SDK's DTBAdSize: a slot's size in dp and slot id;
// DTBVideo marks a video slot.
package com.amazon.device.ads;

public class DTBAdSize {

    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUuid) {
            super(width, height, slotUuid);
        }
    }

    private final int width;
    private final int height;
    private final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }

    @Override
    public String toString() {
        return width + "x" + height + "/" + slotUuid;
    }
}
