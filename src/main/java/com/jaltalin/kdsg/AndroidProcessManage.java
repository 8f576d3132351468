/*
 * Kills background processes whose names come from five string resources. init must run first,
 * after kdsg.instance is set, because both methods read from that activity. Before init the check
 * returns at once.
 */
package com.jaltalin.kdsg;

import android.app.ActivityManager;
import android.content.Context;

import com.dratatia.scnj.sg.R;
import com.dratatia.scnj.sg.kdsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Stops the processes named by R.string.kdsg_process_1 … kdsg_process_5 while the game runs.
 */
public class AndroidProcessManage {
	private static final int[] PROCESS_NAME_IDS = { R.string.kdsg_process_1, R.string.kdsg_process_2,
			R.string.kdsg_process_3, R.string.kdsg_process_4, R.string.kdsg_process_5 };
	private static List<String> killAppNames = null;

	//读取要结束的进程名
	public static void init() {
		killAppNames = new ArrayList<String>();
		for (int id : PROCESS_NAME_IDS) {
			// kdsg.instance must already be set here, or this line throws.
			killAppNames.add(kdsg.instance.getString(id));
		}
	}

	//结束正在运行的已列出进程；init()之前不做任何事
	public static void checkKillAppNameIsRunning() {
		if (killAppNames == null) {
			return;
		}
		ActivityManager am = (ActivityManager) kdsg.instance.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and that is treated as nothing to stop.
		if (processes == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// A process matches only on an exact, whole-name match with a listed name.
			if (killAppNames.contains(process.processName)) {
				am.killBackgroundProcesses(process.processName);
			}
		}
	}
}
