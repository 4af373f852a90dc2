/*
 * Stand-in for GalleryFinal's ThemeConfig (cn.finalteam.galleryfinal), written from this app's calls
 * (QFlyApplication.initGalleryFinal). The stand-in pickers are plain system dialogs, so the colours and icons
 * are accepted and not drawn.
 */
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    private ThemeConfig() {
    }

    public static class Builder {

        /** Title bar colour. */
        public Builder a(int colorRes) {
            return this;
        }

        /** Title text colour. */
        public Builder b(int color) {
            return this;
        }

        /** Back icon. */
        public Builder g(int drawableRes) {
            return this;
        }

        /** Camera icon. */
        public Builder h(int drawableRes) {
            return this;
        }

        /** Crop icon. */
        public Builder i(int drawableRes) {
            return this;
        }

        /** Rotate icon. */
        public Builder j(int drawableRes) {
            return this;
        }

        /** Folder arrow icon. */
        public Builder k(int drawableRes) {
            return this;
        }

        /** Preview icon. */
        public Builder l(int drawableRes) {
            return this;
        }

        /** Builds the theme. */
        public ThemeConfig a() {
            return new ThemeConfig();
        }
    }
}
