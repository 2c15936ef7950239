package Z;

import android.content.Context;
import android.view.View;

/** Stand-in for the Flutter view: the field and method that SettingsObserver mode 1 touches. */
public class n extends View {
    public Object h;

    public n(Context context) {
        super(context);
    }

    public void d() {
    }
}
