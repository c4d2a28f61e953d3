/*
 * Checks SessionDataManager, which keeps counters and execution state for each session and tells
 * listeners of each change. The sessions are real DSF sessions, each started on its own executor.
 * Ending one with DsfSession.endSession is what drives the manager's clean-up and its termination
 * events.
 */
package com.daltadex.base.runtime.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.junit.jupiter.api.Test;

import com.daltadex.base.runtime.datamodel.ExecutionStateData.ProgramState;

/**
 * The session records that the views read and the events their providers listen to.
 */
class SessionDataManagerTest {

	private static DsfSession start() {
		return DsfSession.startSession(new DefaultDsfExecutor("test session"), "test");
	}

	@Test
	void recordsKeepCountersReferenceAndStateAndTellTheListeners() {
		SessionDataManager sdm = new SessionDataManager();
		List<String> events = new ArrayList<String>();
		ISessionDataListener listener = (session, data) -> events.add(session.getId() + ":" + data.getClass().getSimpleName());
		sdm.addListener(listener);
		DsfSession a = start();
		sdm.store(a, new BasimCountersData(100, 150));
		// The reset takes the current counts, 100 and 150, as the reference. The next store keeps
		// that reference while the counts move to 300 and 420.
		sdm.resetCountersRef(a);
		sdm.store(a, new BasimCountersData(300, 420));
		assertEquals(300, sdm.getCounters(a).getInstructionCount());
		assertEquals(100, sdm.getCounters(a).getInsnCountRef());
		assertEquals(150, sdm.getCounters(a).getCycleCountRef());
		sdm.store(a, new ExecutionStateData(ProgramState.TERMINATED_SUCCESSFULLY));
		// A plain TERMINATED stored after TERMINATED_SUCCESSFULLY does not undo the success, so
		// the state still reports success.
		sdm.store(a, new ExecutionStateData(ProgramState.TERMINATED));
		assertTrue(sdm.getExecutionState(a).hasTerminatedSuccessfully());
		String id = a.getId() + ":";
		// The two stores and the reset send one counters event each, three in all, and each state
		// store sends one state event.
		assertEquals(List.of(id + "BasimCountersDMEvent", id + "BasimCountersDMEvent", id + "BasimCountersDMEvent",
				id + "ExecutionStateDMEvent", id + "ExecutionStateDMEvent"), events);
		sdm.removeListener(listener);
		// With the listener removed, a requested dispatch adds nothing, so the count stays at
		// five.
		sdm.requestCountersDispatch(a);
		assertEquals(5, events.size());
	}

	@Test
	void endedSessionsKeepTheirDataUntilThreeLaterOnesHaveEnded() {
		SessionDataManager sdm = new SessionDataManager();
		List<Object> ended = new ArrayList<Object>();
		sdm.addListener((session, data) -> ended.add(data));
		List<DsfSession> sessions = new ArrayList<DsfSession>();
		for (int i = 0; i < 5; i++) {
			sessions.add(start());
			sdm.store(sessions.get(i), new BasimCountersData(i, i));
		}
		assertSame(sessions.get(4), sdm.getLastSessionStarted());
		ended.clear();
		// Ending the first KEEP_TERMINATED sessions sends three termination events, and session 0
		// still has its counters and is still found by id.
		for (int i = 0; i < SessionDataManager.KEEP_TERMINATED; i++)
			DsfSession.endSession(sessions.get(i));
		assertEquals(3, ended.size());
		assertEquals("BasimTerminationDMEvent", ended.get(0).getClass().getSimpleName());
		assertNotNull(sdm.getCounters(sessions.get(0)));
		assertSame(sessions.get(0), sdm.getSession(sessions.get(0).getId()));
		// Ending a fourth session pushes out the oldest ended one, session 0. Session 1 and the
		// still-running session 4 keep their counters.
		DsfSession.endSession(sessions.get(3));
		assertNull(sdm.getCounters(sessions.get(0)));
		assertNotNull(sdm.getCounters(sessions.get(1)));
		assertNotNull(sdm.getCounters(sessions.get(4)));
	}
}
