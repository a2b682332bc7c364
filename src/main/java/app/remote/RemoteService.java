/*
 * Binder interface declaring no methods of its own; its abstract Stub extends BinderBase and
 * passes null to the BinderBase constructor.
 */
package app.remote;

import android.os.IInterface;

import app.binder.BinderBase;

public interface RemoteService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    abstract static class Stub extends BinderBase
            implements RemoteService {
        protected Stub() {
            super(null);
        }
    }
}
