// Stand-in for androidx.multidex.MultiDexApplication (AndroidX MultiDex library): on the JVM host
// every class is on one class path, so there is no secondary dex to install.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
