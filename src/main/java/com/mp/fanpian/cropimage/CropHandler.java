/*
 * Supplies crop settings and an Activity, and receives the cropped Uri, a cancellation or a
 * failure message.
 */
package com.mp.fanpian.cropimage;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {

    public CropParams getCropParams();

    public void onPhotoCropped(Uri uri);

    public void onCropCancel();

    public void onCropFailed(String string);

    public Activity getContext();
}
