// Small working replacement of the daily-reward library used for the build here; not the vendor's code.
package com.drmanager.helpers;

public interface DRObserver {

    void onTimeTick(long countDownMillis);

    void onTimeFinish();
}
