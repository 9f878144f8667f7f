// Plain stand-in for the Facebook Audience Network SDK used for the build here; not the vendor's code.
package com.facebook.ads;

public interface Ad {
}
