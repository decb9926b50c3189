/*
 * Opens the app's SQLite database through ORMLite, creates the two device tables, and hands out
 * one cached DAO per table. onUpgrade runs version steps by falling through the switch from the
 * stored version, then calls onCreate so any table still missing gets created. close() clears the
 * cached DAOs, so the next getter call builds fresh ones.
 */
package com.ralsadex.aircondition.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralsadex.aircondition.db.data.ManageDevice;
import com.ralsadex.aircondition.db.data.TclOwnDevice;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "tclaircondition.db";
    /**
     * Raising this triggers onUpgrade with the stored version; a new step needs a case after case
     * 4 so that fall-through still reaches it from older versions.
     */
    private static final int DATABASE_VERSION = 5;
    private ManageDeviceDao mManageDeviceDao = null;
    private TclOwnDeviceDao mTclOwnDeviceDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // A SQLException is printed and swallowed; if the first create fails, the second is not
        // attempted.
        try {
            TableUtils.createTableIfNotExists(connectionSource, ManageDevice.class);
            TableUtils.createTableIfNotExists(connectionSource, TclOwnDevice.class);
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource
            connectionSource, int old_version, int new_version) {
        Log.d(DatabaseHelper.class.getName(),
                "DatabaseHelper onUpgrade() oldVersion:" + old_version + ",newVersion:" + new_version);
        // Steps fall through; the first failure skips the remaining steps
        try {
            // From version 2 every step runs. From 3, the ManageDevice table is dropped and
            // recreated, which discards its rows, before the case 4 columns are added. From 4,
            // only the columns are added.
            switch (old_version) {
                case 2:
                    TableUtils.createTableIfNotExists(connectionSource, TclOwnDevice.class);
                case 3:
                    TableUtils.dropTable(connectionSource, ManageDevice.class, true);
                    TableUtils.createTableIfNotExists(connectionSource, ManageDevice.class);
                case 4:
                    getManageDeviceDao().executeRaw("ALTER TABLE `deviceTable` ADD COLUMN isLeavehome SMALLINT;");
                    getManageDeviceDao().executeRaw("ALTER TABLE `deviceTable` ADD COLUMN isOpenAthome SMALLINT;");
                    getManageDeviceDao().executeRaw("ALTER TABLE `deviceTable` ADD COLUMN runAtHome SMALLINT;");
                    getManageDeviceDao().executeRaw("ALTER TABLE `deviceTable` ADD COLUMN willFan INTEGER;");
                    getManageDeviceDao().executeRaw("ALTER TABLE `deviceTable` ADD COLUMN willHomeDistance FLOAT;");
                    getManageDeviceDao().executeRaw("ALTER TABLE `deviceTable` ADD COLUMN willMode INTEGER;");
                    getManageDeviceDao().executeRaw("ALTER TABLE `deviceTable` ADD COLUMN willTemp FLOAT;");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs even after a failed step and creates any table that does not exist yet.
        this.onCreate(sqLiteDatabase, connectionSource);
    }


    public ManageDeviceDao getManageDeviceDao() throws SQLException {
        if (mManageDeviceDao == null) {
            // The cast succeeds only if ORMLite returns a ManageDeviceDao for this entity.
            mManageDeviceDao = (ManageDeviceDao) getDao(ManageDevice.class);
        }
        return mManageDeviceDao;
    }

    public TclOwnDeviceDao getTclOwnDeviceDao() throws SQLException {
        if (mTclOwnDeviceDao == null) {
            mTclOwnDeviceDao = (TclOwnDeviceDao) getDao(TclOwnDevice.class);
        }
        return mTclOwnDeviceDao;
    }

    @Override
    public void close() {
        super.close();

        // Drops the DAOs tied to the closed connection source so the getters rebuild them.
        mManageDeviceDao = null;
        mTclOwnDeviceDao = null;
    }
}
