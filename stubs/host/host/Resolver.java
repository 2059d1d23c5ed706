package host;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;

/**
 * The phone's answer to a write to an address that no provider serves: Android's ContentResolver
 * finds no provider for it and throws IllegalArgumentException "Unknown URL" on insert, bulkInsert,
 * update and delete (applyBatch: "Unknown authority"). Robolectric takes such a write without a word
 * (an insert gets a made-up id); here it throws as on a phone. A provider is served when it is
 * registered or the app's manifest names it.
 */
@Implements(ContentResolver.class)
public class Resolver extends ShadowContentResolver {

    /**
     * The provider that serves the address, found as Robolectric's own writes find it, through this
     * resolver's context (not the test's Application, which the next test's set-up may be creating
     * while a thread of an earlier process writes: each waited for the other's lock).
     */
    private ContentProvider provider(Uri uri) {
        Context context = ReflectionHelpers.callInstanceMethod(ShadowContentResolver.class, this, "getContext");
        return ReflectionHelpers.callStaticMethod(ShadowContentResolver.class, "getProvider",
                ClassParameter.from(Uri.class, uri), ClassParameter.from(Context.class, context));
    }

    private void served(Uri uri) {
        if (provider(uri) == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    @Implementation
    protected Uri insert(Uri uri, ContentValues values) {
        served(uri);
        return super.insert(uri, values);
    }

    @Override
    @Implementation
    protected int bulkInsert(Uri uri, ContentValues[] values) {
        served(uri);
        return super.bulkInsert(uri, values);
    }

    @Override
    @Implementation
    protected int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        served(uri);
        return super.update(uri, values, where, selectionArgs);
    }

    @Override
    @Implementation
    protected int delete(Uri uri, String where, String[] selectionArgs) {
        served(uri);
        return super.delete(uri, where, selectionArgs);
    }

    @Override
    @Implementation
    protected ContentProviderResult[] applyBatch(String authority, ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        if (provider(Uri.parse("content://" + authority)) == null) {
            throw new IllegalArgumentException("Unknown authority " + authority);
        }
        return super.applyBatch(authority, operations);
    }
}
