// Stand-in for androidx appcompat's ContextThemeWrapper (the app uses the support appcompat-v7, so
// androidx appcompat is not in the build). Glide names it when it loads a placeholder or error
// drawable and falls back to the framework when appcompat is missing; Android's verifier lets Glide
// run without the class, the JVM's (under Robolectric) does not. Only the constructor Glide calls.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
