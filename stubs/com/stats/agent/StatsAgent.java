// Stand-in for the outside statistics SDK (ad and stats services are not rebuilt): it only logs what it is told.
package com.stats.agent;

import android.content.Context;
import android.util.Log;

public class StatsAgent{
	public static void init(Context context, String channel, String packageName, int version){
		Log.d("StatsAgent", "init "+channel+" "+packageName+" "+version);
	}

	public static void onPause(Context context){
		Log.d("StatsAgent", "onPause");
	}

	public static void onResume(Context context){
		Log.d("StatsAgent", "onResume");
	}
}
