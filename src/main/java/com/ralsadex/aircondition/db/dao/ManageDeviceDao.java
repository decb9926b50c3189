/*
 * Data access for ManageDevice rows keyed by a String id. It adds lookup by MAC, a list of all
 * rows, and deletes that also remove the device's icon file. Deletes run in ORMLite transactions,
 * and clearTable sends every row through deleteDevice so that icons go with the rows.
 */
package com.ralsadex.aircondition.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.ralsadex.aircondition.common.FileUtils;
import com.ralsadex.aircondition.common.Settings;
import com.ralsadex.aircondition.db.data.ManageDevice;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ManageDeviceDao extends BaseDaoImpl<ManageDevice, String> {
    public ManageDeviceDao(DatabaseHelper helpTelNumDao) throws SQLException {
        super(helpTelNumDao.getConnectionSource(), ManageDevice.class);
    }

    /**
     * This two-argument form matches the constructor ORMLite calls when it creates a DAO by
     * reflection.
     */
    public ManageDeviceDao(ConnectionSource connectionSource,
                           Class<ManageDevice> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Matches column deviceMac exactly; if several rows match, the first one returned is used, and
     * no match gives null.
     */
    public ManageDevice getDeviceByMac(String deviceMac) throws SQLException {
        QueryBuilder<ManageDevice, String> builder = queryBuilder();
        Where<ManageDevice, String> where = builder.where();
        where.eq("deviceMac", deviceMac);
        List<ManageDevice> devices = query(builder.prepare());
        if (!devices.isEmpty()) {
            return devices.get(0);
        } else {
            return null;
        }
    }

    public List<ManageDevice> getAllDevice() throws SQLException {
        QueryBuilder<ManageDevice, String> builder = queryBuilder();
        List<ManageDevice> devices = queryForAll();
        // An empty table yields null, not an empty list, so callers must check for null.
        if (devices.isEmpty()) {
            devices = null;
        }
        return devices;
    }

    public void deleteDevice(final ManageDevice manageDevice) throws SQLException {
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // If the icon step throws, callInTransaction rolls back the row delete;
                        // the file system is not part of the transaction.
                        delete(manageDevice);
                        // The icon path is DEVICE_ICON_PATH/<deviceMac>.png.
                        File file = new File(Settings.DEVICE_ICON_PATH
                                + File.separator
                                + manageDevice.getDeviceMac() + ".png");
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
                        // Each row goes through deleteDevice, so its icon file is removed too; an
                        // empty table does nothing.
                        for (ManageDevice temp : queryForAll()) {
                            deleteDevice(temp);
                        }
                        return null;

                    }
                });
    }
}
