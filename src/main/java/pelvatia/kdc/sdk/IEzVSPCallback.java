/*
 * Declares the two notifications a service sends back to its client over Binder, connection
 * changes and received data, with the usual Stub and Proxy pair. Proxy flattens each call into a
 * Parcel under a transaction code, and Stub.onTransact reads the same fields in the same order and
 * then calls the local implementation. Both sides must therefore keep their write and read order
 * in step.
 */
package pelvatia.kdc.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEzVSPCallback extends IInterface
{
	void onConnectionChangedEx(KDCDevice kdcDevice, int conntectionState) throws RemoteException;

	void onHandleReceivedData(byte[] data, int length) throws RemoteException;

	abstract class Stub extends Binder implements IEzVSPCallback
	{
		private static final String DESCRIPTOR = "pelvatia.kdc.sdk.IEzVSPCallback";
		/**
		 * The codes are offsets from FIRST_CALL_TRANSACTION; renumbering them breaks any peer
		 * built with the old values.
		 */
		static final int TRANSACTION_onConnectionChangedEx = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onHandleReceivedData = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEzVSPCallback asInterface(IBinder binder)
		{
			if(binder == null)
			{
				return null;
			}

			// queryLocalInterface returns the Stub itself when the binder lives in this process,
			// so calls run directly with no marshalling; otherwise a Proxy wraps the remote
			// binder.
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if(iInterface != null && iInterface instanceof IEzVSPCallback)
			{
				return (IEzVSPCallback) iInterface;
			}

			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onHandleReceivedData:
				{
					// Throws SecurityException unless the caller wrote this descriptor as its
					// interface token.
					data.enforceInterface(DESCRIPTOR);

					byte[] buffer = data.createByteArray();
					int length = data.readInt();

					onHandleReceivedData(buffer, length);

					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onConnectionChangedEx:
				{
					data.enforceInterface(DESCRIPTOR);

					KDCDevice kdcDevice = null;
					// A leading 0 means the sender passed null; a 1 means a parcelled KDCDevice
					// follows.
					if(data.readInt() != 0)
					{
						kdcDevice = KDCDevice.CREATOR.createFromParcel(data);
					}

					int conntectionState = data.readInt();

					onConnectionChangedEx(kdcDevice, conntectionState);

					reply.writeNoException();
					return true;
				}
			}

			//Unknown Code
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		private static class Proxy implements IEzVSPCallback
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void onHandleReceivedData(byte[] buffer, int length) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(buffer);
					data.writeInt(length);

					// Flags of 0 make the call synchronous, so it blocks until the remote
					// onTransact returns; readException then rethrows any exception reported by
					// the remote side.
					mRemote.transact(TRANSACTION_onHandleReceivedData, data, reply, 0);

					reply.readException();
				}
				finally
				{
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onConnectionChangedEx(KDCDevice kdcDevice, int conntectionState) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if(kdcDevice != null)
					{
						data.writeInt(1);
						kdcDevice.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}

					data.writeInt(conntectionState);

					mRemote.transact(TRANSACTION_onConnectionChangedEx, data, reply, 0);

					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
