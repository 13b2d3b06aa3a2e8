/*
 * Starts an external activity from the stored context. Kind 0 opens a fixed web page, and any
 * other kind offers a fixed plain-text message through the system share chooser.
 */
package app.ui;

import kotlin.Unit;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import kotlin.jvm.functions.Function0;

public final class ExternalIntentAction implements Function0<Unit> {
    public final int kind;
    public final Context context;

    public ExternalIntentAction(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Unit invoke() {
        Intent intent;
        switch (this.kind) {
            case 0:
                // ACTION_VIEW with an https URI lets the system pick a browser or another handler
                // for the page.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://atm-finder.example/app/privacy.html"));
                context.startActivity(intent);
                return Unit.INSTANCE;
            default:
                intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Cashkaha\nhttps://atm-finder.example/app/");
                // Wrapping the intent in createChooser with a null title shows the share sheet on
                // each call instead of going straight to a remembered default app.
                intent = Intent.createChooser(intent, null);
                context.startActivity(intent);
                return Unit.INSTANCE;
        }
    }
}
