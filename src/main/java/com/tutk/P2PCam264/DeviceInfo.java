/*
 * Holds one camera's stored record (database id, identity, login, status, channel, snapshot) and
 * the state for rebuilding a snapshot image that arrives in chunks. RecvPictureData reads a 6-byte
 * header from each chunk and starts a new buffer on chunk 0. It appends each payload and decodes a
 * Bitmap once the bytes received equal the declared total. RecvPictureRetset clears that state.
 */
package com.tutk.P2PCam264;

import android.graphics.Bitmap;

import com.tutk.IOTC.Packet;

public class DeviceInfo 
{
	public long 	DBID;
	public String 	UUID;
	public String 	NickName;
	public String 	UID;
	public String 	View_Account;
	public String 	View_Password;
	public String 	Status;
	public int 		EventNotification;
	public int 		ChannelIndex;		//AVChannel
	public Bitmap Snapshot;
	public byte[] 	mSnapBuf = null;
	public int		mRecvSize;
	public short	mSize;
	public short	mSingleSize;
	public byte		mPackNum;
	public byte		mPackNo;
	public int 		ConStatus;
	public int		Mode;
	public boolean	Online;
	public boolean isNew;
	public boolean	ShowTipsForFormatSDCard;
	
	public DeviceInfo(	long db_id,
						String uuid,
						String nickname, 
						String uid, 
						String view_acc, 
						String view_pwd, 
						String status, 
						int event_notification,
						int camera_channel,
						Bitmap snapshot)
	{
		DBID = db_id;
		UUID = uuid;
		NickName = nickname;
		UID = uid;
		View_Account = view_acc;
		View_Password = view_pwd;
		Status = status;
		EventNotification = event_notification;
		ChannelIndex = camera_channel; 
		Snapshot = snapshot;
		Online = false;
		isNew = false;
		ShowTipsForFormatSDCard = true;
	}
	
	public void RecvPictureRetset()
	{
		mSize = 0;
		mSingleSize = 0;
		mPackNum = 0;
		mPackNo = 0;
		mSnapBuf = null;
		mRecvSize = 0;
	}
	
	public void RecvPictureData(byte[] data)
	{
		if(data == null || data.length < 6)
		{
			return;
		}
		// Header is little-endian: bytes 0-1 total image size, 2-3 this chunk's payload length, 4
		// chunk count, 5 chunk index; payload starts at byte 6.
		mSize = Packet.byteArrayToShort_Little(data, 0);
		mSingleSize = Packet.byteArrayToShort_Little(data, 2);
		mPackNum = data[4];
		mPackNo = data[5];
		// Only chunk 0 allocates the buffer, so later chunks that arrive with no buffer open are
		// ignored.
		if(mPackNo == 0)
		{
			mSnapBuf = (mSize >= 0) ? new byte[mSize] : null;
			mRecvSize = 0;
		}
		if(mSnapBuf != null)
		{
			// A length that is negative, longer than the chunk's payload, or past the buffer end
			// discards the whole partial image.
			if(mSingleSize < 0
					|| mSingleSize > data.length - 6
					|| mRecvSize < 0
					|| mSingleSize > mSnapBuf.length - mRecvSize)
			{
				RecvPictureRetset();
				return;
			}
			System.arraycopy(data, 6, mSnapBuf, mRecvSize, mSingleSize);
			mRecvSize += mSingleSize;
			// Example: a size of 3000 sent as 1024, 1024 and 952 bytes decodes after the third
			// chunk; mPackNum is not consulted.
			if(mRecvSize == mSize)
			{
				if(Snapshot != null)
				{
					// The old bitmap is recycled before it is replaced, which frees its pixel
					// memory at once.
					if(!Snapshot.isRecycled())
					{
						Snapshot.recycle();
						Snapshot = null;
					}
				}
				Snapshot = DatabaseManager.getBitmapFromByteArray(mSnapBuf);
			}
		}
	}
}
