package tiny.lib.phone.daemon.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PhoneDaemonInterface extends IInterface {
	abstract class Stub extends Binder implements PhoneDaemonInterface {
		private final static String DESCRIPTOR = "tiny.lib.phone.daemon.service.IPhoneDaemon";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static PhoneDaemonInterface asInterface(final IBinder ib) {
			if (ib == null) {
				return null;
			}
			else {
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
		public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
			switch (n) {
			default: {
				return super.onTransact(n, parcel, parcel2, n2);
			}

			case 1598968902: {
				parcel2.writeString(DESCRIPTOR);
				return true;
			}

			case 1: {
				parcel.enforceInterface(DESCRIPTOR);
				final int version = this.getVersion();
				parcel2.writeNoException();
				parcel2.writeInt(version);
				return true;
			}

			case 4: {
				parcel.enforceInterface(DESCRIPTOR);
				Intent intent;
				if (parcel.readInt() != 0) {
					intent = Intent.CREATOR.createFromParcel(parcel);
				}
				else {
					intent = null;
				}
				this.startServiceIntent(intent, parcel.readInt(), parcel.readInt());
				parcel2.writeNoException();
				return true;
			}

			case 3: {
				parcel.enforceInterface(DESCRIPTOR);
				final String s = parcel.readString();
				Intent intent2;
				if (parcel.readInt() != 0) {
					intent2 = Intent.CREATOR.createFromParcel(parcel);
				}
				else {
					intent2 = null;
				}
				this.dispatchIntent(s, intent2, parcel.readInt());
				parcel2.writeNoException();
				return true;
			}

			case 2: {
				parcel.enforceInterface(DESCRIPTOR);
				this.shutdown();
				parcel2.writeNoException();
				return true;
			}

			case 5: {
				parcel.enforceInterface(DESCRIPTOR);
				this.setOom(parcel.readInt(), parcel.readInt());
				parcel2.writeNoException();
				return true;
			}

			case 6: {
				parcel.enforceInterface(DESCRIPTOR);
				this.reset();
				parcel2.writeNoException();
				return true;
			}

			case 7: {
				parcel.enforceInterface(DESCRIPTOR);
				final int simCount = this.getSimCount();
				parcel2.writeNoException();
				parcel2.writeInt(simCount);
				return true;
			}

			case 8: {
				parcel.enforceInterface(DESCRIPTOR);
				final int status = this.getStatus();
				parcel2.writeNoException();
				parcel2.writeInt(status);
				return true;
			}

			case 9: {
				parcel.enforceInterface(DESCRIPTOR);
				final int simstate = this.getSimState(parcel.readInt());
				parcel2.writeNoException();
				parcel2.writeInt(simstate);
				return true;
			}
			}
		}

		static final class Proxy implements PhoneDaemonInterface {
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
				final Parcel obtain = Parcel.obtain();
				final Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(Stub.DESCRIPTOR);
					obtain.writeString(s);
					if (intent != null) {
						obtain.writeInt(1);
						intent.writeToParcel(obtain, 0);
					}
					else {
						obtain.writeInt(0);
					}
					obtain.writeInt(i);
					this.remote.transact(3, obtain, obtain2, 0);
					obtain2.readException();
				}
				finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override
			public final int getSimCount() throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				final Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(Stub.DESCRIPTOR);
					this.remote.transact(7, obtain, obtain2, 0);
					obtain2.readException();
					return obtain2.readInt();
				}
				finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override
			public final int getSimState(final int n) throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				final Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(Stub.DESCRIPTOR);
					obtain.writeInt(n);
					this.remote.transact(9, obtain, obtain2, 0);
					obtain2.readException();
					return obtain2.readInt();
				}
				finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override
			public final int getStatus() throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				final Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(Stub.DESCRIPTOR);
					this.remote.transact(8, obtain, obtain2, 0);
					obtain2.readException();
					return obtain2.readInt();
				}
				finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override
			public final int getVersion() throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				final Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(Stub.DESCRIPTOR);
					this.remote.transact(1, obtain, obtain2, 0);
					obtain2.readException();
					return obtain2.readInt();
				}
				finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override
			public final void reset() throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				final Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(Stub.DESCRIPTOR);
					this.remote.transact(6, obtain, obtain2, 0);
					obtain2.readException();
				}
				finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override
			public final void setOom(final int n, final int n2) throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				final Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(Stub.DESCRIPTOR);
					obtain.writeInt(n);
					obtain.writeInt(n2);
					this.remote.transact(5, obtain, obtain2, 0);
					obtain2.readException();
				}
				finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override
			public final void shutdown() throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				final Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(Stub.DESCRIPTOR);
					this.remote.transact(2, obtain, obtain2, 0);
					obtain2.readException();
				}
				finally {
					obtain2.recycle();
					obtain.recycle();
				}
			}

			@Override
			public final void startServiceIntent(final Intent intent, final int i, final int i2) throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				final Parcel obtain2 = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(Stub.DESCRIPTOR);
					if (intent != null) {
						obtain.writeInt(1);
						intent.writeToParcel(obtain, 0);
					}
					else {
						obtain.writeInt(0);
					}
					obtain.writeInt(i);
					obtain.writeInt(i2);
					this.remote.transact(4, obtain, obtain2, 0);
					obtain2.readException();
				}
				finally {
					obtain2.recycle();
					obtain.recycle();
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

	public void setOom(final int pid, final int adj) throws RemoteException;

	public void shutdown() throws RemoteException;

	public void startServiceIntent(final Intent intent, final int timeout, final int startId) throws RemoteException;
}
