package app.ui;

import kotlin.Unit;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import kotlin.jvm.functions.Function0;

/**
 * Click handler: kind 0 opens the privacy page in a viewer, any other kind shares the app link as
 * plain text.
 */
public final class ExternalIntentAction implements Function0<Unit> {
    public final int kind;
    public final Context context;

    public ExternalIntentAction(Context ctx, int id) {
        kind = id;
        context = ctx;
    }

    @Override
    public final Unit invoke() {
        Intent part;
        switch (this.kind) {
            case 0:
                part = new Intent("android.intent.action.VIEW", Uri.parse("https://atm-finder.example/app/privacy.html"));
                // startActivity throws if no app can handle the intent; nothing here catches that.
                context.startActivity(part);
                return Unit.INSTANCE;
            default:
                part = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", "Cashkaha\nhttps://atm-finder.example/app/");
                // A chooser with a null title lets the user pick the target app for each share.
                part = Intent.createChooser(part, null);
                context.startActivity(part);
                return Unit.INSTANCE;
        }
    }
}
