/*
 * Keeps a process-wide byte total; the static synchronized add keeps counts from being lost when
 * adds run at the same time.
 */
package com.fenvalio.engine;

/**
 * SDK的网络流量计数。
 */
public class TiandituSoftParam {
	private static long sNetFlow = 0;

	public static synchronized void Add_NetFlowCounter(int bytes) {
		sNetFlow += bytes;
	}
}
