/* Stand-in for xUtils3 (org.xutils), written from this app's calls: image placeholders. */
package org.xutils.image;

/** Placeholders for x.image().bind: shown while loading, and when the url is empty or fails. */
public final class ImageOptions {

    final int loadingDrawableId;
    final int failureDrawableId;

    private ImageOptions(Builder builder) {
        loadingDrawableId = builder.loadingDrawableId;
        failureDrawableId = builder.failureDrawableId;
    }

    public static class Builder {

        private int loadingDrawableId;
        private int failureDrawableId;

        public Builder setLoadingDrawableId(int loadingDrawableId) {
            this.loadingDrawableId = loadingDrawableId;
            return this;
        }

        public Builder setFailureDrawableId(int failureDrawableId) {
            this.failureDrawableId = failureDrawableId;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
