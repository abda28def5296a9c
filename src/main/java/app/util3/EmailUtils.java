/*
 * Opens a system chooser so the user can compose an email with a given subject and body. sendEmail
 * passes the mime type "message/rfc822" to sendMailto, which calls shareByIntent with mailto mode
 * on. That mode builds an ACTION_SENDTO intent on a bare "mailto:" URI, so the mime type is never
 * set on the intent and only decides whether the body is converted from HTML. The result is true
 * once the chooser starts and false when no activity can handle it.
 */
package app.util3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EmailUtils {

    private static final Logger log = LoggerFactory.getLogger(EmailUtils.class);

    private static boolean sendMailto(Context ctx, String subject, String body, String mime, int titleRes, int emailRes) {
        return shareByIntent(ctx, subject, body, mime, titleRes, emailRes, true);
    }

    private static boolean shareByIntent(Context ctx, String subject, String body, String mime, int titleRes, int emailRes, boolean useMailto) {
        try {
            Intent send;
            if (useMailto) {
                send = new Intent(Intent.ACTION_SENDTO);
                send.setData(Uri.parse("mailto:"));
            } else {
                send = new Intent(Intent.ACTION_SEND);
                send.setType(mime);
            }
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            CharSequence contentText = body;
            // Only a "text/html" type turns the body into styled text; with sendEmail's
            // "message/rfc822" the body stays plain.
            if ("text/html".equals(mime) && body != null) {
                contentText = Html.fromHtml(body);
            }
            send.putExtra(Intent.EXTRA_TEXT, contentText);
            // An emailRes of 0 prefills no recipient; any other value is read as a string resource
            // and sent as the single address.
            if (emailRes != 0) {
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{ctx.getString(emailRes)});
            }
            Intent cs = Intent.createChooser(send, ctx.getText(titleRes));
            // Needed when ctx is not an Activity, because starting an activity from a non-Activity
            // Context requires a new task.
            cs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(cs);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean sendEmail(Context ctx, String subject, String body, int intentTitleRes, int emailRes) {
        return sendMailto(ctx, subject, body, "message/rfc822", intentTitleRes, emailRes);
    }

}
