/*
 * Stand-in for GalleryFinal's CoreConfig (cn.finalteam.galleryfinal), written from this app's calls
 * (QFlyApplication.initGalleryFinal). The stand-in keeps the context (for the camera's files and as the dialog
 * context when the caller gives none); its pickers are plain system dialogs that draw no thumbnails, so the image
 * loader, theme and default function config are accepted and not used.
 */
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    private final Context context;

    private CoreConfig(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
        }

        /** Default function config. */
        public Builder a(FunctionConfig functionConfig) {
            return this;
        }

        /** Builds the config. */
        public CoreConfig a() {
            return new CoreConfig(context);
        }
    }
}
