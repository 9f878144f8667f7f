package com.renrimex.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.renrimex.PuzzleSolvedActivity;
import com.renrimex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {

    /**
     * The share file written for the current solved screen; later shares reuse it until
     * resetShareableImageUri is called for the next puzzle.
     */
    private static Uri shareableImageUri;

    public static void resetShareableImageUri() {
        shareableImageUri = null;
    }

    /**
     * Writes the image off the main thread, then shares it by the pressed button or, for a
     * gallery save, hands the file to PuzzleSolvedActivity's request-301 result.
     */
    public static class ShareImageTask extends AsyncTask<Void, Void, File> {

        private final Activity activity;
        private final int pressedButtonID;
        private final Bitmap image;
        private final String savedImageName;
        private final boolean saveToGallery;

        public ShareImageTask(Activity activity, int pressedButtonID, Bitmap image, String savedImageName, boolean saveToGallery) {
            this.activity = activity;
            this.pressedButtonID = pressedButtonID;
            this.image = image;
            this.savedImageName = savedImageName;
            this.saveToGallery = saveToGallery;
        }

        @Override
        protected File doInBackground(Void... params) {
            if (image == null || image.isRecycled()) {
                return null;
            }
            File dir;
            String name;
            if (saveToGallery) {
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
                    dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                }
                name = savedImageName + ".png";
            } else {
                dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
                name = savedImageName;
            }
            File file = new File(dir, name);
            if (!saveToGallery && shareableImageUri != null) {
                return file;
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                return null;
            }
            if (!saveToGallery) {
                shareableImageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Toast.makeText(activity, activity.getString(R.string.helpers_imageNotReady), Toast.LENGTH_SHORT).show();
                return;
            }
            if (saveToGallery) {
                PuzzleSolvedActivity.file = file;
                // A pending result sent at once lands in the activity's onActivityResult(301, RESULT_OK),
                // which scans the file and shows its path. Robolectric hands out no such PendingIntent (null).
                PendingIntent result = activity.createPendingResult(301, new Intent(), PendingIntent.FLAG_ONE_SHOT);
                try {
                    if (result != null) {
                        result.send(Activity.RESULT_OK);
                    }
                } catch (PendingIntent.CanceledException e) {
                    // the activity is gone: nothing to report to
                }
                return;
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, shareableImageUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String appPackage = null;
            if (pressedButtonID == R.id.btnFbShare) {
                appPackage = "com.facebook.katana";
            } else if (pressedButtonID == R.id.btnTwitterShare) {
                appPackage = "com.twitter.android";
            } else if (pressedButtonID == R.id.btnInstagramShare) {
                appPackage = "com.instagram.android";
            } else if (pressedButtonID == R.id.btnGooglePlusShare) {
                appPackage = "com.google.android.apps.plus";
            }
            share.setPackage(appPackage);
            // The chosen app is missing (or the native button was pressed): let the system ask.
            if (appPackage == null || share.resolveActivity(activity.getPackageManager()) == null) {
                share.setPackage(null);
                share = Intent.createChooser(share, activity.getString(R.string.helpers_shareVia));
            }
            activity.startActivity(share);
        }
    }
}
