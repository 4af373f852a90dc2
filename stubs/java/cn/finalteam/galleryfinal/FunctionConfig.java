/*
 * Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal), written from this app's calls
 * (QFlyApplication, ReleaseTaskActivity.choosePhotos). It carries what the stand-in picker uses: the most photos a
 * multi-select may return and the photos already selected. The stand-in has no edit, crop, rotate or preview
 * screens, so the boolean switches are accepted and have no effect.
 */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfig {
    private final int maxSize;
    private final List<PhotoInfo> selected;

    private FunctionConfig(int maxSize, List<PhotoInfo> selected) {
        this.maxSize = maxSize;
        this.selected = selected;
    }

    int getMaxSize() {
        return maxSize;
    }

    List<PhotoInfo> getSelected() {
        return selected;
    }

    public static class Builder {
        private int maxSize = Integer.MAX_VALUE;
        private List<PhotoInfo> selected = new ArrayList<>();

        /** Most photos a multi-select may return. */
        public Builder a(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /** Photos already selected: a multi-select starts with them checked. */
        public Builder a(List<PhotoInfo> selected) {
            this.selected = selected == null ? new ArrayList<PhotoInfo>() : selected;
            return this;
        }

        public Builder a(boolean enable) {
            return this;
        }

        public Builder b(boolean enable) {
            return this;
        }

        public Builder c(boolean enable) {
            return this;
        }

        public Builder d(boolean enable) {
            return this;
        }

        public Builder e(boolean enable) {
            return this;
        }

        public Builder f(boolean enable) {
            return this;
        }

        /** Builds the config. */
        public FunctionConfig a() {
            return new FunctionConfig(maxSize, selected);
        }
    }
}
