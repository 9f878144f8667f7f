// Plain stand-in for the Facebook Audience Network SDK used for the build here; not the vendor's code.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrimex.R;

/** A test native ad: a numbered title, a call to action and a placeholder cover. */
public class NativeAd implements Ad {

    private final String title;
    private final Image coverImage = new Image("drawable://" + R.drawable.loading_item);

    NativeAd(int number) {
        title = "Test ad " + number;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdCoverImage() {
        return coverImage;
    }

    /** A tap on the view opens the full-screen "Ad" screen. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandInAd.showScreen(v.getContext(), null);
            }
        });
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        ImageLoader.getInstance().displayImage(image.getUrl(), imageView);
    }

    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
