/*
 * Stand-in for the external account app com.ralsadex.sso.accountservice (outside, not rebuilt):
 * its PlatformProvider, whose call "getUserInfo" answers the signed-in account's token bundle,
 * and the binder of its platform service, whose call (client id, auth type) answers the same
 * bundle, or null when nobody is signed in there.
 */
package com.ralsadex.stub.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AccountAppStub extends ContentProvider {

    private static volatile Bundle account;

    /** Signs an account in at the account app; its token bundle is what the app hands out. */
    public static void signIn(Bundle tokenBundle) {
        account = tokenBundle;
    }

    public static void signOut() {
        account = null;
    }

    /** The binder that the platform service returns to a bind. */
    public static IBinder platformService() {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (code != FIRST_CALL_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                String appId = data.readString();
                data.readString();
                reply.writeBundle(appId == null ? null : account);
                return true;
            }
        };
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle current = account;
        return "getUserInfo".equals(method) && current != null ? new Bundle(current) : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
