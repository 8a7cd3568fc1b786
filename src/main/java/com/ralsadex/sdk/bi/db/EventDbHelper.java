/*
 * SQLite helper kept as one process-wide instance. Its file name is derived from the process name,
 * so each process of the app gets its own database file. The instance is also the lock that every
 * DAO method takes around database access.
 */
package com.ralsadex.sdk.bi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ralsadex.sdk.bi.util.DeviceInfo;
import com.ralsadex.sdk.bi.util.StringUtils;

import java.io.IOException;

class EventDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run on existing files. A version-1 file opened at version 2 is
     * wiped and recreated.
     */
    private final static int DATABASE_VERSION = 2; //数据库版本

    private static EventDbHelper instance = null;

    private EventDbHelper(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    /**
     * Only the first call builds the instance, from that call's application context; later
     * contexts are ignored. The process name comes from the pid lookup, then the current-process
     * read, then the package name, then an empty string. It is then MD5-hashed into the file name.
     */
    static EventDbHelper getInstance(Context context){
        if (null == instance) {
            synchronized (EventDbHelper.class) {
                if (null == instance) {
                    //进程名
                    int pid = android.os.Process.myPid();
                    String processName = DeviceInfo.getProcessName(context.getApplicationContext(), pid);
                    if (TextUtils.isEmpty(processName)){
                        try {
                            processName = DeviceInfo.getCurrentProcessName();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.isEmpty(processName)){
                        processName = context.getPackageName();
                    }
                    if (TextUtils.isEmpty(processName))
                        processName = "";
                    //不同进程间使用不同的数据库文件名
                    String dbName = "hk_db_"+ StringUtils.md5( processName) + "_"+"sdk_bi.db";
                    instance = new EventDbHelper(context.getApplicationContext(), dbName);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //事件表
        String from = " repoEvent (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "schemaId TEXT," +
                "json TEXT)";
        db.execSQL("create table" + from);
        //上报模式表
        String uploadModeTable = " upMode (" +
                "schemaId TEXT," +
                "mode TEXT," +
                "uploadDate TEXT)";
        db.execSQL("create table" + uploadModeTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //当oldVersion < newVersion时，触发此方法
        for (int version = oldVersion; version < newVersion; version++){
            switch (version){
                case 1:
                    //删除旧表后重新建表
                    db.execSQL("DROP TABLE IF EXISTS repoEvent");
                    db.execSQL("DROP TABLE IF EXISTS upMode");
                    onCreate(db);
                    break;
            }
        }

    }
}
