/*
 * authorizeSilently binds to the account service by action and package. Once connected, the
 * connection callback runs requestToken, which sends the client id and the pending request's auth
 * type in one transaction and passes the reply to session.completeAuthWithToken. While the binder
 * is held, later calls skip binding and ask directly. The outcome code is 0 with a token, -1 when
 * the reply has no bundle or the remote call fails, and 1 when binding is refused.
 */
package com.ralsadex.account.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ralsadex.account.sdkapi.Token;

/**
 * Binding to the account app's platform service, which hands out the token of its signed-in user
 * without any screen. The call sends the client id and auth type and gets a token bundle back
 * (null when the service has no token for this client).
 */
public final class PlatformServiceConnection {

    public static final String SERVICE_PACKAGE = "com.ralsadex.sso.accountservice";

    public static final String SERVICE_ACTION = "com.ralsadex.sso.accountservice.PLATFORM_SERVICE";

    public static final int TRANSACTION_AUTHORIZE = IBinder.FIRST_CALL_TRANSACTION;

    private final AccountSession session;

    public final Context context;

    public final ServiceConnection serviceConnection;

    /**
     * Set from bindService's return value; true means the system accepted the bind, not that the
     * service is connected yet.
     */
    public boolean bound;

    private IBinder service;

    public PlatformServiceConnection(Context context, AccountSession session) {
        this.context = context;
        this.session = session;
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = binder;
                requestToken();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Dropping the binder makes the next authorizeSilently bind again.
                service = null;
            }
        };
    }

    /**
     * Asks the service for a token; the session hears the outcome like any other login result.
     */
    public void authorizeSilently() {
        if (service != null) {
            requestToken();
            return;
        }
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            session.completeAuthWithToken(null, 1);
        }
    }

    private void requestToken() {
        AuthRequest request = session.pendingRequest;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Arguments go in this fixed order: client id, then auth type name, which is null when
            // no request is pending.
            data.writeString(session.appId);
            data.writeString(request == null ? null : request.authType.toString());
            service.transact(TRANSACTION_AUTHORIZE, data, reply, 0);
            Bundle result = reply.readBundle(getClass().getClassLoader());
            session.completeAuthWithToken(result == null ? null : Token.fromBundle(result), result == null ? -1 : 0);
        } catch (RemoteException e) {
            Logger.logException(e);
            session.completeAuthWithToken(null, -1);
        } finally {
            // Both parcels go back to the pool in every case, including a failed transact.
            data.recycle();
            reply.recycle();
        }
    }
}
