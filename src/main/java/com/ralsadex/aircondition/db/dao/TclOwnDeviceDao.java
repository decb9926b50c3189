/*
 * Follows the same pattern as ManageDeviceDao for TclOwnDevice rows: lookup by one column, deletes
 * that also remove an icon file named after the device id, and clearTable deleting every row
 * through deleteDevice.
 */
package com.ralsadex.aircondition.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.ralsadex.aircondition.common.FileUtils;
import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.db.data.TclOwnDevice;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class TclOwnDeviceDao extends BaseDaoImpl<TclOwnDevice, String> {
	public TclOwnDeviceDao(DatabaseHelper helpTelNumDao) throws SQLException {
		super(helpTelNumDao.getConnectionSource(), TclOwnDevice.class);
	}

	public TclOwnDeviceDao(ConnectionSource connectionSource,
			Class<TclOwnDevice> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Despite the parameter name, the filter is on column deviceId; it returns the first match or
	 * null.
	 */
	public TclOwnDevice getDeviceByMac(String deviceMac) throws SQLException {
		QueryBuilder<TclOwnDevice, String> builder = queryBuilder();
		Where<TclOwnDevice, String> where = builder.where();
		where.eq("deviceId", deviceMac);
		List<TclOwnDevice> devices = query(builder.prepare());
		if (!devices.isEmpty()) {
			return devices.get(0);
		} else {
			return null;
		}
	}

	public void deleteDevice(final TclOwnDevice device) throws SQLException {
		TransactionManager.callInTransaction(connectionSource,
				new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						// Row and icon deletion run in one transaction; a throw from the icon step
						// rolls back the row delete.
						delete(device);
						// The icon path is DEVICE_ICON_PATH/<deviceId>.png.
						File file = new File(Settings.DEVICE_ICON_PATH
								+ File.separator + device.getDeviceId() + ".png");
						FileUtils.deleteFile(file);
						return null;
					}
				});
	}

    public void clearTable() throws SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Deleting through deleteDevice removes each icon too; an empty table
                        // leaves nothing to do.
                        for (TclOwnDevice temp : queryForAll()) {
                            deleteDevice(temp);
                        }
                        return null;

                    }
                });
    }

}
