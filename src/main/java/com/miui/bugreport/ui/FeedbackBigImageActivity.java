/*
 * Displays one image at screen width from the "path" extra. Remote http or https paths are loaded
 * through the loader's thumbnail URL, and anything else is treated as a local file path. A
 * placeholder drawable shows while the image loads and an error drawable shows if it fails.
 */
package com.miui.bugreport.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.miui.bugreport.R;
import com.miui.bugreport.util.ImageLoader;
import com.xiaomi.miui.feedback.sdk.util.Log;
import com.xiaomi.miui.feedback.ui.privacy.PrivacyUtil;
import com.xiaomi.miui.feedback.ui.util.ScreenUtil;

public class FeedbackBigImageActivity extends BaseActivity {

    @Override
    protected void initPage(Bundle savedInstanceState, Intent intent) {
        super.initPage(savedInstanceState, intent);
        setContentView(R.layout.activity_feedback_detail_big_image);
        String path = intent.getStringExtra("path");
        // Numeric segments are masked so that digits in the path are not written to the log.
        Log.info("FeedbackBigImageActivity", "path=" + PrivacyUtil.maskNumericSegments(path));
        if (path == null) {
            return;
        }

        Uri uri = Uri.parse(path);
        if (uri == null) {
            return;
        }

        String remixPath;
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            remixPath = ImageLoader.getThumbnailUrl(path);
        } else {
            remixPath = "file://" + path;
        }
        Log.info("FeedbackBigImageActivity", "remixPath=" + PrivacyUtil.maskNumericSegments(remixPath));
        ImageView imageView = (ImageView) findViewById(R.id.big_image);
        ImageLoader loader = new ImageLoader();
        loader.setPlaceholderResId(R.drawable.default_product_pic_big)
                .setErrorResId(R.drawable.default_pic_small_inverse)
                .setWidth(ScreenUtil.getInstance().getShortSidePx())
                .setHeight(Integer.MIN_VALUE)
                .setUrl(remixPath)
                .setImageView(imageView)
                .load(this);
    }
}
