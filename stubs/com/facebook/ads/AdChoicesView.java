// Plain stand-in for the Facebook Audience Network SDK used for the build here; not the vendor's code.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** The small mark a native ad carries. */
public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(0xCCFFFFFF);
    }
}
