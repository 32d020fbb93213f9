/*
 * Stand-in for the ByteDance/Pangle ad SDK, which no registry here serves: only the members the
 * app calls. It serves no ads: each banner request is answered with a blank view of the asked size.
 */
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private String codeId;
    private int width;
    private int height;

    public int getExpressViewAcceptedWidth() {
        return width;
    }

    public int getExpressViewAcceptedHeight() {
        return height;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.width = (int) width;
            slot.height = (int) height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
