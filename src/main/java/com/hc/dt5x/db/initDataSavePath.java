package com.hc.dt5x.db;

import android.os.Environment;

/**
 * Root folder of the pile files: FILE_PATH/<project>/<pile>.dt. The folder is not created here;
 * the writers create the project folders (with parents) when they save.
 */
public class initDataSavePath {
	public static String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/HC-DT52";
}
