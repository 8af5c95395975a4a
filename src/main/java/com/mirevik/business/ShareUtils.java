package com.mirevik.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mirevik.puzzle.Constants;
import com.mirevik.puzzle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves an image in the app's files dir and shares it with other apps through the FileProvider.
 */
public class ShareUtils {

    /**
     * Writes the bitmap to share.png (or .jpeg, .webp after the format) in the files dir, replacing
     * the last one, and returns its FileProvider uri, or null when it can't be written.
     */
    public Uri saveImage(Context context, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        File file = new File(context.getFilesDir(), "share." + format.name().toLowerCase());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return FileProvider.getUriForFile(context, Constants.FILE_CONTENT_FILEPROVIDER, file);
    }

    /**
     * Sends the image with ACTION_SEND through a chooser, letting the chosen app read the uri.
     */
    public void share(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }
}
