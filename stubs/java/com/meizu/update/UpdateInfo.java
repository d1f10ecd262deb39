// Stand-in for the update SDK's UpdateInfo: what a version check found.
package com.meizu.update;

public class UpdateInfo {
    /** The update must be installed (a forced update). */
    public boolean mNeedUpdate;
    /** A newer version exists. */
    public boolean mExistsUpdate;
    public String mVersionName;
    public String mVersionDesc;
    /** Size of the package as shown to the user, e.g. "12.5M". */
    public String mSize;
    public int mVerifyMode;
    public String mDigest;

}
