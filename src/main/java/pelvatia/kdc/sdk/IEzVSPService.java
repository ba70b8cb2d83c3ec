/*
 * Declares the remote interface a client uses to drive a device link held in another process.
 * Through it the client connects a device, registers a callback for incoming data, starts and
 * stops, sends command bytes with a response timeout, toggles a secure socket and caches device
 * info. Stub.onTransact on the service side decodes each transaction code and calls the matching
 * method, while Proxy on the client side encodes arguments and decodes results. Every call follows
 * one layout: interface token, then arguments, then an exception header, then any result. Booleans
 * travel as ints, and nullable parcelables as a 0/1 marker followed by the object.
 */
package pelvatia.kdc.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEzVSPService extends IInterface
{
	KDCDevice getDevice() throws RemoteException;

	boolean registerCallback(String commandInterface, IEzVSPCallback ezVSPCallback) throws RemoteException;

	boolean unregisterCallback(IEzVSPCallback ezVSPCallback) throws RemoteException;

	void start() throws RemoteException;

	void stop(boolean disconnect) throws RemoteException;

	boolean connect(KDCDevice kdcDevice) throws RemoteException;

	boolean isConnected() throws RemoteException;

	boolean writeCommand(byte[] data, long responseTimeout) throws RemoteException;

	boolean isSecureSocket() throws RemoteException;

	void enableSecureSocket(boolean secure) throws RemoteException;

	boolean isWakeupNeeded() throws RemoteException;

	void setCachedKDCDeviceInfo(KDCDeviceInfo kdcDeviceInfo) throws RemoteException;

	KDCDeviceInfo getCachedKDCDeviceInfo() throws RemoteException;

	abstract class Stub extends Binder implements IEzVSPService
	{
		/**
		 * The descriptor serves both as the token checked by enforceInterface and as the key for
		 * queryLocalInterface, so it must be identical on both ends.
		 */
		private static final String DESCRIPTOR = "pelvatia.kdc.sdk.IEzVSPService";
		/**
		 * The thirteen codes run consecutively in declaration order; inserting one in the middle
		 * shifts the rest and breaks peers built against the old numbering.
		 */
		static final int TRANSACTION_getDevice = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_writeCommand = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_isSecureSocket = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_enableSecureSocket = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_isWakeupNeeded = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_setCachedKDCDeviceInfo = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getCachedKDCDeviceInfo = IBinder.FIRST_CALL_TRANSACTION + 12;

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder and the local Stub when it was created in this process;
		 * otherwise it returns a new Proxy around the remote binder.
		 */
		public static IEzVSPService asInterface(IBinder binder)
		{
			if(binder == null)
			{
				return null;
			}

			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if(iInterface != null && iInterface instanceof IEzVSPService)
			{
				return (IEzVSPService) iInterface;
			}

			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			// Shared by every case that returns a boolean, which is written to reply as 1 or 0
			// after the exception header.
			boolean result;
			switch (code)
			{
				// A descriptor query is answered before any interface token check.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getDevice:
				{
					data.enforceInterface(DESCRIPTOR);

					KDCDevice kdcDevice = getDevice();

					// The exception header must come before the result, because the proxy calls
					// readException before it reads the marker.
					reply.writeNoException();

					if(kdcDevice != null)
					{
						reply.writeInt(1);
						// Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return
						// value rather than an argument.
						kdcDevice.writeToParcel(reply, 1);
					}
					else
					{
						reply.writeInt(0);
					}

					return true;
				}
				case TRANSACTION_registerCallback:
				{
					data.enforceInterface(DESCRIPTOR);

					String commandInterface = data.readString();
					// A null binder from the sender arrives as a null callback, because
					// asInterface returns null for it.
					IEzVSPCallback ezVSPCallback = IEzVSPCallback.Stub.asInterface(data.readStrongBinder());

					result = registerCallback(commandInterface, ezVSPCallback);

					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);

					return true;
				}
				case TRANSACTION_unregisterCallback:
				{
					data.enforceInterface(DESCRIPTOR);

					IEzVSPCallback ezVSPCallback = IEzVSPCallback.Stub.asInterface(data.readStrongBinder());

					result = unregisterCallback(ezVSPCallback);

					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);

					return true;
				}
				case TRANSACTION_start:
				{
					data.enforceInterface(DESCRIPTOR);

					start();

					reply.writeNoException();
					return true;
				}
				case TRANSACTION_stop:
				{
					data.enforceInterface(DESCRIPTOR);

					// Any nonzero int counts as true, matching the proxy's 1 or 0.
					boolean disconnect = data.readInt() != 0;

					stop(disconnect);

					reply.writeNoException();
					return true;
				}
				case TRANSACTION_connect:
				{
					data.enforceInterface(DESCRIPTOR);

					KDCDevice kdcDevice = null;
					// A 0 marker means the client passed null, and connect receives null.
					if(data.readInt() != 0)
					{
						kdcDevice = KDCDevice.CREATOR.createFromParcel(data);
					}

					result = connect(kdcDevice);

					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);

					return true;
				}
				case TRANSACTION_isConnected:
				{
					data.enforceInterface(DESCRIPTOR);

					result = isConnected();

					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);

					return true;
				}
				case TRANSACTION_writeCommand:
				{
					data.enforceInterface(DESCRIPTOR);

					// createByteArray returns null when the sender wrote a null array, so
					// writeCommand can receive null rather than an empty array.
					byte[] buffer = data.createByteArray();
					// The timeout is read after the array because the proxy writes it second.
					long responseTimeout = data.readLong();

					result = writeCommand(buffer, responseTimeout);

					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);

					return true;
				}
				case TRANSACTION_isSecureSocket:
				{
					data.enforceInterface(DESCRIPTOR);

					result = isSecureSocket();

					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);

					return true;
				}
				case TRANSACTION_enableSecureSocket:
				{
					data.enforceInterface(DESCRIPTOR);

					boolean secure = data.readInt() != 0;

					enableSecureSocket(secure);

					reply.writeNoException();
					return true;
				}
				case TRANSACTION_isWakeupNeeded:
				{
					data.enforceInterface(DESCRIPTOR);

					result = isWakeupNeeded();

					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);

					return true;
				}
				case TRANSACTION_setCachedKDCDeviceInfo:
				{
					data.enforceInterface(DESCRIPTOR);

					// The same 0/1 null marker as connect, so null can be stored in the cache.
					KDCDeviceInfo kdcDeviceInfo = null;
					if(data.readInt() != 0)
					{
						kdcDeviceInfo = KDCDeviceInfo.CREATOR.createFromParcel(data);
					}

					setCachedKDCDeviceInfo(kdcDeviceInfo);

					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getCachedKDCDeviceInfo:
				{
					data.enforceInterface(DESCRIPTOR);

					KDCDeviceInfo kdcDeviceInfo = getCachedKDCDeviceInfo();

					reply.writeNoException();

					// A 0 marker tells the proxy to return null without reading any further.
					if(kdcDeviceInfo != null)
					{
						reply.writeInt(1);
						kdcDeviceInfo.writeToParcel(reply, 1);
					}
					else
					{
						reply.writeInt(0);
					}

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

		private static class Proxy implements IEzVSPService
		{
			/**
			 * Binder of the service process; each proxy method sends exactly one transaction
			 * through it.
			 */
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
			public KDCDevice getDevice() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);

					// Flags of 0 block until the service's onTransact has written its reply.
					mRemote.transact(TRANSACTION_getDevice, data, reply, 0);

					reply.readException();
					// A 0 marker returns null; otherwise the device is rebuilt from the rest of
					// the reply.
					return reply.readInt() != 0 ? KDCDevice.CREATOR.createFromParcel(reply) : null;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean registerCallback(String commandInterface, IEzVSPCallback ezVSPCallback) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					boolean result;

					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(commandInterface);
					// A null callback is sent as a null binder; otherwise the callback's own
					// binder is passed, so the service can call back into this process.
					data.writeStrongBinder(ezVSPCallback != null ? ezVSPCallback.asBinder() : null);

					mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);

					reply.readException();
					// Reads the 1 or 0 written by the stub after its exception header.
					result = reply.readInt() != 0;

					return result;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean unregisterCallback(IEzVSPCallback ezVSPCallback) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					boolean result;

					data.writeInterfaceToken(DESCRIPTOR);
					// Null is handled the same way as in registerCallback.
					data.writeStrongBinder(ezVSPCallback != null ? ezVSPCallback.asBinder() : null);

					mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);

					reply.readException();
					result = reply.readInt() != 0;

					return result;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void start() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_start, data, reply, 0);

					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stop(boolean disconnect) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// The flag is encoded as 1 or 0 and decoded on the stub side as nonzero.
					data.writeInt(disconnect ? 1 : 0);

					mRemote.transact(TRANSACTION_stop, data, reply, 0);

					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean connect(KDCDevice kdcDevice) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					boolean result;

					data.writeInterfaceToken(DESCRIPTOR);
					if(kdcDevice != null)
					{
						data.writeInt(1);
						// Flag 0 marks the device as an argument, not a return value.
						kdcDevice.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}

					mRemote.transact(TRANSACTION_connect, data, reply, 0);

					reply.readException();
					result = reply.readInt() != 0;

					return result;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isConnected() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					boolean result;

					data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_isConnected, data, reply, 0);

					reply.readException();
					result = reply.readInt() != 0;

					return result;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean writeCommand(byte[] commandBuffer, long responseTimeout) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					boolean result;

					data.writeInterfaceToken(DESCRIPTOR);
					// writeByteArray records a null array as null rather than as zero-length, and
					// createByteArray reproduces it on the stub side.
					data.writeByteArray(commandBuffer);
					// The timeout is written after the array because the stub reads it in that
					// order.
					data.writeLong(responseTimeout);

					mRemote.transact(TRANSACTION_writeCommand, data, reply, 0);

					reply.readException();
					result = reply.readInt() != 0;

					return result;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isSecureSocket() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					boolean result;

					data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_isSecureSocket, data, reply, 0);

					reply.readException();
					result = reply.readInt() != 0;

					return result;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void enableSecureSocket(boolean secure) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// Booleans are sent as 1 or 0, since the stub reads an int.
					data.writeInt(secure ? 1 : 0);

					mRemote.transact(TRANSACTION_enableSecureSocket, data, reply, 0);

					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isWakeupNeeded() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					boolean result;

					data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_isWakeupNeeded, data, reply, 0);

					reply.readException();
					result = reply.readInt() != 0;

					return result;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setCachedKDCDeviceInfo(KDCDeviceInfo kdcDeviceInfo) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// The 0/1 marker lets null be sent to clear the cached info.
					if(kdcDeviceInfo != null)
					{
						data.writeInt(1);
						kdcDeviceInfo.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}

					mRemote.transact(TRANSACTION_setCachedKDCDeviceInfo, data, reply, 0);

					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public KDCDeviceInfo getCachedKDCDeviceInfo() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);

					mRemote.transact(TRANSACTION_getCachedKDCDeviceInfo, data, reply, 0);

					reply.readException();
					// Rebuilds the info only when the stub wrote a 1 marker; otherwise it returns
					// null.
					return reply.readInt() != 0 ? KDCDeviceInfo.CREATOR.createFromParcel(reply) : null;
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
