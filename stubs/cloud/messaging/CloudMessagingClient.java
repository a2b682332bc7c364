// Stand-in for Google Cloud Messaging's client (play-services-gcm is not served). There is no
// push service here: a message arrives as an intent started on the service, and its type is the
// intent's "message_type" extra, or "gcm" (an ordinary message) when the extra is absent.
package cloud.messaging;

import android.content.Context;
import android.content.Intent;

public class CloudMessagingClient {
    private static CloudMessagingClient instance;

    private CloudMessagingClient() {
    }

    public static synchronized CloudMessagingClient getInstance(Context context) {
        if (instance == null) {
            instance = new CloudMessagingClient();
        }
        return instance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
