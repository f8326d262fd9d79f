/*
 * Serves Picasso image requests from the app's bundled app_images asset folder, matching on the
 * last path segment of the request URI. Picasso asks canHandleRequest first and calls load only
 * for accepted requests. Both methods open assets through the public context field, which must be
 * set before the handler is used. If opening the asset throws, load falls back to the launcher
 * icon, and each result is reported as loaded from disk.
 */
package com.dordafen.airportinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordafen.airportcrete.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetRequestHandler extends RequestHandler
{
    public Context context;

    @Override
    public boolean canHandleRequest(Request data)
    {
        // Handles the request only if a non-empty asset with the same file name exists
        boolean rv = false;
        // Only the file name is kept, so a path such as /img/gate.png looks up
        // app_images/gate.png.
        File file = new File(data.uri.getPath());
        String fileName = file.getName();

        int fileSize = 0;
        try {
            InputStream isInput = context.getAssets().open("app_images/" + fileName);
            fileSize = isInput.available();
            isInput.close();
        } catch (IOException e) {
        }

        if (fileSize <= 0 || fileSize >= Integer.MAX_VALUE) {
            rv = false;
        } else {
            rv = true;
        }

        return rv;
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) {
        Bitmap bitmap;

        try {
            File file = new File(data.uri.getPath());
            String fileName = file.getName();

            InputStream isInput = context.getAssets().open("app_images/" + fileName);
            bitmap = BitmapFactory.decodeStream(isInput);
            isInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }

        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
