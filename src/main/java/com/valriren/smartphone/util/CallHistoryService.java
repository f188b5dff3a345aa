/*
 * Lists, deletes and clears call records through the engine's history service. The constructor
 * looks that service up once, so the engine must be set up before this class is created. Every
 * method then acts on that shared service.
 */
package com.valriren.smartphone.util;

import com.valriren.smartphone.Engine;

import java.util.List;

import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.services.INgnHistoryService;

public class CallHistoryService {
	private long mSessionid = -1;
	private INgnHistoryService historyService;

	public CallHistoryService() {
		this.historyService = Engine.getInstance().getHistoryService();
	}

	// 查询获取所有的通话记录
	public List<NgnHistoryEvent> getAllCallHistory() {

		// Only the events that the audio/video call filter accepts are returned.
		return historyService.getObservableEvents().filter(
				new NgnHistoryAVCallEvent.HistoryEventAVFilter());
	}

	// 删除索引值为location的历史通话记录
	public void deleteCallHistory(int location) {
		historyService.deleteEvent(location);
	}
	
	// 删除历史通话记录
	public void deleteCallHistory(NgnHistoryEvent event) {
		historyService.deleteEvent(event);
	}
	//清除所有通话记录
	public void clearCallHistory(){
		historyService.clear();
	}

}
