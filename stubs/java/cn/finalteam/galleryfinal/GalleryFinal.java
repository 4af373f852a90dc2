/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal), written from this app's calls: photo picking for the
 * certification, release-task and personal-info screens.
 *
 * Gallery: the image files present in the device's pictures folder
 * (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)), listed by name in an AlertDialog.
 * Single select returns the tapped file; multi-select checks files up to the config's maximum, starts with the
 * already-selected photos checked, and returns the checked ones when the confirm button is pressed. No image to
 * list → onHanlderFailure.
 * Camera: there is no camera; the stand-in writes a small solid-colour PNG into the app's cache dir and returns it
 * at once.
 * Results go to the callback; the dialogs are shown on the callback when it is an Activity (all the app's callers
 * are), else on the context given to init.
 */
package cn.finalteam.galleryfinal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private static CoreConfig coreConfig;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /** Takes a photo: writes a placeholder image file and returns it. */
    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        Context context = contextFor(callback);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        FileOutputStream out = null;
        try {
            File file = File.createTempFile("camera_", ".png", context.getCacheDir());
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            out = null;
            List<PhotoInfo> result = new ArrayList<>();
            result.add(photo(file.getAbsolutePath()));
            callback.onHanlderSuccess(requestCode, result);
        } catch (IOException e) {
            callback.onHanlderFailure(requestCode, "拍照失败");
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Picks one image from the pictures folder. */
    public static void openGallerySingle(final int requestCode, final OnHanlderResultCallback callback) {
        final List<String> paths = listImages(new ArrayList<PhotoInfo>());
        if (paths.isEmpty()) {
            callback.onHanlderFailure(requestCode, "没有可选的图片");
            return;
        }
        new AlertDialog.Builder(contextFor(callback))
                .setItems(names(paths), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<PhotoInfo> result = new ArrayList<>();
                        result.add(photo(paths.get(which)));
                        callback.onHanlderSuccess(requestCode, result);
                    }
                })
                .show();
    }

    /** Picks up to the config's maximum of images from the pictures folder, the config's selected ones checked. */
    public static void b(final int requestCode, FunctionConfig config, final OnHanlderResultCallback callback) {
        final int maxSize = config.getMaxSize();
        List<PhotoInfo> selected = config.getSelected();
        final List<String> paths = listImages(selected);
        if (paths.isEmpty()) {
            callback.onHanlderFailure(requestCode, "没有可选的图片");
            return;
        }
        final boolean[] checked = new boolean[paths.size()];
        int checkedCount = 0;
        for (PhotoInfo info : selected) {
            int index = paths.indexOf(info.getPhotoPath());
            if (index >= 0 && !checked[index] && checkedCount < maxSize) {
                checked[index] = true;
                checkedCount++;
            }
        }
        new AlertDialog.Builder(contextFor(callback))
                .setMultiChoiceItems(names(paths), checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked && count(checked) > maxSize) {
                            checked[which] = false;
                            ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<PhotoInfo> result = new ArrayList<>();
                        for (int i = 0; i < paths.size(); i++) {
                            if (checked[i]) {
                                result.add(photo(paths.get(i)));
                            }
                        }
                        callback.onHanlderSuccess(requestCode, result);
                    }
                })
                .show();
    }

    /**
     * The already-selected photos that are not in the pictures folder (photos taken with the camera) and still
     * exist, then the image files of the pictures folder sorted by name.
     */
    private static List<String> listImages(List<PhotoInfo> selected) {
        List<String> paths = new ArrayList<>();
        for (PhotoInfo info : selected) {
            String path = info.getPhotoPath();
            if (path != null && !paths.contains(path) && new File(path).isFile()) {
                paths.add(path);
            }
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && isImage(file.getName()) && !paths.contains(file.getAbsolutePath())) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase();
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private static String[] names(List<String> paths) {
        String[] names = new String[paths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(paths.get(i)).getName();
        }
        return names;
    }

    private static int count(boolean[] checked) {
        int count = 0;
        for (boolean b : checked) {
            if (b) {
                count++;
            }
        }
        return count;
    }

    private static PhotoInfo photo(String path) {
        PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(path);
        return info;
    }

    private static Context contextFor(OnHanlderResultCallback callback) {
        return callback instanceof Context ? (Context) callback : coreConfig.getContext();
    }
}
