/*
 * Holds two feature switches, user sign-in and capture-plus, both off until set; BugtagsCore reads
 * the capture-plus switch in onStart.
 */
package com.bugtags.library.obfuscated;

public class FeatureConfig {

    private boolean enableUserSignIn;
    private boolean enableCapturePlus;

    public void setEnableCapturePlus(boolean enableCapturePlus) {
        this.enableCapturePlus = enableCapturePlus;
    }

    public boolean isEnableCapturePlus() {
        return enableCapturePlus;
    }

    public void setEnableUserSignIn(boolean enableUserSignIn) {
        this.enableUserSignIn = enableUserSignIn;
    }

    public boolean isEnableUserSignIn() {
        return this.enableUserSignIn;
    }
}
