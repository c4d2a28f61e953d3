/*
 * Keeps one record of simulator data per DSF debug session, keyed by session id: summary counters,
 * an execution profile, execution state and a lazily created address resolver. Each store call
 * first makes sure a record exists, updates it, then sends a typed event to every matching
 * registered listener. Start and end callbacks from DSF create records and stamp termination, and
 * terminated records are pruned so only the newest few survive. A single counter orders both
 * startup and termination stamps, so records can be compared by when they started or ended.
 */
package com.daltadex.base.runtime.datamodel;

import com.daltadex.base.debug.SimulatorDMContext;
import com.daltadex.base.runtime.datamodel.profile.ExecutionProfile;
import com.daltadex.base.runtime.utility.RuntimeAddressResolver;
import com.daltadex.base.tool.basim.comm.BasimCountersDMEvent;
import com.daltadex.base.tool.basim.comm.BasimProfileDMEvent;
import com.daltadex.base.tool.basim.comm.BasimTerminationDMEvent;
import com.daltadex.base.tool.basim.comm.ExecutionStateDMEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.ListenerList;

/**
 * Architecture requirements:
 * 
 * a. BeyondBASE launcher as one session (master session)
 * b. Each BASim launch as separate session
 * c. Each re-launch of BeyondBASE with the same or different BASim shall be a new session
 * d. BeyondBASE restart shall be a new session
 * 
 * As such:
 * - Each debug session must be mapped with BeyondBASE tooling settings at launch time
 * - Such mapping must continue to exist even if some sessions have terminated.
 * - All above must support multiple sessions simultaneously
 * 
 * Design: 
 * This class must be constructed at application startup, and it must subscribe to session start and end events
 * A Map structure must keep association between sessionId and BeyondBASE settings data
 * The class must offer get/set functionality to other modules to store/retrieve session entry data
 */
@SuppressWarnings("rawtypes")
public class SessionDataManager implements DsfSession.SessionEndedListener, DsfSession.SessionStartedListener{
	
	/**
	 * Zero marks a stamp that was never taken; the counter below starts at 1, so a real stamp can
	 * never equal this value.
	 */
	private static final long TIME_UNSET = 0;
	/**
	 * Shared by startup and termination stamps, so all stamps are unique and strictly increasing
	 * across sessions.
	 */
	private long eventTime = 1;
	/**
	 * This is the number of terminated sessions to keep in the internal map. Number must be above 0
	 */
	public final static int KEEP_TERMINATED = 3;
	
	/**
	 * Keyed by session id; terminated sessions stay here until purgeTerminated drops them.
	 */
	private final HashMap<String,DataRecord> sessionMap = new HashMap<String, SessionDataManager.DataRecord>();	
	/**
	 * Holds ListenerRecord entries, not the listeners themselves; removal relies on
	 * ListenerRecord.equals.
	 */
	private final ListenerList listeners = new ListenerList();
	
	/**
	 * Synchronized so two records created or terminated at the same time never get the same stamp.
	 */
	private synchronized long getNextEventTime(){
		return eventTime++;
	}

	/**
	 * Per-session storage; it outlives the DSF session itself until it is purged.
	 */
	private class DataRecord{
		
		private DsfSession session;
		private ExecutionStateData executionState;
		
		/**
		 * The startup stamp taken here is what getLastSessionStarted compares.
		 */
		public DataRecord(DsfSession session){
			setSession(session);
			executionState = new ExecutionStateData();
			startupTime = getNextEventTime();
		}
		
		public DsfSession getSession(){
			return session;
		}
		public void setSession(DsfSession session) {
			this.session = session;
		}
		public ExecutionStateData getExecutionState() {
			return executionState;
		}
		public void setExecutionState(ExecutionStateData executionState) {
			// Until counters have been stored for this record the incoming state replaces the
			// current one; once counters exist it is merged into the existing state object.
			if (counters == null)
				this.executionState = executionState;
			else
				this.executionState.mergeState(executionState);
		}
		
		public BasimCountersData getCounters() {
			return counters;
		}
		public void setCounters(BasimCountersData counters) {
			this.counters = counters;
		}
		
		public ExecutionProfile getExecutionProfile() {
			return executionProfile;
		}
		
		public void setExecutionProfile(ExecutionProfile profile) {
			this.executionProfile = profile;
		}
		
		/**
		 * Each call takes a new stamp; processSessionEnded guards against stamping twice.
		 */
		public void markTermination(){
			terminationTime = getNextEventTime();
		}
		
		public long getTerminationTime(){
			return terminationTime;
		}
		
		public long getStartupTime(){
			return startupTime;
		}
		
		public RuntimeAddressResolver getAddressResolver(){
			return addressResolver;
		}
		
		public void setAddressResolver(RuntimeAddressResolver addressResolver) {
			this.addressResolver = addressResolver;
		}
		
		private BasimCountersData counters = null;
		private ExecutionProfile executionProfile = null;
		private RuntimeAddressResolver addressResolver = null;
		private long startupTime = TIME_UNSET;
		private long terminationTime = TIME_UNSET;
	}

	/**
	 * Registering in the constructor means sessions that started before construction only get
	 * records later, when mapSession or getSession is called for them.
	 */
	public SessionDataManager(){
		// Register to DSF session start and end events
		DsfSession.addSessionEndedListener(this);
    	DsfSession.addSessionStartedListener(this);
	}
	
	//----------------------------
	// ** Management of (Summary) BASim Counters
	//----------------------------
	public void store(DsfSession session, BasimCountersData counters){
		// Creates the record if this is the first data seen for the session, so a store can arrive
		// before or without the started callback.
		mapSession(session);
		DataRecord r = getSessionDataRecord(session);
		if (r == null) return;
		BasimCountersData oldCounters = r.getCounters();
		if (oldCounters != null) {
			// merge returns the object kept from now on; the first store keeps the caller's
			// counters object itself.
			r.setCounters(r.getCounters().merge(counters));
		} else {
			r.setCounters(counters);
		}
		notifyCountersListeners(session);
	}

	/**
	 * Does nothing when no counters are stored yet; otherwise marks the current values as the
	 * reference point and tells listeners.
	 */
	public void resetCountersRef(DsfSession session) {
		mapSession(session);
		DataRecord r = getSessionDataRecord(session);
		if (r == null) return;
		BasimCountersData oldCounters = r.getCounters();
		if (oldCounters == null) return;
		oldCounters.setRef();
		notifyCountersListeners(session); // forward to listeners
	}
	
	public BasimCountersData getCounters(DsfSession session) {
		DataRecord r = getSessionDataRecord(session);
		if (r == null) return null;
		return r.getCounters();
	}
	
	// Notify listeners
	public void requestCountersDispatch(DsfSession session) {
		notifyCountersListeners(session);
	}
	
	private void notifyCountersListeners(DsfSession session) {
		if (session == null) return;
		BasimCountersDMEvent event = new BasimCountersDMEvent(new SimulatorDMContext(session));
		notifyListeners(session, event);
	}

	//----------------------------
	// ** Management of Execution Profile
	//----------------------------
	public void store(DsfSession session, TraceProfileData traceProfile) {
		mapSession(session);
		DataRecord r = getSessionDataRecord(session);
		if (r == null) return;
		// The resolver comes from the record and is created on first use, so one resolver serves
		// all profiles of a session.
		ExecutionProfile profile = new ExecutionProfile(traceProfile,getAddressResolver(session));
		r.setExecutionProfile(profile);
		// A final profile shuts the resolver down after this profile has been built with it; the
		// resolver object stays in the record.
		if (traceProfile.isFinal()) {
			getAddressResolver(session).shutdown();
		}
		notifyExecutionProfileListeners(session);
	}

	/**
	 * Expects the record to exist already; callers run mapSession first.
	 */
	private synchronized RuntimeAddressResolver getAddressResolver(DsfSession session){
		DataRecord r = sessionMap.get(session.getId());
		RuntimeAddressResolver resolver = r.getAddressResolver();
		if (resolver == null){
			resolver = RuntimeAddressResolver.createResolver(session);
			r.setAddressResolver(resolver);
		}
		return resolver;
	}
	
	public ExecutionProfile getExecutionProfile(DsfSession session) {
		DataRecord r = getSessionDataRecord(session);
		if (r == null) return null;
		return r.getExecutionProfile();
	}

	// Notify listeners
	public void requestProfileDispatch(DsfSession session) {
		notifyExecutionProfileListeners(session);
	}
	
	private void notifyExecutionProfileListeners(DsfSession session) {
		if (session == null) return;
		BasimProfileDMEvent event = new BasimProfileDMEvent(new SimulatorDMContext(session));
		notifyListeners(session, event);
	}
	
	//----------------------------
	// ** Management of Execution State
	//----------------------------
	public void store(DsfSession session, ExecutionStateData state) {
		mapSession(session);
		DataRecord r = getSessionDataRecord(session);
		if (r == null) return;
		r.setExecutionState(state);
		notifyExecutionStateListeners(session);
	}
	
	public ExecutionStateData getExecutionState(DsfSession session) {
		DataRecord r = getSessionDataRecord(session);
		if (r == null) return null;
		return r.getExecutionState();
	}

	private void notifyExecutionStateListeners(DsfSession session) {
		if (session == null) return;
		ExecutionStateDMEvent event = new ExecutionStateDMEvent(new SimulatorDMContext(session));
		notifyListeners(session, event);
	}

	//----------------------------
	// ** Management of DsfSession associated with storage
	//----------------------------
	
	private DataRecord getSessionDataRecord(DsfSession session) {
		if (session == null) return null;
		return sessionMap.get(session.getId());
	}

	/**
	 * Synchronized with the other map writers so the check and put cannot race into two records
	 * for one id.
	 */
	private synchronized void mapSession(DsfSession session){
		if (session == null) return;
		if (!sessionMap.containsKey(session.getId())){
			sessionMap.put(session.getId(), new DataRecord(session));
		}
		// For an active session this goes through the normal start path, which finds the record
		// just ensured and adds nothing.
		if (session.isActive()){
			processSessionStarted(session);
		}
	}

	/**
	 * Falls back to DSF's own registry for ids not held here and starts tracking what it finds;
	 * returns null when neither knows the id.
	 */
	public DsfSession getSession(String sessionId){
		DataRecord r = sessionMap.get(sessionId);
		DsfSession session;
		if (r == null){
			// Attempt to find session manually
			session = DsfSession.getSession(sessionId);
			if (session != null) mapSession(session);
		}else{
			session = r.getSession();
		}
		return session;
	}
	
	//----------------------------
	// ** Management of Registered Listeners
	//----------------------------
	public class ListenerRecord{
		private final ISessionDataListener listener;
		DsfSession session;
		Class dataClass;
		
		public ListenerRecord(ISessionDataListener listener, DsfSession sessionToListenTo, Class dataClassToListenFor){
			this.listener = listener;
			session = sessionToListenTo;
			dataClass = dataClassToListenFor;
		}
		
		public ListenerRecord(ISessionDataListener listener){
			this(listener, null, null);
		}
		
		public ISessionDataListener getListener(){
			return listener;
		}
		
		public DsfSession getSession(){
			return session;
		}
		
		public Class getDataClass(){
			return dataClass;
		}
		
		/**
		 * Compares listener, session and data class by identity, so removeListener only matches
		 * records built the same way addListener built them, with both filters null.
		 */
		@Override public boolean equals(Object other){
			if (other == null) return false;
			if (!(other instanceof ListenerRecord)) return false;
			ListenerRecord otherLR = (ListenerRecord) other;
			if (listener == otherLR.listener &&
				session == otherLR.session &&
				dataClass == otherLR.dataClass){
				return true;
			}else{
				return false;
			}
		}
		
		/**
		 * A null session or data class acts as a wildcard; records from addListener match every
		 * session and every event.
		 */
		public boolean matches(DsfSession genSession, Object data){
			if (session != null && session != genSession)
				return false;
			if (dataClass != null && !dataClass.isInstance(data))
				return false;
			return true;
		}
	}
	
	/**
	 * Every listener added here gets all events from all sessions.
	 */
	public void addListener(ISessionDataListener listener){
		listeners.add(new ListenerRecord(listener));
	}
	
	public void removeListener(ISessionDataListener listener){
		listeners.remove(new ListenerRecord(listener));
	}	
	
	/**
	 * Listeners are called on the thread that stored the data or received the DSF callback, and
	 * receive the event object as data.
	 */
	private void notifyListeners(DsfSession session, Object data){
		for (Object lr : listeners.getListeners()){
			ListenerRecord l = (ListenerRecord) lr;
			if (l.matches(session,data)){
				l.getListener().dataUpdated(session, data);
			}
		}			
	}
	
	//----------------------------
	// ** DSF Session Started/Ended handling
	//----------------------------
	private synchronized void processSessionEnded(DsfSession session){
		// Ending a session no record was made for leaves the map untouched.
		DataRecord r = sessionMap.get(session.getId());
		if (r == null) return;		
		// Keeps the first termination stamp so a repeated end callback cannot reorder the purge.
		if (r.getTerminationTime() != TIME_UNSET) return; // This record is already marked terminated	
		r.markTermination();
		purgeTerminated();
	}
	
	/**
	 * Collects terminated records ordered by stamp; stamps are unique, so none overwrite another
	 * in the tree.
	 */
	private synchronized void purgeTerminated(){
		// Keep only the KEEP_TERMINATED most recently terminated entries, removing the oldest ones
		TreeMap<Long,String> terminatedSessions = new TreeMap<Long, String>();
		for (Map.Entry<String,DataRecord> r : sessionMap.entrySet()){
			if (r.getValue().getTerminationTime() != TIME_UNSET){
				terminatedSessions.put(r.getValue().getTerminationTime(), r.getKey());
			}
		}
		// For example, with termination stamps 5, 6, 7 and 8 and KEEP_TERMINATED 3, the record
		// stamped 5 is removed and 6, 7 and 8 remain; active records are never removed here.
		while (terminatedSessions.size() > KEEP_TERMINATED){			
			String idToPurge = terminatedSessions.firstEntry().getValue();
			terminatedSessions.remove(terminatedSessions.firstKey());
			sessionMap.remove(idToPurge);
		}		
	}
	
	private synchronized void processSessionStarted(DsfSession session){
		if (session == null) return;
		addSessionRecord(session);
	}
	
	/**
	 * Callers hold the manager lock through processSessionStarted, which keeps the lookup and put
	 * together.
	 */
	private void addSessionRecord(DsfSession session){
		if (session == null) return;
		DataRecord r = sessionMap.get(session.getId());
		if (r != null) return; // Already managing this session...
		sessionMap.put(session.getId(), new DataRecord(session));
	}
	
	public boolean isSessionActive(String sessionId){
		return DsfSession.isSessionActive(sessionId);
	}
	
	public boolean isSessionActive(DsfSession session){
		if (session == null) return false;
		return isSessionActive(session.getId());
	}
	
	/**
	 * Scans every record, including terminated ones not yet purged, and returns the session with
	 * the highest startup stamp, or null when the map is empty.
	 */
	public synchronized DsfSession getLastSessionStarted(){
		DataRecord lastStarted = null;
		for (Map.Entry<String,DataRecord> r : sessionMap.entrySet()){
			if ((lastStarted == null)||
				(r.getValue().getStartupTime() > lastStarted.getStartupTime())){
				lastStarted = r.getValue();
			}
		}
		if (lastStarted == null) return null;
		return lastStarted.getSession();
	}
	
	@Override
	public void sessionStarted(DsfSession session) {
		processSessionStarted(session);
	}
	
	@Override
	public void sessionEnded(DsfSession session) {
		processSessionEnded(session);
		// Sent even when no record was kept for the session, so listeners still learn of the end.
		BasimTerminationDMEvent event = new BasimTerminationDMEvent(new SimulatorDMContext(session));
		notifyListeners(session, event);
	}
}
