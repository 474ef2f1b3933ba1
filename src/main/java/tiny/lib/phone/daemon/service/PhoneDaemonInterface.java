/*
 * Binder contract between the app and the daemon. Stub runs in the daemon and unpacks each
 * numbered transaction into a call on itself, while Proxy runs in clients and packs the same
 * arguments in the same order. The codes are: 1 getVersion, 2 shutdown, 3 dispatchIntent, 4
 * startServiceIntent, 5 setOom, 6 reset, 7 getSimCount, 8 getStatus and 9 getSimState. Every call
 * writes the descriptor token first, which the stub checks with enforceInterface. Every reply
 * starts with an exception marker, which the proxy reads before any result. Changing a code or the
 * argument order means changing both sides together.
 */
package tiny.lib.phone.daemon.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PhoneDaemonInterface extends IInterface {
	abstract class Stub extends Binder implements PhoneDaemonInterface {
		/**
		 * Differs from the older descriptor that DaemonService.getBinderImpl tests for, so old
		 * daemons fail enforceInterface here.
		 */
		private final static String DESCRIPTOR = "tiny.lib.phone.daemon.service.IPhoneDaemon";

		public Stub() {
			// attachInterface lets queryLocalInterface return this object in the same process, so
			// asInterface skips the proxy there.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static PhoneDaemonInterface asInterface(final IBinder ib) {
			if (ib == null) {
				return null;
			}
			else {
				// In the daemon's own process the stub itself comes back; in any other process a
				// Proxy wraps the binder. A null binder gives null.
				final IInterface iInterface = ib.queryLocalInterface(DESCRIPTOR);
				if ((iInterface != null) && (iInterface instanceof PhoneDaemonInterface)) {
					return (PhoneDaemonInterface) iInterface;
				}
				return new Proxy(ib);
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
			switch (code) {
			default: {
				// Codes not listed go to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}

			case INTERFACE_TRANSACTION: {
				// Answers getInterfaceDescriptor, which DaemonService.getBinderImpl uses to detect
				// old daemons.
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case 1: {
				data.enforceInterface(DESCRIPTOR);
				final int version = this.getVersion();
				reply.writeNoException();
				reply.writeInt(version);
				return true;
			}

			case 4: {
				data.enforceInterface(DESCRIPTOR);
				Intent intent;
				// Flag int: a nonzero value means an Intent follows, and 0 means the Intent is
				// null; this matches what Proxy writes.
				if (data.readInt() != 0) {
					intent = Intent.CREATOR.createFromParcel(data);
				}
				else {
					intent = null;
				}
				// Java evaluates arguments left to right, so the timeout is read before startId,
				// the same order in which Proxy writes i and i2.
				this.startServiceIntent(intent, data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			}

			case 3: {
				data.enforceInterface(DESCRIPTOR);
				final String s = data.readString();
				Intent intent;
				if (data.readInt() != 0) {
					intent = Intent.CREATOR.createFromParcel(data);
				}
				else {
					intent = null;
				}
				this.dispatchIntent(s, intent, data.readInt());
				reply.writeNoException();
				return true;
			}

			case 2: {
				data.enforceInterface(DESCRIPTOR);
				this.shutdown();
				reply.writeNoException();
				return true;
			}

			case 5: {
				data.enforceInterface(DESCRIPTOR);
				// Reads pid, then adj, in the order Proxy.setOom writes them.
				this.setOom(data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			}

			case 6: {
				data.enforceInterface(DESCRIPTOR);
				this.reset();
				reply.writeNoException();
				return true;
			}

			case 7: {
				data.enforceInterface(DESCRIPTOR);
				final int simCount = this.getSimCount();
				reply.writeNoException();
				reply.writeInt(simCount);
				return true;
			}

			case 8: {
				data.enforceInterface(DESCRIPTOR);
				final int status = this.getStatus();
				reply.writeNoException();
				reply.writeInt(status);
				return true;
			}

			case 9: {
				data.enforceInterface(DESCRIPTOR);
				// The slot number is the only argument.
				final int simstate = this.getSimState(data.readInt());
				reply.writeNoException();
				reply.writeInt(simstate);
				return true;
			}
			}
		}

		static final class Proxy implements PhoneDaemonInterface {
			/**
			 * The daemon's binder; asBinder returns it rather than the proxy.
			 */
			private IBinder remote;

			Proxy(IBinder iBinder) {
				this.remote = iBinder;
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final void dispatchIntent(final String s, final Intent intent, final int i) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(s);
					if (intent != null) {
						data.writeInt(1);
						intent.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					data.writeInt(i);
					// Flags 0 makes the call synchronous, so the reply is filled before transact
					// returns.
					this.remote.transact(3, data, reply, 0);
					// Rethrows on this side any exception the daemon reported in the reply.
					reply.readException();
				}
				finally {
					// Both parcels go back to the pool even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getSimCount() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					this.remote.transact(7, data, reply, 0);
					reply.readException();
					// The result int follows the exception marker.
					return reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getSimState(final int n) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeInt(n);
					this.remote.transact(9, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getStatus() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					this.remote.transact(8, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getVersion() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void reset() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					this.remote.transact(6, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setOom(final int n, final int n2) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeInt(n);
					data.writeInt(n2);
					this.remote.transact(5, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void shutdown() throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					this.remote.transact(2, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void startServiceIntent(final Intent intent, final int i, final int i2) throws RemoteException {
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					if (intent != null) {
						data.writeInt(1);
						intent.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					data.writeInt(i);
					data.writeInt(i2);
					this.remote.transact(4, data, reply, 0);
					reply.readException();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	public void dispatchIntent(final String target, final Intent intent, final int timeout) throws RemoteException;

	public int getSimCount() throws RemoteException;

	public int getSimState(final int slot) throws RemoteException;

	public int getStatus() throws RemoteException;

	public int getVersion() throws RemoteException;

	public void reset() throws RemoteException;

	/**
	 * Sent as transaction 5, with pid written before adj.
	 */
	public void setOom(final int pid, final int adj) throws RemoteException;

	public void shutdown() throws RemoteException;

	/**
	 * Sent as transaction 4: an Intent flag and the Intent, then timeout, then startId.
	 */
	public void startServiceIntent(final Intent intent, final int timeout, final int startId) throws RemoteException;
}
