package tabs;

import android.content.Intent;
import android.os.Bundle;

import calls.Call;

/**
 * Replacement for androidx.browser's custom-tabs intent builder (no reachable registry serves
 * androidx): a VIEW intent carrying the custom-tabs session extra. build() answers the intent as
 * .method and the start options (none) as .arguments.
 */
public final class TabBuilder {
    public final Intent intent = new Intent(Intent.ACTION_VIEW);

    public TabBuilder() {
        Bundle extras = new Bundle();
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(extras);
    }

    public Call build() {
        return new Call(intent, null);
    }
}
