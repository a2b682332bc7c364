package com.calvelix.chess.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Engines that other installed apps offer through content providers (the open exchange
 * convention): each app declares an activity for the action intent.chess.provider.ENGINE whose
 * meta-data names the provider's authority and an XML list of engines, one per file and target
 * ABI.
 */
public class EngineCatalog {
    private static final String LOG_TAG = "EngineCatalog";
    private static final String ENGINE_ACTION = "intent.chess.provider.ENGINE";
    private static final String AUTHORITY_KEY = "chess.provider.engine.authority";

    private Context context;

    public EngineCatalog(Context context) {
        this.context = context;
    }

    /**
     * Lists the engines offered for this device's ABI.
     */
    public Iterable<ContentEndpoint> getEndpoints() {
        List<ContentEndpoint> endpoints = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(ENGINE_ACTION);
        for (ResolveInfo info : pm.queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
            ActivityInfo activity = info.activityInfo;
            // Activities with no meta-data or no authority key are skipped, since no content URI
            // could be built for them.
            if (activity == null || activity.metaData == null)
                continue;
            String authority = activity.metaData.getString(AUTHORITY_KEY);
            if (authority == null)
                continue;
            try {
                Resources resources = pm.getResourcesForApplication(activity.applicationInfo);
                // getIdentifier returns 0 when the app has no xml resource named enginelist.
                int listId = resources.getIdentifier("enginelist", "xml", activity.packageName);
                if (listId == 0)
                    continue;
                int version = pm.getPackageInfo(activity.packageName, 0).versionCode;
                XmlResourceParser parser = resources.getXml(listId);
                try {
                    // Walks every pull-parser event, but only start tags named engine are read,
                    // wherever they sit in the file.
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event != XmlPullParser.START_TAG || !"engine".equals(parser.getName()))
                            continue;
                        String name = parser.getAttributeValue(null, "name");
                        String fileName = parser.getAttributeValue(null, "filename");
                        String target = parser.getAttributeValue(null, "target");
                        // An engine without a filename is dropped, and one without a name shows
                        // its filename instead.
                        if (fileName != null && (target == null || target.equals(Build.CPU_ABI))) {
                            String mimeType = context.getContentResolver().getType(
                                    Uri.parse("content://" + authority + "/" + fileName));
                            endpoints.add(new ContentEndpoint(name != null ? name : fileName, fileName,
                                    authority, mimeType, version));
                        }
                    }
                } finally {
                    parser.close();
                }
            } catch (Exception e) {
                // A failure in one app, such as a missing package or bad XML, is logged and skips
                // only the rest of that app's engines. Endpoints already added from it stay in the
                // list.
                Log.w(LOG_TAG, "Unable to read the engines of " + activity.packageName, e);
            }
        }
        return endpoints;
    }
}
