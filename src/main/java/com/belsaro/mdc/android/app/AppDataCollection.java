/*
 * Runs one questionnaire interview at a time as a process-wide singleton. It loads a
 * questionnaire's questions, keeps the ordinary ones in flow order and the single-form ones in a
 * separate list, and moves through the flow with nextQuestion and prevQuestion. On the way it
 * evaluates the condition and action of macro (function) questions, which decide jumps, operator
 * messages or the end of the questionnaire. A step map records which flow index was shown at each
 * step, so going back and listing the visited questions both follow the path actually taken. The
 * whole state can be written to a private file with FST and read back, either as the
 * current-collection snapshot or as a draft registered in the drafts table. storeDataCollection
 * writes every answer row, queues attachment files for sending, records an answer group and
 * renders a PDF summary, and a timer reports the interview time-out to the registered listener.
 */
package com.belsaro.mdc.android.app;

import android.content.Context;

import com.belsaro.android.lib.util.NumberUtils;
import com.belsaro.android.lib.util.StringTokenizerUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.advancedfeatures.pdf.PdfUtil;
import com.belsaro.mdc.android.app.callback.datacollection.AppDataCollectionCallback;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AExtQuestionnaire;
import com.belsaro.mdc.android.model.Answer;
import com.belsaro.mdc.android.model.AnswerExt;
import com.belsaro.mdc.android.model.AnswerExtra;
import com.belsaro.mdc.android.model.AnswerExtraMedia;
import com.belsaro.mdc.android.model.AnswerGroup;
import com.belsaro.mdc.android.model.FileToSend;
import com.belsaro.mdc.android.model.LocationData;
import com.belsaro.mdc.android.model.Question;
import com.belsaro.mdc.android.model.QuestionType;
import com.belsaro.mdc.android.model.QuestionnaireDraft;
import com.belsaro.mdc.android.model.TabGen;
import com.belsaro.mdc.android.model.TabGenAcq;
import com.belsaro.mdc.android.model.TabGenExt;
import com.belsaro.mdc.android.model.persistence.QuestionnairePersistence;
import com.belsaro.mdc.android.store.dao.AExtDAOAnswersExt;
import com.belsaro.mdc.android.store.dao.AExtDAOQuestionnairesDrafts;
import com.belsaro.mdc.android.util.DateTimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

/**
 * Serializable is declared, but persistence goes through the private readObject and writeObject
 * below. Those take file streams rather than ObjectInputStream and ObjectOutputStream, so Java
 * serialization never calls them as hooks.
 */
public class AppDataCollection implements AppConfig.ParamsKeys, Serializable {

	public static final String TAG = "APP_DATA_COLLECTION";

	/**
	 * Stands in for "||" inside lookup keys while a value is split on "|", so that a key
	 * containing the double pipe is not cut into two tokens; see the two replace helpers at the
	 * end.
	 */
	public static final String LOOKUP_APP_SEPARATOR												= "<<>>";

	/**
	 * Ends the reference value built by getReferenceValueOfLookup, which appends it even when the
	 * key found is empty.
	 */
	public static final String LOOKUP_KEY_FIELD_VALUE_SEPARATOR 								= "||";
	public static final String LOOKUP_RECORD_SEPARATOR 											= "/^0^/";
	public static final String LOOKUP_RECORD_KEY_START 											= "/^TGK=";
	public static final String LOOKUP_RECORD_KEY_END 											= "TGK^/";

	/**
	 * Action codes read from a question's azione or azioneelse field and mapped by doAction; any
	 * other text lets the flow continue with code OK.
	 */
	private static final String AZIONE_GOTO 													= "GOTO";
	private static final String AZIONE_MSGINFO 													= "MSGINFO";
	private static final String AZIONE_MSGBLOCK 												= "MSGBLOCK";
	private static final String AZIONE_ENDQOK 													= "ENDQOK";
	private static final String AZIONE_ENDQNOOK 												= "ENDQNOOK";

	/**
	 * Condition codes read from a macro question's condizione field and evaluated in nextQuestion;
	 * ALWAYS is also written onto a macro whose condizioneval is empty.
	 */
	private static final String CONDIZIONE_IFEQUAL 												= "IFEQUAL";
	private static final String CONDIZIONE_IFNOTEQUAL 											= "IFNOTEQUAL";
	private static final String CONDIZIONE_GREATER 												= "GREATER";
	private static final String CONDIZIONE_LESS 												= "LESS";
	private static final String CONDIZIONE_BETWEEN 												= "BETWEEN";
	private static final String CONDIZIONE_CONTAINS 											= "CONTAINS";
	private static final String CONDIZIONE_EXISTINTABLE 										= "EXISTINTABLE";
	private static final String CONDIZIONE_ALWAYS 												= "ALWAYS";

	/**
	 * Written into the master answer when the real values are stored as extension rows;
	 * getTabgenKeyInAnswerOfQuestion recognises it and reads the extension rows instead.
	 */
	private static final String ANSWER_VALUE_FOR_ANSWERS_EXT 									= "[[#ext#]]";

	/**
	 * Fixed draft id used when the app bar is enabled. storeDraftDataCollection first deletes the
	 * draft with the same id and idq, so each questionnaire keeps at most one such draft.
	 */
	public static final int IDDR_DRAFT_FOR_APP_BAR 												= -9999;

	/**
	 * Prefix on the second CONTAINS parameter; it is removed by substring(7), its length, and
	 * switches the split to one that keeps "||" inside keys whole.
	 */
	private static final String PREFIX_LOOKUP_FIND_EQUAL_VALUE									= "EQUALS_";
	/**
	 * getCompleteQuestion replaces the marker and the number that follows it with the answer of
	 * the question whose idd is that number.
	 */
	private static final String REPLACE_VALUE_IN_DESCR_MARKER 									= "$VALOF_";	//$VALOF_47: Risk = $VALOF_47

	/**
	 * Values returned by getDataCollectionStatus; IN_PROGRESS is set only after a start or draft
	 * restore completes.
	 */
	private static final int STATUS_DATACOLLECTION_IN_PROGRESS									= 1;
	private static final int STATUS_DATACOLLECTION_CLOSED										= 2;

	/**
	 * One FST configuration shared by reads and writes, so the field order in readObject must stay
	 * the same as in writeObject.
	 */
	private static FSTConfiguration conf 														= FSTConfiguration.createAndroidDefaultConfiguration();
	/**
	 * Static lock shared by the start, store, draft, serialize, deserialize and abort paths, so
	 * these never interleave on the singleton.
	 */
	private static final java.lang.Object _lock 												= new java.lang.Object();


	/**
	 * Result of nextQuestion. Only the code is filled in there, and both parameters are left at -1
	 * and null.
	 */
	public static class NextAction{
		public enum NextActionCode{ OK, MSG_BLOCK, MSG_INFO, END_QUESTIONNAIRE_OK, END_QUESTIONNAIRE_NO_OK, ANSWER_ALREADY_EXIST, GOTO};
		private NextActionCode mNextActionCode =  NextActionCode.OK;
		private int mReturnParam1 = -1;
		private String mReturnParam2 = null;

		NextAction(NextActionCode nextActionCode, int returnParam, String returnParam2){
			mNextActionCode = nextActionCode;
			mReturnParam1 = returnParam;
			mReturnParam2 = returnParam2;
		}

		public NextActionCode getNextActionCode(){ return mNextActionCode; }
		public int getReturnParam1(){ return mReturnParam1 ; }
		public String getReturnParam2(){ return mReturnParam2 ; }
	}

	/**
	 * Decision produced by doAction: whether the flow may advance, the code to report, and the
	 * action's first parameter, which is the GOTO target idd or the message text.
	 */
	private static class DoAction{
		private boolean mNext = true;
		private NextAction.NextActionCode mNextActionCode =  NextAction.NextActionCode.OK;
		private String mP1 = null;

		DoAction(boolean next, NextAction.NextActionCode nextActionCode, String p1){
			mNext = next;
			mNextActionCode = nextActionCode;
			mP1 = p1;
		}
		public boolean getNext(){ return mNext; }
		public NextAction.NextActionCode getNextActionCode(){ return mNextActionCode ; }
		public String getP1(){ return mP1 ; }

		@Override
		public String toString() {
			return "DoAction [next=" + mNext + ", nextActionCode="
					+ mNextActionCode + ", p1=" + mP1 + "]";
		}
	}

	private static final long serialVersionUID = 1715573310875973767L;
	/**
	 * Fixed name of the snapshot written by serialize and consumed by deserialize; drafts use
	 * separate timestamp-named files.
	 */
	private static final String SERIALIZE_CURRENT_DATA_COLLECTION_FILENAME 						= "currentdatacollection.osd";
	/**
	 * Created lazily by getInstance and repointed by readObject after a complete read.
	 */
	private static AppDataCollection instance													= null;

	private AExtQuestionnaire mCurrentQuestionnaire												= null;

	/**
	 * The question the flow logic is positioned on, which may be a macro; nextQuestion resets it
	 * to the shown question before evaluating.
	 */
	private Question mCurrentQuestion 															= null;
	/**
	 * While set, getCurrentQuestion returns this single-form question instead of the flow
	 * question; it is neither written nor read by the snapshot.
	 */
	private Question mCurrentSingleFormQuestion													= null;
	/**
	 * Last non-macro flow question reached, which is the one the user sees.
	 */
	private Question mCurrentQuestionView														= null;

	/**
	 * Non-single-form questions in database order; every index and step value below refers to
	 * positions in this list.
	 */
	private ArrayList<Question> mListOfSortedQuestions 											= null;
	private ArrayList<Question> mListOfSingleQuestions 											= null;
	/**
	 * Maps idd to question for flow questions only; Q_ references in macro conditions are resolved
	 * here, so single-form questions cannot be referenced that way.
	 */
	private HashMap<Integer, Question> mHsIddQuestions 											= null;
	/**
	 * Maps flow index to idd, filled when a new collection starts.
	 */
	private HashMap<Integer, Integer> mHsQuestionsIDs											= null;
	/**
	 * Maps step number to the flow index shown at that step. prevQuestion walks it backwards and
	 * getVisualizedQuestion treats its values as the visited questions.
	 */
	private HashMap<Integer, Integer> mHsStepIdx 												= null;

	/**
	 * Lowest step prevQuestion may return to; it is 1 instead of 0 when the questionnaire opens
	 * with a macro.
	 */
	private int mIdxFirstStep 																	= 0;
	private int mIdxCurrentStep 																= 0;
	private int mIdxCurrentQuestion 															= 0;
	private int mIdxCurrentQuestionView															= 0;
	private int mIdxLastQuestion 																= 0;
	/**
	 * CLOSED after a reset, a store or a draft save; IN_PROGRESS only while an interview is open.
	 */
	private int mDataCollectionStatus															= STATUS_DATACOLLECTION_CLOSED;

	private boolean mCreatedFromDraft 															= false;
	/**
	 * Re-read from configuration on every reset; selects the fixed draft id in
	 * storeDraftDataCollection.
	 */
	private boolean mAppBarEnable 																= false;
	
	/**
	 * Text of the last MSGINFO or MSGBLOCK action, kept until the next reset or message.
	 */
	private String mMessageBoxText																= "";

	private AppDataCollectionCallback mAppDataCollectionCallback								= null;

	/**
	 * One-shot timer for the interview time-out; null when none is pending.
	 */
	private Timer mTimerTimeOut																	= null;

	private AppDataCollection(){
		resetDataCollection();
	}

	/**
	 * The first call builds the instance, which reads configuration during its reset.
	 */
	public static AppDataCollection getInstance(){
		if (instance == null)
			instance = new AppDataCollection();
		return instance;
	}

	/**
	 * Clears all interview state and also drops the listener and cancels the timer. Because both
	 * start methods call this, setDataCollectionListener must be called after starting, or the
	 * listener is lost.
	 */
	private void resetDataCollection() {

		// Read again on each reset, so a configuration change takes effect from the next
		// interview.
		mAppBarEnable = AppConfig.getInstance().getBooleanValue("guicustomenableappbar");

		//Reset data
		mCurrentQuestionnaire = null;
		mCurrentQuestion = null;
		mCurrentSingleFormQuestion = null;
		mCurrentQuestionView = null;

		mListOfSortedQuestions = new ArrayList<Question>();
		mListOfSingleQuestions = new ArrayList<Question>();
		mHsIddQuestions = new HashMap<Integer, Question>();
		mHsQuestionsIDs = new HashMap<Integer, Integer>();
		mHsStepIdx = new HashMap<Integer, Integer>();

		mIdxFirstStep = 0;
		mIdxCurrentStep = 0;
		mIdxCurrentQuestion = 0;
		mIdxCurrentQuestionView = 0;
		mIdxLastQuestion = 0;
		mDataCollectionStatus = STATUS_DATACOLLECTION_CLOSED;

		mMessageBoxText = "";
		mAppDataCollectionCallback = null;
		cancelTimeoutTimer();
		Logger.d("AppDataCollection.resetDataCollection");
	}

	/**
	 * Restores the fields in exactly the order writeObject wrote them, starting from a reset so
	 * that fields not stored, such as the single-form question, come back empty.
	 */
	private void readObject(FileInputStream fis) throws Exception{
		
		long start = System.currentTimeMillis();
		Logger.d("AppDataCollection.readObject start");

		// First reset object data
		resetDataCollection();
		FSTObjectInput ois = conf.getObjectInput(fis);

		// Each cast relies on the position of the value in the stream; inserting or reordering a
		// field on only one side breaks every later read.
		this.mCurrentQuestionnaire 		= (AExtQuestionnaire)ois.readObject();
		this.mCurrentQuestion 			= (Question)ois.readObject();
		this.mCurrentQuestionView 		= (Question)ois.readObject();

		this.mListOfSortedQuestions 	= (ArrayList<Question>)ois.readObject();
		this.mHsIddQuestions 			= (HashMap<Integer, Question>)ois.readObject();
		this.mHsQuestionsIDs 			= (HashMap<Integer, Integer>)ois.readObject();
		this.mHsStepIdx 				= (HashMap<Integer, Integer>)ois.readObject();

		// The ints were boxed as Integer when written, so they are cast back and unboxed here.
		this.mIdxCurrentStep 			= (Integer)ois.readObject();
		this.mIdxCurrentQuestion 		= (Integer)ois.readObject();
		this.mIdxCurrentQuestionView 	= (Integer)ois.readObject();
		this.mIdxLastQuestion 			= (Integer)ois.readObject();
		this.mDataCollectionStatus 		= (Integer)ois.readObject();
		this.mMessageBoxText 			= (String)ois.readObject();
		this.mIdxFirstStep 				= (Integer)ois.readObject();
		
		// The last item is read on its own, so a stream that ends before it still loads, with an
		// empty single-question list.
		try{this.mListOfSingleQuestions = (ArrayList<Question>)ois.readObject();}catch (Exception e){this.mListOfSingleQuestions = new ArrayList<>();}

		ois.close();

		//Start timeout timer
		int interviewTimeOut = AppConfig.getInstance().getIntValue("interviewtimeout") * 1000;
		// The configured value is in seconds and is scaled to milliseconds; for example, 300 gives
		// a 300000 ms timer, and zero or a negative value starts no timer.
		if (interviewTimeOut >0)
			startTimeoutTimer(interviewTimeOut);

		// Publish this object as the singleton only after the whole read succeeded
		instance = this;

		Logger.d("AppDataCollection.readObject end, timeSpent: " + (System.currentTimeMillis() - start));
	}

	// Saves this instance to a stream
	private void writeObject(FileOutputStream fos) throws Exception{

		long start = System.currentTimeMillis();
		Logger.d("AppDataCollection.writeObject start");

		// Write order is the contract with readObject; a new field has to be appended after
		// mListOfSingleQuestions on both sides so that the tolerant last read keeps working.
		FSTObjectOutput out = conf.getObjectOutput(fos);

		out.writeObject(this.mCurrentQuestionnaire);
		out.writeObject(this.mCurrentQuestion);
		out.writeObject(this.mCurrentQuestionView);

		out.writeObject(this.mListOfSortedQuestions);
		out.writeObject(this.mHsIddQuestions);
		out.writeObject(this.mHsQuestionsIDs);
		out.writeObject(this.mHsStepIdx);

		out.writeObject(this.mIdxCurrentStep);
		out.writeObject(this.mIdxCurrentQuestion);
		out.writeObject(this.mIdxCurrentQuestionView);
		out.writeObject(this.mIdxLastQuestion);
		out.writeObject(this.mDataCollectionStatus);
		out.writeObject(this.mMessageBoxText);
		out.writeObject(this.mIdxFirstStep);
		
		out.writeObject(this.mListOfSingleQuestions);
		
		out.flush();
		out.close();
		
		Logger.d("AppDataCollection.writeObject end, timeSpent: " + (System.currentTimeMillis() - start));
	}

	/**
	 * Chooses the else action when onFalse is true. nextQuestion passes false when a condition
	 * holds and true when it fails, so azione is the "then" branch.
	 */
	private DoAction doAction(boolean onFalse){

		DoAction doAction;

		String azione =  onFalse ? mCurrentQuestion.getAzioneelse() : mCurrentQuestion.getAzione();
		String azionep1 = onFalse ? mCurrentQuestion.getAzioneelsep1() : mCurrentQuestion.getAzionep1();

		// The default covers any unlisted action: the flow continues with code OK, and the
		// parameter is kept for a forced GOTO.
		doAction = new DoAction(true, NextAction.NextActionCode.OK, azionep1);

		switch(azione){
			case AZIONE_ENDQOK: // END questionnaire
				doAction = new DoAction(false, NextAction.NextActionCode.END_QUESTIONNAIRE_OK, azionep1);
				break;

			case AZIONE_ENDQNOOK: // END questionnaire
				doAction = new DoAction(false, NextAction.NextActionCode.END_QUESTIONNAIRE_NO_OK, azionep1);
				break;

			case AZIONE_GOTO:
				doAction = new DoAction(true, NextAction.NextActionCode.GOTO, azionep1);
				break;

			case AZIONE_MSGBLOCK: // Message for the operator (Quest. cannot continue)
				doAction = new DoAction(false, NextAction.NextActionCode.MSG_BLOCK, azionep1);
				// A blocking message stops the flow (next is false) but still records the text for
				// getMessageBoxText.
				mMessageBoxText = azionep1;
				break;

			case AZIONE_MSGINFO: // Message for the operator (Quest. can continue)
				doAction = new DoAction(true, NextAction.NextActionCode.MSG_INFO, azionep1);
				mMessageBoxText = azionep1;
				break;
		}
		return doAction;
	}

	/**
	 * Safe to call repeatedly; the timer is dropped after cancel so that a later start creates a
	 * new one.
	 */
	private void cancelTimeoutTimer(){
		if (mTimerTimeOut != null){
			mTimerTimeOut.cancel();
			mTimerTimeOut = null;
		}
	}

	/**
	 * Any pending timer is cancelled first, so at most one time-out is pending.
	 */
	private void startTimeoutTimer(int interviewTimeOut) {
		cancelTimeoutTimer();
		mTimerTimeOut = new Timer();
		mTimerTimeOut.schedule(new TmrTimeOutTask(), interviewTimeOut);
	}

	/**
	 * Runs once on the Timer's own thread, so the callback arrives on that thread and not on the
	 * caller's. It does nothing when no listener is registered.
	 */
	private class TmrTimeOutTask extends TimerTask {
		@Override
		public void run() {
			if (mAppDataCollectionCallback != null){
				cancelTimeoutTimer();
				mAppDataCollectionCallback.onDataCollectionTimeout();
			}
		}
	};

	/**
	 * Despite its name, this writes a PDF summary built from the summary rows of the visited
	 * questions. Failures are only logged, so storing an interview never fails because of the
	 * summary.
	 */
	private void saveSummaryHtmlFile(){

		long start = System.currentTimeMillis();

		try {

			Context context = App.getInstance().getApplicationContext();

			// Initialize
			AppDataCollectionSummary dataCollectionSummary = new AppDataCollectionSummary(App.getInstance());

			// Only questions on the step path up to the current one are included, so skipped
			// branches and macros do not appear.
			ArrayList<Question> listOfQuestions = getVisualizedQuestion();
			for (Question question : listOfQuestions){
				for (AppDataCollectionSummary.SummaryRow summaryRow : question.getSummaryRow()){
					if (summaryRow != null)
						dataCollectionSummary.addContent(summaryRow);
				}
			}

			// Create the file on local device
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			// The name is idq, today's date as yyyyMMdd, idgr and the start time in millis joined
			// by underscores, e.g. 12_<date>_345_<millis>. It needs idgr still set, which is why
			// storeDataCollection calls this before resetting idgr.
			String fileName = mCurrentQuestionnaire.getIdq() + "_" + df.format(new Date()) + "_" + getCurrentIdgr() + "_" + mCurrentQuestionnaire.getLastAccessTime().getTime();

			File filePDF = new File(context.getFilesDir(), fileName + ".pdf");
			dataCollectionSummary.getSummary().getPdfSummaryFile(filePDF);


		}catch (Exception e) {
			Logger.e(e);
		}

		Logger.d("AppDataCollection.saveSummaryHtmlFile: spent " + (System.currentTimeMillis() - start) + " millis");
	}

	/**
	 * Queues an existing file for upload and returns its bare name, or null when the path is empty
	 * or the file does not exist. The queue entry keeps the absolute path.
	 */
	private String addFileToSend(int idq, int idd, int idgr, int progressivo, String path){

		String fileName = null;

		if (!path.isEmpty()){
			File file = new File(path);
			if(!file.exists()) return fileName;
			if (file.exists()){
				// PDFs are optimized in place before queueing only when that configuration string
				// is empty.
				boolean runPdfOptimization = AppConfig.getInstance().getStringValue("namirialpromocodefromstring").isEmpty() & file.getAbsolutePath().toLowerCase().endsWith(".pdf");
				if (runPdfOptimization){
					PdfUtil.optimize(file.getAbsolutePath());
				}

				try {
					FileToSend fileToSend = new FileToSend(idq, idgr, idd, progressivo, file.getAbsolutePath(), 0);
					AppCache.getCacheFileToSendInstance().add(fileToSend);
					Logger.d("AppDataCollection.addFileToSend " + file.getAbsolutePath());
				} catch (Exception e) {
					Logger.e(e);
				}

				// The name is returned even if adding to the send cache failed, since that
				// exception is only logged.
				fileName = file.getName();
			}else{
				Logger.d("AppDataCollection.addFileToSend file not found (" + file.getAbsolutePath() + ")");
			}
		}else{
			Logger.d("AppDataCollection.addFileToSend local file path is empty");
		}
		return fileName;
	}

	/**
	 * Writes the current state to the snapshot file under the lock; errors are logged and not
	 * thrown, so callers cannot tell whether it succeeded.
	 */
	public void serialize(){
		synchronized (_lock){

			FileOutputStream fos = null;

			Logger.d("Serialize datacollection...");

			try {
				fos = App.getInstance().openFileOutput(SERIALIZE_CURRENT_DATA_COLLECTION_FILENAME, Context.MODE_PRIVATE);
				this.writeObject(fos);
			} catch (Exception e) {
				Logger.d("Serialize datacollection error: " + e.getMessage());
				Logger.e(e);
			} finally {
				try { if (fos != null) fos.close(); } catch (Exception e) {}
			}
		}
	}

	/**
	 * Reads the snapshot back into this instance, then deletes the file whether or not the read
	 * worked, so a snapshot is consumed at most once.
	 */
	public void deserialize() {

		synchronized (_lock){

			FileInputStream fis = null;

			Logger.d("Deserialize datacollection...");

			try {
				fis = App.getInstance().openFileInput(SERIALIZE_CURRENT_DATA_COLLECTION_FILENAME);
				this.readObject(fis);
			}
			catch (Exception e) {// Unable to read serialize object
				Logger.d("Deserialize datacollection error: " + e.getMessage());
				Logger.e(e);
			} finally { try { if (fis != null) fis.close(); } catch (Exception e) {} }

			// Delete file
			App.getInstance().deleteFile(SERIALIZE_CURRENT_DATA_COLLECTION_FILENAME);
		}
	}

	/**
	 * The start methods and abort clear this through resetDataCollection, so it has to be set
	 * again after each of them.
	 */
	public void setDataCollectionListener(final AppDataCollectionCallback appDataCollectionListener){
		mAppDataCollectionCallback = appDataCollectionListener;
	}

	/**
	 * Opens a new interview: it loads the questionnaire, draws a new idgr, clears leftover
	 * persistence, stamps the start time and builds the flow structures. An unknown idq returns
	 * silently with the state reset and the status CLOSED.
	 */
	public void startNewDataCollection(final int idq) throws Exception {
		synchronized (_lock){
			
			mCreatedFromDraft = false;
			
			resetDataCollection();

			// Load questionnaire
			AExtQuestionnaire questionnaire = null;
			// A DAO failure is logged and treated the same as a missing questionnaire.
			try { questionnaire = AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().getRecord(idq); } catch (Exception e) { Logger.e(e); } 
			if (questionnaire == null) {
				Logger.w("AppDataCollection.startNewDataCollection idq " + idq + " not exist");
				return;
			}

			// Generate uuid for new interview
			int idgr = 0;
			// The new answer-group id comes from the shared uuid counter; every question and the
			// questionnaire carry it until storeDataCollection sets -1.
			idgr = AppDb.getInstance().getDAOFactory().getDaoUuid().getNext("answersgroup");

			mCurrentQuestionnaire = questionnaire;
			mCurrentQuestionnaire.setIdgr(idgr);

			// First of all delete all persistence data
			QuestionnairePersistence questionnairePersistence = new QuestionnairePersistence(questionnaire);
			// Removes persisted data from an earlier interview of the same questionnaire before
			// the new one starts.
			questionnairePersistence.clearPersistence("startNewDataCollection");
			
			// This time becomes the start timestamp of the answer group and part of the summary
			// file name.
			mCurrentQuestionnaire.setLastAccessTime(new Date());
			AppDb.getInstance().getDAOFactory().getDAOQuestionnaires().updateRecord(mCurrentQuestionnaire, true);

			// Load question
			boolean firstQuestionIsMacro = false;

			// The double cast through a raw ArrayList only changes the element type of the
			// returned list.
			ArrayList<Question> listOfQuestions = (ArrayList<Question>) (ArrayList) AppDb.getInstance().getDAOFactory().getDAOQuestions().getQuestionsOfQuestionnaire(idq);

			// Index among the sorted (not single form) questions
			int idxQuestion = 0;
			// Single-form questions stay outside the flow: they get no index, no step and no
			// idd-map entry.
			for (Question question : listOfQuestions) {

				question.setIdgr(idgr);
				if (question.isASingleForm()){
					mListOfSingleQuestions.add(question);
				}else{
					mListOfSortedQuestions.add(question);
					mHsIddQuestions.put(question.getIdd(), question);

					// The first flow question becomes both current and shown. It is recorded as
					// step 0 only if it is not a macro, because a macro is evaluated but never
					// displayed.
					if (idxQuestion == 0) {
						// Set current question
						mCurrentQuestion 	= question;
						mCurrentQuestionView = question;

						firstQuestionIsMacro = (question.getMacroTipo() == QuestionType.MACRO_TIPO_FUNZIONE);
						// Remember that macro question not valued the step
						if (!firstQuestionIsMacro){
							// mIdxCurrentStep is still 0 here after the reset, so the map becomes
							// {0:0}.
							mHsStepIdx.put(mIdxCurrentStep, idxQuestion);
						}
					}
					mHsQuestionsIDs.put(idxQuestion, question.getIdd());
					idxQuestion++;
				}
			}

			// An empty flow gives -1 here and 0 from getNumOfQuestions.
			mIdxLastQuestion = mListOfSortedQuestions.size() - 1;
			mIdxFirstStep = mIdxCurrentStep;
			
			//If the first question is a Macro then to implement the flow and display the question 0
			// must call the NEXT_QUESTION
			if (firstQuestionIsMacro){
				// Evaluates the leading macro and moves to the first real question. For [macro A,
				// question B] the step becomes 1 with map {1:1}, and mIdxFirstStep moves to 1 so
				// prevQuestion cannot return to step 0.
				nextQuestion();
				mIdxFirstStep = mIdxCurrentStep;
			}

			//Start timeout timer
			int interviewTimeOut = AppConfig.getInstance().getIntValue("interviewtimeout") * 1000;
			// Same seconds-to-milliseconds time-out as after restoring a snapshot.
			if (interviewTimeOut >0)
				startTimeoutTimer(interviewTimeOut);

			// Set last, so an exception thrown earlier leaves the status CLOSED.
			mDataCollectionStatus = STATUS_DATACOLLECTION_IN_PROGRESS;
		}
	}

	/**
	 * Restores an interview from a draft. The draft row is deleted first and the draft file at the
	 * end, so a draft can be used only once even when reading it fails and a fresh interview of
	 * the same idq starts instead.
	 */
	public void startDraftDataCollection(QuestionnaireDraft draft) throws Exception {
		synchronized (_lock){

			mCreatedFromDraft = true;
			resetDataCollection();
			
			//Delete row
			AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts().deleteRecord(draft);
			
			String draftFileName = draft.getDraftFileName();
			try{
				// readObject also starts the time-out timer and repoints the singleton to this
				// instance.
				readObject(App.getInstance().openFileInput(draftFileName));
				mDataCollectionStatus = STATUS_DATACOLLECTION_IN_PROGRESS;
			}catch (Exception e) {
				Logger.d("Unable to read serialize data collection... start new");
				startNewDataCollection(draft.getIdq());
			}
			
			//Delete serialize file
			App.getInstance().deleteFile(draftFileName);
		}
	}

	/**
	 * Returns -1 after storeDataCollection has closed the interview.
	 */
	public int getCurrentIdgr() {
		return mCurrentQuestionnaire.getIdgr();
	}

	public AExtQuestionnaire getCurrentQuestionnaire() {
		return mCurrentQuestionnaire;
	}

	/**
	 * Prepares a question for display. Answer items and tabgen-acq rows are loaded once and cached
	 * on the question, while the description is rebuilt from the original text on every call so
	 * that the substituted value follows the current answers.
	 */
	private Question getCompleteQuestion(Question question){

		if (question != null)
			try {

				// Load available answers_items if the question refers to them and they are not loaded yet
				if (question.getIdri() != 0 && question.getAvailableAnswerItems() == null)
					question.setAvailaAnswerItems(AppDb.getInstance().getDAOFactory().getDAOAnswersItems().getAvailableAnswerItems(question.getIdri()));

				// Load param for tabgen_acq
				if (question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || 
						question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || 
						question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ) {

					// The tabgen-acq type id comes from azionep1; non-numeric text gives 0.
					int tpa = 0;
					try{ tpa = Integer.parseInt(question.getAzionep1()); }catch(NumberFormatException err){ tpa = 0; }

					if (question.getAvailableTabGenAcq() == null)
						question.setAvailableTabGenAcq((ArrayList<TabGenAcq>)AppDb.getInstance().getDAOFactory().getDAOTabGenAcq().getAvailableTabGenAcq(tpa));
				}

			} catch (Exception e) { Logger.e(e); }

		if (question != null){
			// description
			String descr = question.getOriginalDesc();

			// Only the first marker's number is handled, but replace then swaps every occurrence
			// of that exact marker and number.
			int pos = descr.indexOf(REPLACE_VALUE_IN_DESCR_MARKER);
			if (pos >= 0){

				int idx1 = pos + REPLACE_VALUE_IN_DESCR_MARKER.length();

				// The end of the number is the first delimiter found in this fixed order, not the
				// nearest one. For "Risk = $VALOF_47 points" the space is found, giving "47".
				int idx2 = descr.indexOf(" ", idx1);
				if (idx2 < idx1) {idx2 = descr.indexOf(":", idx1);}
				if (idx2 < idx1) {idx2 = descr.indexOf("?", idx1);}
				if (idx2 < idx1) {idx2 = descr.indexOf(".", idx1);}
				if (idx2 < idx1) {idx2 = descr.indexOf(",", idx1);}
				if (idx2 < idx1) {idx2 = descr.indexOf(";", idx1);}
				if (idx2 < idx1) {idx2 = descr.indexOf("-", idx1);}
				if (idx2 < idx1) {idx2 = descr.indexOf("_", idx1);}
				if (idx2 < idx1) {idx2 = descr.indexOf("/", idx1);}
				if (idx2 < idx1) {idx2 = descr.indexOf("\\", idx1);}
				if (idx2 < idx1) {idx2 = descr.indexOf("\n", idx1);}
				// With no delimiter after the marker, the number runs to the end of the text.
				if (idx2 < idx1) {idx2 = descr.length();}

				int iddToReplace = 0;
				try{
					iddToReplace = NumberUtils.convertStringToInteger(descr.substring(idx1, idx2));
					// For a number of 0 or below no replacement happens, but setDesc below still
					// stores the unchanged original text.
					if (iddToReplace > 0){
						String value = getAnswerValueOfQuestion(iddToReplace);
						descr = descr.replace(REPLACE_VALUE_IN_DESCR_MARKER + iddToReplace, value);
					}
				}catch(Exception err){ Logger.e(err); }
				question.setDesc(descr);
			}
		}

		return question;
	}

	/**
	 * Plain lookup without lazy loading or description substitution: the flow list is searched
	 * first, then the single-form list, and null is returned when neither holds the idd.
	 */
	public Question getRawQuestion(int idd){

		Question rs = null;

		for (Question q : mListOfSortedQuestions){
			if (q.getIdd() == idd){
				rs = q;
				break;
			}
		}

		//Not find the question
		if (rs == null){
			for (Question q : mListOfSingleQuestions){
				if (q.getIdd() == idd){
					rs = q;
					break;
				}
			}
		}

		return rs;
	}

	/**
	 * Same lookup as getRawQuestion, with the answer lists and description completed.
	 */
	public Question getQuestion(int idd){

		Question rs = null;
		Question q = getRawQuestion(idd);
		if (q != null)
			rs = getCompleteQuestion(q);

		return rs;
	}

	/**
	 * A single-form question on top takes priority over the shown flow question.
	 */
	public Question getCurrentQuestion(){
		
		//First check if the current question is a singleform
		Question singleForm = getCurrentSingleFormQuestion();
		if (singleForm != null)
			return singleForm;
		//if not is a singleform then return the current Question not singleform
		return getCompleteQuestion(mCurrentQuestionView);
	}

	private Question getCurrentSingleFormQuestion(){
		if (mCurrentSingleFormQuestion == null)
			return null;
		return getCompleteQuestion(mCurrentSingleFormQuestion);
	}

	public void setCurrentSingleFormQuestion(final Question question){
		mCurrentSingleFormQuestion = question;
	}

	public void resetCurrentSingleFormQuestion(){
		mCurrentSingleFormQuestion = null;
	}

	/**
	 * True between setCurrentSingleFormQuestion and resetCurrentSingleFormQuestion.
	 */
	public boolean isSingleFormQuestionOnTop(){
		return mCurrentSingleFormQuestion != null; 
	}

	public String getMessageBoxText(){
		return mMessageBoxText;
	}

	/**
	 * -1 means no forced jump.
	 */
	private NextAction nextQuestion(){
		return nextQuestion(-1);
	}
	
	/**
	 * Advances from the shown question. Each macro met on the way has its condition evaluated, and
	 * its action may stop the flow, jump or end it, before the next non-macro question is recorded
	 * as a new step. A non-negative forceJumpForNidd sends the first move to that idd. Only the
	 * code of the last evaluated macro is returned.
	 */
	public NextAction nextQuestion(int forceJumpForNidd){

		NextAction.NextActionCode nextActionCode = NextAction.NextActionCode.OK;

		// The flow always restarts from what the user sees, discarding any macro position left by
		// an earlier call.
		mCurrentQuestion = mCurrentQuestionView;
		mIdxCurrentQuestion = mIdxCurrentQuestionView;
		if (mCurrentQuestion != null){
			
			boolean next = true;
			DoAction doAction = null;
			String currentAnswerVal = "";
			boolean checkConditionEnd = true;
			ArrayList<AnswerExt> currentAnswerValExt = new ArrayList<>();
			// A missing answer leaves the value empty; this value then stays the default compared
			// value for every macro chained in this call.
			try {
				currentAnswerVal = StringUtils.trim(mCurrentQuestion.getAnswer().getVal());
				currentAnswerValExt = mCurrentQuestion.getListOfAnswersExt();
			} catch (Exception e) {
				Logger.d("AppDataCollection.nextQuestion(): Question " + mCurrentQuestion.getIdd() + " value is null.");
			}
			 
			Logger.d("AppDataCollection.nextQuestion() currentAnswerVal(" + mCurrentQuestion.getIdd() + "): " + currentAnswerVal);
			Logger.d("AppDataCollection.nextQuestion() currentAnswerValExt(" + mCurrentQuestion.getIdd() + "): " + currentAnswerValExt);
			
			// Repeats while each move lands on a macro, so consecutive macros are evaluated in one
			// call.
			while (checkConditionEnd){
				checkConditionEnd = false;
				
				// Non-macro questions skip condition evaluation and simply advance.
				boolean isMacroQuestionForComputeData = (mCurrentQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_FUNZIONE);
				//Process macro condition only for macro question
				if (isMacroQuestionForComputeData) {
					Question questionForKey = null;
					// Value compared by the condition (by default the answer of the current question)
					String currentQuestionForKeyVal = currentAnswerVal;
					ArrayList<AnswerExt> currentQuestionForKeyValExt = currentAnswerValExt;
					//Determine
					if (mCurrentQuestion.getCondizioneval().startsWith("Q_")) {

						// "Q_<idd>" compares another flow question's answer, for example "Q_47"
						// reads question 47; "V_<text>" compares the literal text; anything else
						// compares the current answer.
						int iddQuestionForKey = NumberUtils.convertStringToInteger(mCurrentQuestion.getCondizioneval().substring(2), 0);
						if (iddQuestionForKey > 0) {
							questionForKey = mHsIddQuestions.get(iddQuestionForKey); 
							
							try{currentQuestionForKeyValExt = questionForKey.getListOfAnswersExt();} catch(Exception e){ currentQuestionForKeyValExt = new ArrayList<AnswerExt>(); }
							
							//Get the current question value
							//Use the answerExt for value for
							if ((questionForKey.getTipo()) == QuestionType.TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA && (!questionForKey.isCalendarEventTableIsMaster())){
								// For a calendar lookup whose event table is not the master, the
								// key comes from the second extension row's val01, between "|-|"
								// and the last "|"; for example "x|-|K1|" gives "K1".
								try {
									if (currentQuestionForKeyValExt.size() > 1) {
										String d = currentQuestionForKeyValExt.get(1).getVal01();
										currentQuestionForKeyVal = d.substring(d.indexOf("|-|") + 3, d.lastIndexOf("|"));
									} else {
										currentQuestionForKeyVal = currentAnswerVal;
									}
								} catch (Exception e) {
									currentQuestionForKeyVal = "";
								}	
							}else{
								try{ currentQuestionForKeyVal = StringUtils.trim(questionForKey.getAnswer().getVal()); }catch(Exception e){ currentQuestionForKeyVal = ""; }
							}
						}
					} else {
						// A "V_" literal has no extension rows, so the lookup-based conversions
						// below find nothing to convert.
						if (mCurrentQuestion.getCondizioneval().startsWith("V_")) {
							//Determine if V_ the the real value
							currentQuestionForKeyVal = mCurrentQuestion.getCondizioneval().substring(2);
							currentQuestionForKeyValExt = new ArrayList<AnswerExt>();
						}
					}

					String condizione = mCurrentQuestion.getCondizione();
					// With an empty condition next stays true and doAction stays null, so the flow
					// moves on without a jump.
					if (!condizione.equals("")) {

						if (condizione.equals(CONDIZIONE_IFEQUAL)) {

							// p1 is a literal, "Q_<idd>" for that question's answer, or
							// "Q_<idd>:VALn" for column n of the lookup record keyed by that
							// answer. Equality ignores case.
							String p1 = mCurrentQuestion.getCondizionep1();
							if (p1.startsWith("Q_")){

								String refCol = "";
								
								int iddP1 = 0;
								if (p1.contains(":")){
									iddP1 = NumberUtils.convertStringToInteger(p1.substring(2, p1.indexOf(":")), 0);
									refCol = p1.substring(p1.indexOf(":") + 1);
								}else{
									iddP1 = NumberUtils.convertStringToInteger(p1.substring(2), 0);
								}

								if (iddP1 > 0){
									Question rif = mHsIddQuestions.get(iddP1);
									
									try{
										
										if (refCol.length() > 0){
											
											String tableName = rif.getLookupTableName();
											
											// Per le tabelle calendario con valore master usare la tabella new_items
											if (rif.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA && rif.isCalendarEventTableIsMaster()){
												tableName = rif.getCalendarEventsTableName();
											}
											
											String keyValue = rif.getAnswer().getVal();
											// The first three characters of the column reference
											// are dropped, so "Q_47:VAL2" reads column 2 of the
											// record keyed by question 47's answer.
											int columnRef = NumberUtils.convertStringToInteger(refCol.substring(3) , 0);
											try {
												TabGen tabGen = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tableName, keyValue);
												if (tabGen != null){
													p1 = tabGen.getVal(columnRef);
												}
											} catch (Exception err) {
												Logger.e(err);
											}
											
										}else{
											
											p1 = StringUtils.trim(rif.getAnswer().getVal());
											
											// Per le tabelle calendario con valore ausiliario usare il valore dell'answerExt
											try {
												if (rif.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA && (!rif.isCalendarEventTableIsMaster()) && currentQuestionForKeyValExt.size() > 1){
													String d = currentQuestionForKeyValExt.get(1).getVal01();
													p1 = d.substring(d.indexOf("|-|") + 3, d.lastIndexOf("|"));
												}
											} catch (Exception err) {}
										}
										
									}catch (Exception err){ }
								}
							}

							// Equal means the "then" action (doAction(false)); otherwise the else
							// action runs.
							doAction = p1.equalsIgnoreCase(currentQuestionForKeyVal) ? doAction(false):doAction(true);

						}else if (condizione.equals(CONDIZIONE_IFNOTEQUAL)){

							// Like IFEQUAL, but "Q_<idd>" reads the plain answer only, with no
							// column form.
							String p1 = mCurrentQuestion.getCondizionep1();
							if (p1.startsWith("Q_")){

								int iddP1 = NumberUtils.convertStringToInteger(p1.substring(2), 0);
								if (iddP1 > 0){
									Question rif = mHsIddQuestions.get(iddP1);
									try{ p1 = StringUtils.trim(rif.getAnswer().getVal()); }catch(Exception e){}
								}
							}

							doAction = !p1.equalsIgnoreCase(currentQuestionForKeyVal) ? doAction(false):doAction(true);

						}else if (condizione.equals(CONDIZIONE_GREATER)){

							// Non-numeric values count as 0.0; for example, an answer "12" against
							// p1 "10" is greater and runs the "then" action.
							double no = NumberUtils.convertStringToDouble(currentQuestionForKeyVal, 0.00);

							String p1 = mCurrentQuestion.getCondizionep1();
							if (p1.startsWith("Q_")){

								int iddP1 = NumberUtils.convertStringToInteger(p1.substring(2), 0);
								if (iddP1 > 0){
									Question rif = mHsIddQuestions.get(iddP1);
									try{ p1 = StringUtils.trim(rif.getAnswer().getVal()); }catch(Exception e){}
								}
							}

							double np1 = NumberUtils.convertStringToDouble(p1, 0.00);

							doAction = no > np1 ? doAction(false) : doAction(true);

						}else if (condizione.equals(CONDIZIONE_LESS)){

							// Same number handling as GREATER, with the comparison reversed.
							double no = NumberUtils.convertStringToDouble(currentQuestionForKeyVal, 0.00);

							String p1 = mCurrentQuestion.getCondizionep1();
							if (p1.startsWith("Q_")){

								int iddP1 = NumberUtils.convertStringToInteger(p1.substring(2), 0);
								if (iddP1 > 0){
									Question rif = mHsIddQuestions.get(iddP1);
									try{ p1 = StringUtils.trim(rif.getAnswer().getVal()); }catch(Exception e){}
								}
							}

							double np1 = NumberUtils.convertStringToDouble(p1, 0.00);

							doAction = no < np1 ? doAction(false) : doAction(true);

						}else if (condizione.equals(CONDIZIONE_BETWEEN)){

							// Both bounds are inclusive: 5 with bounds 1 and 5 runs the "then"
							// action.
							double no = NumberUtils.convertStringToDouble(currentQuestionForKeyVal, 0.00);

							String p1 = mCurrentQuestion.getCondizionep1();
							if (p1.startsWith("Q_")){

								int iddP1 = NumberUtils.convertStringToInteger(p1.substring(2), 0);
								if (iddP1 > 0){
									Question rif = mHsIddQuestions.get(iddP1);
									try{ p1 = StringUtils.trim(rif.getAnswer().getVal()); }catch(Exception e){}
								}
							}

							String p2 = mCurrentQuestion.getCondizionep2();
							if (p2.startsWith("Q_")){

								int iddP2 = NumberUtils.convertStringToInteger(p2.substring(2), 0);
								if (iddP2 > 0){
									Question rif = mHsIddQuestions.get(iddP2);
									try{ p2 = StringUtils.trim(rif.getAnswer().getVal()); }catch(Exception e){}
								}
							}

							// Bounds are not reordered, so p1 greater than p2 can never match.
							double inf = NumberUtils.convertStringToDouble(p1, 0.00);
							double sup = NumberUtils.convertStringToDouble(p2, 0.00);

							doAction = no >= inf && no <= sup ? doAction(false) : doAction(true);

						}else if (condizione.equals(CONDIZIONE_CONTAINS)){

							// Both parameters are lowercased, and p2 is a "|"-separated list of
							// accepted values. A match needs one token of the compared value to
							// equal one list entry exactly.
							boolean foundValue = false;

							String p1 = mCurrentQuestion.getCondizionep1().toLowerCase();
							String p2 = mCurrentQuestion.getCondizionep2().toLowerCase();

							// Lookup multiplo --> Converti il codice (key) nel valore della colonna indicata
							//	p1: VALX, dove X indica la colonna che contiene il valore da prelevare
							//	p2: elenco di valori separati da '|'; con il prefisso EQUALS_ le chiavi che contengono "||" restano intere
							if (questionForKey != null && (questionForKey.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || questionForKey.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS) &&
									p1.startsWith("val")){

								// For a lookup key question and p1 "valN", each selected key is
								// first replaced by column N of its record; for example, keys
								// "K1|K2" become "v1|v2".
								int position = NumberUtils.convertStringToInteger(p1.substring(3), 0);
								// Cursore su tabella sorgente
								String tableName = questionForKey.getLookupTableName();

								// Per le tabelle calendario con valore master usare la tabella new_items
								if (questionForKey.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA && questionForKey.isCalendarEventTableIsMaster()){
									tableName = questionForKey.getCalendarEventsTableName();
								}
								
								TabGen tg = null;
								int countFound = 0;
								// "||" inside keys is masked before splitting on "|" and restored
								// per token, so each token is a whole key.
								String tmp = replaceLookupSeparatorWithUtilSeparator(currentQuestionForKeyVal); //Nel caso in cui nella chiave ci sia il separatore "||" si modifica per utilizzare quello di messaggistica "<<>>"

								StringTokenizerUtils st = new StringTokenizerUtils(tmp, "|");
								while(st.hasMoreElements()){
									String key = replaceUtilSeparatorWithLookupSeparator(st.nextString()); //Ripristina il separatore "||" della chiave
									try { tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tableName, key); } catch (Exception e) { Logger.e(e); }
									if (tg != null){
										++countFound;
										if (countFound == 1){
											currentQuestionForKeyVal = tg.getVal(position).toLowerCase();
										}else{
											currentQuestionForKeyVal += ("|" + tg.getVal(position)).toLowerCase();
										}
									}
								}
							}



							boolean usePipeSeparator = true;
							String p2Filter = "";
							// The prefix is compared in lowercase because p2 has already been
							// lowercased.
							if (p2.startsWith(PREFIX_LOOKUP_FIND_EQUAL_VALUE.toLowerCase())){
								usePipeSeparator = false;
								p2 = p2.substring(7);
							}

							// The filter is p1, then the list, then a trailing "|"; because p1 has
							// no leading pipe, "|"+token+"|" can only match list entries. For
							// example, p2 "b|c" gives "<p1>|b|c|", which contains "|c|".
							p2Filter = p1 + "|" + p2 + "|";

							// With EQUALS_, "||" in the value is masked before the split, so a key
							// such as "a||b" is one token.
							if (!usePipeSeparator){
								currentQuestionForKeyVal = replaceLookupSeparatorWithUtilSeparator(currentQuestionForKeyVal);
							}

							StringTokenizerUtils stApp = new StringTokenizerUtils(currentQuestionForKeyVal, "|");
							while(stApp.hasMoreElements()){
								//Trasforma in lowercase per evitare problemi con la ricerca case-sensitive dei valori.
								String stAppLow = stApp.nextString().toLowerCase();
								if (!usePipeSeparator){
									//Se presente sostituisce il carattere da utilizzare come chiave
									stAppLow = replaceUtilSeparatorWithLookupSeparator(stAppLow);
								}																
								// Empty tokens are skipped, so a value such as "|c|" is tested
								// only as "c".
								if (stAppLow.length() > 0){
									// Search for an exact word
									if (p2Filter.indexOf("|" + stAppLow + "|") >= 0 ){
										doAction = doAction(false);
										foundValue = true;
										break;
									}
								}
							}

							if (!foundValue){
								doAction = doAction(true);
							}

						}else if (condizione.equals(CONDIZIONE_EXISTINTABLE)){

							// p1 is "valN" or "valN|valM": N is the column searched in table p2,
							// and the optional M first converts the key question's value to its
							// column M. Without a "val" prefix the value is looked up as a key of
							// table p2.
							boolean foundValue = false;

							String p1 = mCurrentQuestion.getCondizionep1().toLowerCase();
							String p2 = mCurrentQuestion.getCondizionep2();

							Logger.d("AppDataCollection.nextQuestion() ExistInTable: param1 " + p1 + " - param2 " + p2);
							
							// Tokens are read by 1-based position, so position 2 exists only when
							// size() is above 1.
							StringTokenizerUtils st = new StringTokenizerUtils(p1, "|");
							String p1val00 = st.getString(1);
							String p1val01 = "";
							if (st.size() > 1)
								p1val01 = st.getString(2);

							// Converte il valore della domanda di riferimento nel valore da cercare in tabella
							if (questionForKey != null && (questionForKey.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LIBERA || questionForKey.getTipo() == QuestionType.TIPO_RISPOSTA_SINGOLA || questionForKey.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA || questionForKey.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA)){
								// The value is converted by the key question's type: for a lookup
								// search, the column M of its record; for a single choice, the
								// answer item's return value; for an exploded closed lookup, the
								// key held in its first extension row.
								if (questionForKey.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_SINGOLA){
									String tableName = questionForKey.getLookupTableName();
									if (p1val01.startsWith("val")){
										int columnRef = NumberUtils.convertStringToInteger(p1val01.substring(3) , 0);
										try {
											TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tableName, currentQuestionForKeyVal);
											if (tg != null)
												currentQuestionForKeyVal = tg.getVal(columnRef);
											else
												currentQuestionForKeyVal = null;
										} catch (Exception e) { Logger.e(e); currentQuestionForKeyVal = null; }
									}
								}else if (questionForKey.getTipo() == QuestionType.TIPO_RISPOSTA_SINGOLA){
									int idri = questionForKey.getIdri();
									// Pipes are removed before parsing, so a stored choice such as
									// "|3|" gives item 3.
									int iddri = NumberUtils.convertStringToInteger(StringUtils.replace(currentQuestionForKeyVal, "|", ""));
									try{
										currentQuestionForKeyVal = AppDb.getInstance().getDAOFactory().getDAOAnswersItems().getRecord(iddri, idri).getVarreturn();
									}catch(Exception e){
										Logger.e(e); currentQuestionForKeyVal = null;
									}
								}else if (questionForKey.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_CHIUSA_SINGOLA){
									if ((currentQuestionForKeyValExt != null) && (currentQuestionForKeyValExt.size() > 0)) {
										// keyval looks like "@table|-|key|"; for example,
										// "@svc_x|-|K9|" gives table "svc_x" and key "K9".
										String appKey = currentQuestionForKeyValExt.get(0).getKeyval();
										st = new StringTokenizerUtils(appKey, "|-|");
										if (st.size() >= 2) {

											String svc_tableName = st.getString(1).substring(1); // substr(1) to remove char @ from @svc_table_name
											String svc_keyValue = st.getString(2);
											svc_keyValue = svc_keyValue.substring(0, svc_keyValue.length()-1); // remove the trailing char |
											currentQuestionForKeyVal = svc_keyValue;

											if (p1val01.startsWith("val")){
												int columnRef = NumberUtils.convertStringToInteger(p1val01.substring(3) , 0);
												try {
													TabGen tg = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(svc_tableName, svc_keyValue);
													if (tg != null)
														currentQuestionForKeyVal = tg.getVal(columnRef);
													else
														currentQuestionForKeyVal = null;
												} catch (Exception e) { Logger.e(e); currentQuestionForKeyVal = null; }
											}
										}else
											currentQuestionForKeyVal = null;
									}else
										currentQuestionForKeyVal = null;
								}
							}

							// A null value means the conversion failed or found nothing, which
							// counts as not found.
							if (currentQuestionForKeyVal == null){
								foundValue = false;
							}else if (p1.startsWith("val")){
								ArrayList<TabGen> listOfTabGen = null;
								// A column of 0 or below, for example from a non-numeric "valx",
								// counts as not found instead of searching.
								int columnRef = NumberUtils.convertStringToInteger(p1val00.substring(3) , 0);
								if (columnRef <= 0)
									foundValue = false; //Invalid columnRef (not numeric)
								else{
									// Found means at least one record of table p2 has the value in
									// column N.
									try {listOfTabGen = (ArrayList<TabGen>) AppDb.getInstance().getDAOFactory().getDAOTabGen().search(p2, columnRef, currentQuestionForKeyVal); } catch (Exception e) { Logger.e(e); listOfTabGen = null; }
									if (listOfTabGen == null)
										foundValue = false; //Not value found
									else if (listOfTabGen.size() <= 0)
										foundValue = false; //Not value found
									else
										foundValue = true;
								}
							}else{
								// Found means a record of table p2 is keyed by the value.
								TabGen tabGenResult = null;
								try { tabGenResult = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(p2, currentQuestionForKeyVal); } catch (Exception e) { Logger.e(e); tabGenResult = null; }
								if (tabGenResult == null)
									foundValue = false; //Not value found
								else
									foundValue = true;
							}

							Logger.d("Exist in table foundValue: " + foundValue);

							doAction = foundValue ? doAction(false) : doAction(true);

						}else if(condizione.equals(CONDIZIONE_ALWAYS)){

							// Runs the "then" action unconditionally.
							doAction = doAction(false);
						}

						// From here only the action decides whether the flow moves and which code
						// is returned.
						next = doAction.getNext();
						nextActionCode = doAction.getNextActionCode();
						
					}
				} // End of Macro type
					  
				// With next false (block or end action) the position stays on the macro, and the
				// view and steps do not change.
				if (next){
					// Default move is the next flow index.
					int idxCurrentQuestion = mIdxCurrentQuestion + 1;
					// The forced target is used for the first move only and then cleared, so
					// chained macros follow their own actions.
					if (forceJumpForNidd >= 0){
						doAction = new DoAction(true, NextAction.NextActionCode.GOTO, String.valueOf(forceJumpForNidd));
						forceJumpForNidd = -1;
					}
					// The target idd is searched in the flow list; an unknown or non-numeric
					// target falls back to the next index.
					if (doAction != null && doAction.getNextActionCode() == NextAction.NextActionCode.GOTO){
						int iddTgt = NumberUtils.convertStringToInteger(doAction.getP1(), 0);
						for (int idx = 0, size = mListOfSortedQuestions.size(); idx < size; idx++){
							if (mListOfSortedQuestions.get(idx).getIdd() == iddTgt){
								idxCurrentQuestion = idx;
								break;
							}
						}
					}
					// Moving past the last question changes nothing, so the shown question stays
					// in place and the loop ends.
					if (idxCurrentQuestion <= mIdxLastQuestion){
						mIdxCurrentQuestion = idxCurrentQuestion;
						mCurrentQuestion = mListOfSortedQuestions.get(idxCurrentQuestion);
						// Landing on a macro evaluates it in the next loop pass instead of showing
						// it.
						if (mCurrentQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_FUNZIONE){
							// A macro with an empty condizioneval has its condizione overwritten
							// with ALWAYS on the shared question object, so its action runs
							// without a test.
							if (mCurrentQuestion.getCondizioneval().equalsIgnoreCase(""))
								mCurrentQuestion.setCondizione(CONDIZIONE_ALWAYS);
							checkConditionEnd = true;
						}else{
							// Shown questions get the next step number; for example, with steps
							// {0:0,1:2}, reaching index 4 adds 2:4.
							int idxCurrentStep = ++mIdxCurrentStep;
							mHsStepIdx.put(idxCurrentStep, mIdxCurrentQuestion);

							mCurrentQuestionView = mCurrentQuestion;
							Logger.d("AppDataCollection.nextQuestion mCurrentQuestionView: " + mCurrentQuestionView);

							mIdxCurrentQuestionView = mIdxCurrentQuestion;
						}
					}
				}

			} // End While

		}else{
			Logger.e("AppDataCollection.nextQuestion(): mCurrentQuestion is null");
		}

		return new NextAction(nextActionCode, -1, null);
	}

	/**
	 * Moves back one recorded step without re-evaluating macros, and returns false when already at
	 * the first step. For example, with {0:0,1:3,2:5} at step 2 it shows index 3.
	 */
	public boolean prevQuestion(){

		boolean rs = false;
		if (mIdxCurrentStep > mIdxFirstStep){
			rs = true;

			//Go to prev step
			--mIdxCurrentStep;
			int idxCurrentQuestion = mHsStepIdx.get(mIdxCurrentStep);
			mIdxCurrentQuestion = idxCurrentQuestion;
			mIdxCurrentQuestionView = idxCurrentQuestion;
			mCurrentQuestionView = mListOfSortedQuestions.get(idxCurrentQuestion);
			
			Logger.d("AppDataCollection.prevQuestion mCurrentQuestionView: " + mCurrentQuestionView);
		}
		return rs;
	}

	/**
	 * Returns the stored answer text of a flow or single-form question, or "" when no such
	 * question has an answer. A flow question with a null answer does not stop the search of the
	 * single-form list.
	 */
	public String getAnswerValueOfQuestion(final int iddQuestion){

		boolean foundQuestion = false;
		String valueOfQuestion = "";

		for (Question q : mListOfSortedQuestions){
			if (q.getIdd() == iddQuestion){
				if (q.getAnswer() != null){
					foundQuestion = true; //Reference found
					valueOfQuestion = q.getAnswer().getVal();
					break;
				}

			}
		}

		if (!foundQuestion){
			//The question could be a Super table, try to find into list of single questions.
			for (Question q : mListOfSingleQuestions){
				if (q.getIdd() == iddQuestion){
					if (q.getAnswer() != null){
						foundQuestion = true; //Reference found
						valueOfQuestion = q.getAnswer().getVal();
						break;
					}

				}
			}
		}

		return valueOfQuestion;
	}

	/**
	 * A new list holding the same question objects: flow questions first, then single-form ones.
	 */
	public ArrayList<Question> getSortedListOfAllQuestions(){
		//The questions that must be displayed in a separate view are added at the end of the list
		ArrayList<Question> listOfQuestion = new ArrayList<Question>();
		listOfQuestion.addAll(mListOfSortedQuestions);
		listOfQuestion.addAll(mListOfSingleQuestions);
		return listOfQuestion;
	}

	/**
	 * Returns the flow questions at or before the current one whose index appears as a step value,
	 * in flow order. With steps {0:0,1:3} and current index 3 this gives questions 0 and 3. An
	 * error returns what was collected so far.
	 */
	public ArrayList<Question> getVisualizedQuestion(){

		ArrayList<Question> listOfQuestion = new ArrayList<Question>();
		try{
			// Uses the flow position, which after a blocked or final macro is the macro rather
			// than the shown question.
			int iddCurrentQuestion = mCurrentQuestion.getIdd();
			int idxCurrentQuestion = 0;
			for (int idx = 0, size = mListOfSortedQuestions.size(); idx < size; idx++){
				if (mListOfSortedQuestions.get(idx).getIdd() == iddCurrentQuestion){
					idxCurrentQuestion = idx;
					break;
				}
			}

			for (int idx = 0; idx <= idxCurrentQuestion; idx++){
				if (mHsStepIdx.containsValue(idx)){
					listOfQuestion.add(mListOfSortedQuestions.get(idx));
				}
			}

		}catch(Exception err){ Logger.e(err); }

		return listOfQuestion;
	}

	/**
	 * Compares positions in the flow list; the counters start at 1 so that 0 means not found. An
	 * unknown idd or the current question itself gives false.
	 */
	public boolean isQuestionPriorThenCurrent(final int iddQuestion){

		boolean rs = false;
		int iddQuestionIdx = 0;
		int iddCurrentIdx = 0;

		int idx = 0;
		for (Question q : mListOfSortedQuestions){
			++idx;

			if (q.getIdd() == mCurrentQuestion.getIdd())
				iddCurrentIdx = idx;

			if (q.getIdd() == iddQuestion)
				iddQuestionIdx = idx;
		}

		if (iddQuestionIdx > 0 && iddQuestionIdx < iddCurrentIdx){
			rs = true;
		}

		return rs;
	}

	// Fills a question with generated answers for testing
	private void createDebugData(Question q, int idgr, int sleep){
		// Overwrites the question's answer, its extension list and its extra list, each filled
		// with 20 numbered entries; a positive sleep pauses that many ms after each created
		// object.
		long currentTimeStamp = DateTimeUtil.getTimeStampFromDate(new Date());
		int idq = q.getIdq();
		int idd = q.getIdd();
		String val = "Debug Value";
		Answer answer = new Answer(idq, idgr, idd, val, String.valueOf(currentTimeStamp));
		q.setAnswer(answer);

		if (sleep > 0){
			try {Thread.sleep(sleep);} catch (Exception e) { }
		}

		ArrayList<AnswerExt> listOfAnswerExt = new ArrayList<AnswerExt>();
		for (int i = 1; i <= 20; i++){
			AnswerExt answerExt = new AnswerExt(idq, idd, idgr, i, "key_" + i);
			listOfAnswerExt.add(answerExt);

			if (sleep > 0){
				try {Thread.sleep(sleep);} catch (Exception e) { }
			}
		}
		q.setListOfAnswersExt(listOfAnswerExt);

		ArrayList<AnswerExtra> listOfAnswerExtra = new ArrayList<AnswerExtra>();
		for (int i = 1; i <= 20; i++){
			AnswerExtra answerExtra = new AnswerExtra("keyval_" + i, "val01", "val02", "val03", "val04", "val05", "val06", "val07", "val08", "val09", "val10", idd, idgr, idq, i);
			listOfAnswerExtra.add(answerExtra);

			if (sleep > 0){
				try {Thread.sleep(sleep);} catch (Exception e) { }
			}
		}
		q.setListOfExtraValueAnswersExtra(listOfAnswerExtra);
	}

	/**
	 * Errors are logged and not thrown, so callers continue even when clearing fails.
	 */
	public void clearPersistence(final String reason){
		try{
			QuestionnairePersistence p = new QuestionnairePersistence(mCurrentQuestionnaire);
			p.clearPersistence("AppDataCollection.clearPersistence->" + reason);
		}catch (Exception err){ Logger.e(err); }
	}

	/**
	 * Writes the open interview to the database. Timer cancellation, the summary PDF, the optional
	 * persistence clear, idgr -1 and CLOSED happen even when a write fails, and only the return
	 * value reports the failure. Only flow-list questions are written here.
	 */
	public boolean storeDataCollection(long endTimeStamp, LocationData lastLocationData, boolean clearPersistence){

		boolean success = false;
		synchronized (_lock){
			cancelTimeoutTimer();
			try{
				int idq = mCurrentQuestionnaire.getIdq();
				int idgr = mCurrentQuestionnaire.getIdgr();

				// The start time is the last-access time set when the interview started.
				String startTimeStampStr = String.valueOf(DateTimeUtil.getTimeStampFromDate(new Date(mCurrentQuestionnaire.getLastAccessTime().getTime())));
				String endTimeStampStr = String.valueOf(endTimeStamp);

				AnswerGroup answerGroup = new AnswerGroup(idq, idgr, startTimeStampStr, endTimeStampStr);

				int answerCount = 0;
				int answerExtCount = 0;
				int answerExtraCount = 0;
				int fileCount = 0;
				int mediaCount = 0;

				// Each question's rows are stamped with the questionnaire's idq and idgr before
				// insertion, so rows restored from a draft or snapshot carry the current group.
				for (int idx = 0, size = mListOfSortedQuestions.size(); idx < size; idx++){
					Question question = mListOfSortedQuestions.get(idx);
					int idd = question.getIdd();

					//Macro questions and these question types have no answer to save
					if (!(question.getMacroTipo() == QuestionType.MACRO_TIPO_FUNZIONE || 
							question.getTipo() == QuestionType.TIPO_RISPOSTA_MESSAGGIO ||
							question.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_MESSAGE ||
							question.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MESSAGE)){

						// A question with no answer writes no answer or extension rows, but its
						// extra and media rows below are still written.
						Answer answer = question.getAnswer();
						if (answer != null){
							//For questions with extra values or files the answers are saved as EXT answers
							//and the master answer gets the value "[[#ext#]]"

							answer.setIdq(idq);
							answer.setIdd(idd);
							answer.setIdgr(idgr);

							// For these types the values live in extension rows. The master
							// answer's value becomes the ext marker only when at least one row
							// exists, so an empty list keeps the original value.
							if (question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA ||
									question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA ||
									question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ ||
									question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ ||
									question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS ||
									question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_MEDIA ||
									question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_DRAW ||
									question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_SUMMARY ||
									question.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_RICERCA_MULTI ||
									question.getTipo() == QuestionType.TIPO_RISPOSTA_PAYMENT){

								ArrayList<AnswerExt> listOfAnswerExt = question.getListOfAnswersExt();
								Logger.d("AppDataCollection.storeDataCollection Saved question: " + question + " answerExt count: " + listOfAnswerExt.size());
								if (listOfAnswerExt.size() > 0){
									for(AnswerExt answerExt : listOfAnswerExt){
										answerExt.setIdq(idq);
										answerExt.setIdd(idd);
										answerExt.setIdgr(idgr);

										//Attachments to upload
										if (question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_DRAW || 
												question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_MEDIA ||
												question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_SUMMARY ||
												question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ ||
												question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_ACQUISIZIONE_TABGENACQ){
											// For attachment types val01 holds the local path; it
											// is replaced by the bare file name only when the file
											// was found and queued, and only then is fileCount
											// raised.
											String fileName = addFileToSend(idq, idd, idgr, answerExt.getProgressivo(), answerExt.getVal01());
											if (fileName != null){
												++fileCount;
												answerExt.setVal01(fileName);
											}
										}

										++answerExtCount;
										AppDb.getInstance().getDAOFactory().getDAOAnswersExt().insertRecord(answerExt, true);
										Logger.d("AppDataCollection.storeDataCollection Saved question: " + question + " answerExt: " + answerExt);

									}

									//Change the value of the master answer (is a dummy answer)
									answer.setVal(ANSWER_VALUE_FOR_ANSWERS_EXT);
								}
							}

							// Save Answer
							++answerCount;
							// Inserted after the extension rows, so the marker value is already in
							// place.
							AppDb.getInstance().getDAOFactory().getDAOAnswers().insertRecord(answer, true);
							Logger.d("AppDataCollection.storeDataCollection Saved question: " + question + " answer: " + answer);
						}
					}

					//Save extra 
					int progressivo = 0;
					if (question.getMacroTipo() != QuestionType.MACRO_TIPO_FUNZIONE){
						ArrayList<AnswerExtra> listOfAnswerExtra = question.getListOfExtraValueAnswersExtra();
						if (listOfAnswerExtra != null && listOfAnswerExtra.size() > 0){
							progressivo = 0;
							for(AnswerExtra answerExtra : listOfAnswerExtra){
								answerExtra.setIdq(idq);
								answerExtra.setIdd(idd);
								answerExtra.setIdgr(idgr);
								// Any progressivo already on the extra row is overwritten by this
								// sequence.
								answerExtra.setProgressivo(++progressivo);
								++answerExtraCount;
								AppDb.getInstance().getDAOFactory().getDAOAnswersExtra().insertRecord(answerExtra, true);
								Logger.d("AppDataCollection.storeDataCollection Saved question: " + question + " answerExtra: " + answerExtra);
							}
						}

						//Save AnswerExtraMedia
						ArrayList<AnswerExtraMedia> listOfAnswerExtraMedia = question.getListOfExtraValueAnswersExtraMedia();
						if (listOfAnswerExtraMedia != null && listOfAnswerExtraMedia.size() > 0){
							for(AnswerExtraMedia answerExtraMedia : listOfAnswerExtraMedia){
								answerExtraMedia.setIdq(idq);
								answerExtraMedia.setIdd(idd);
								answerExtraMedia.setIdgr(idgr);
								answerExtraMedia.setProgressivo(++progressivo);

								// A missing media file still produces a row, with a note instead
								// of a file name, and still counts in mediaCount.
								String fileName = addFileToSend(idq, idd, idgr, answerExtraMedia.getProgressivo(), answerExtraMedia.getLocalPath());
								if (fileName != null){
									answerExtraMedia.setFileName(fileName);
								}else{
									answerExtraMedia.setNotes("Media file not found");
								}
								++mediaCount;
								// Media is stored through its extra-row form in the same
								// answers-extra table.
								AnswerExtra answerExtra = answerExtraMedia.getAnswerExtra();
								AppDb.getInstance().getDAOFactory().getDAOAnswersExtra().insertRecord(answerExtra, true);
								Logger.d("AppDataCollection.storeDataCollection Saved question: " + question + " answerExtraMedia: " + answerExtraMedia);

							}
						}

					}
				}

				// Save last location data (d_idd == 999999999)
				if (lastLocationData != null){
					// The location is saved as one more answer and counted in answerCount.
					Answer answer = new Answer(idq, idgr, 999999999, lastLocationData.getLocationString(), String.valueOf(endTimeStamp));
					++answerCount;
					AppDb.getInstance().getDAOFactory().getDAOAnswers().insertRecord(answer, true);
				}

				//Save the summary of interview
				answerGroup.setSummary(answerCount, answerExtCount, fileCount, answerExtraCount, mediaCount);

				// Archive data into answers_groups
				AppDb.getInstance().getDAOFactory().getDAOAnswersGroups().insertRecord(answerGroup, true);
				// The group row with its counts is inserted after all answer rows.
				Logger.d("AppDataCollection.storeDataCollection Saved answerGroup: " + answerGroup);

				success = true;
			}catch (Exception e) { Logger.e(e); }

			// Runs after the database writes but before idgr is set to -1, because the file name
			// includes idgr.
			saveSummaryHtmlFile();

			// Remove temporary data used for questionnaire
			if (clearPersistence){
				clearPersistence("AppDataCollection.storeDataCollection");
			}

			Logger.d(TAG, "DC record count : " + AppDb.getInstance().getDAOFactory().getDAODcPersistence().getRecordCount());

			// -1 marks that no answer group is open; getCurrentIdgr returns it from now on.
			mCurrentQuestionnaire.setIdgr(-1);
			mDataCollectionStatus = STATUS_DATACOLLECTION_CLOSED;

		}

		return success;
	}

	/**
	 * Discards the in-memory interview only: nothing is stored, persistence and drafts are left as
	 * they are, and the listener is dropped.
	 */
	public void abortDataCollection(){
		synchronized (_lock){
			resetDataCollection();
		}
	}

	/**
	 * Saves a draft with an empty message.
	 */
	public void storeDraftDataCollection(){
		storeDraftDataCollection("");
	}

	/**
	 * Writes the whole state to "<timestamp>.draft" and registers it in the drafts table. The
	 * in-memory state is not reset, but the timer is cancelled and the status becomes CLOSED even
	 * when the save fails.
	 */
	public void storeDraftDataCollection(String message){

		synchronized (_lock){
			cancelTimeoutTimer();
			if (mCurrentQuestionnaire == null) return; // no data collection (e.g. just aborted): nothing to store, no orphan file
			FileOutputStream fos = null;
			String fileName = null;

			try{
				// The same timestamp names the file and is stored in the draft row.
				String timeStamp = String.valueOf(DateTimeUtil.getCurrentTimeStamp());
				fileName = timeStamp + ".draft";
				fos = App.getInstance().openFileOutput(fileName, Context.MODE_PRIVATE);
				writeObject(fos);

				//Insert row into questionnairesdrafts
				int idq = mCurrentQuestionnaire.getIdq();
				int iddr = 0;
				// With the app bar the fixed id makes the next save replace this draft; otherwise
				// a new id is drawn each time.
				if (mAppBarEnable){
					iddr = IDDR_DRAFT_FOR_APP_BAR;
				}else{
					iddr = AppDb.getInstance().getDAOFactory().getDaoUuid().getNext("questionnairesdrafts");
				}
				
				Logger.d("AppDataCollection.storeDraftDataCollection: idq " + mCurrentQuestionnaire.getIdq());

				
				AExtDAOQuestionnairesDrafts dao = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();
				QuestionnaireDraft qd;
				//Delete old draft and its serialized file
				try {
					// Only a draft with this exact id and idq is replaced, together with its file;
					// this repeats only with the fixed app-bar id.
					qd = dao.getRecord(iddr, idq);
					if (qd != null){
						App.getInstance().deleteFile(qd.getDraftFileName()); //Delete serialized data collection file
						dao.deleteRecord(qd);
					}
				} catch (Exception e) {
					Logger.e(e);
				}
				
				// The row keeps the file name so that startDraftDataCollection and deleteAllDraft
				// can find the file.
				qd = new QuestionnaireDraft(idq, iddr, timeStamp, message, fileName);
				dao.insertRecord(qd, true);

			} catch (Exception e) {
				Logger.e(e);
			}finally {
				try{fos.close();}catch(Exception err){} 
			}

			mDataCollectionStatus = STATUS_DATACOLLECTION_CLOSED;
		}
	}

	/**
	 * Deletes every draft row of the questionnaire and its file, including the app-bar draft; a
	 * failure on one draft is logged and the loop continues.
	 */
	public void deleteAllDraft(int idq){
		
		synchronized (_lock){
			
			try{
				AExtDAOQuestionnairesDrafts dao = AppDb.getInstance().getDAOFactory().getDAOQuestionnairesDrafts();
				
				for (Object draft : dao.getRecord()){
					QuestionnaireDraft qd = (QuestionnaireDraft) draft;
					if (qd != null && qd.getIdq() == idq){
						try{
							App.getInstance().deleteFile(qd.getDraftFileName()); //Delete serialized data collection file
							dao.deleteRecord(qd);
							Logger.d("AppDataCollection.deleteAllDraft: deleted " + qd);
						}catch(Exception err){ Logger.e(err); } 
					}
				}
				
			}catch(Exception err){
				Logger.e(err);
			}
		}
	}
	
	/**
	 * Compares steps rather than indexes, so after a leading macro step 1 counts as first.
	 */
	public boolean isFirstQuestion(){
		return mIdxCurrentStep == mIdxFirstStep;
	}

	/**
	 * True when the flow position is the last flow question, including when that question is a
	 * macro.
	 */
	public boolean isLastQuestion(){
		return mIdxCurrentQuestion == mIdxLastQuestion;
	}

	/**
	 * True while at most one step is recorded; after a leading macro that is the single entry at
	 * step 1.
	 */
	public boolean isJustStart(){
		return mHsStepIdx.size() <= 1;
	}

	public int getDataCollectionStatus(){
		return mDataCollectionStatus;
	}

	/**
	 * Counts flow questions, macros included and single-form questions excluded.
	 */
	public int getNumOfQuestions(){
		return mIdxLastQuestion + 1;
	}
	
	/**
	 * Builds the key prefix "<key>||" used to filter a referenced lookup. It returns "" when the
	 * question has no reference, the forced value without separator when forced, and otherwise the
	 * first non-empty key from the visited reference questions. For example, reference 47 answered
	 * "K1" with no column gives "K1||".
	 */
	public String getReferenceValueOfLookup(final Question dataCollectionQuestion){
		
		String s = "";
		try{
			
			// These two early returns skip the separator added at the end.
			if (!dataCollectionQuestion.isReferenced() && !dataCollectionQuestion.isForcedReferenceValue()) 
				return s;
			
			if (dataCollectionQuestion.isForcedReferenceValue()){
				s = dataCollectionQuestion.getForcedReferenceValue();
				return s;
			}
			
			ArrayList<Integer> referenceLookupQuestionId 		= dataCollectionQuestion.getReferenceLookupQuestionId();
			ArrayList<String> referenceLookupTabgenValRef 		= dataCollectionQuestion.getReferenceLookupTabgenValRef();

			// Questions current visualized
			ArrayList<Question> visualizedQuestion = getVisualizedQuestion();
			// Only references to questions already on the visited path are considered in the first
			// pass.
			ArrayList<Integer> iddVisualizedQuestions = new ArrayList<Integer>();
			if (visualizedQuestion != null && visualizedQuestion.size() > 0){
				for (Question questionVisualized : visualizedQuestion)
					iddVisualizedQuestions.add(questionVisualized.getIdd());
			}
			
			int size = referenceLookupQuestionId.size();
			String keyValue = "";
			try{
				for (int idx = 0; idx < size; idx++){
					
					int iddReference = referenceLookupQuestionId.get(idx); //Tabgen values
					// References are tried in list order and the first non-empty key wins.
					if (iddVisualizedQuestions.contains(iddReference)){
						
						keyValue = "";
						Question question = getRawQuestion(iddReference);
						if (question == null)
							continue;
						
						//Check the previous answers
						if (question.getAnswer() != null)
							keyValue = question.getAnswer().getVal();
						
							
						//Use the answerExt for value for table of calendar with name of table like auxiliary. 
						//Example: Data of death of 'Second person' (@svc_01284_XXY) for table like master (@svc_01285_XXY)
						if ((question.getTipo()) == QuestionType.TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA && (!question.isCalendarEventTableIsMaster())){
							// Calendar lookups whose table is not the master take the key from the
							// second extension row, as in nextQuestion.
							ArrayList<AnswerExt> listOfAnswerExt = question.getListOfAnswersExt();
							if (listOfAnswerExt != null && listOfAnswerExt.size() > 1) {
								String d = listOfAnswerExt.get(1).getVal01();
								keyValue = d.substring(d.indexOf("|-|") + 3, d.lastIndexOf("|"));
							}
						}
						
						
						//Decode the key to value using the value of tabgen
						if (referenceLookupTabgenValRef.get(idx).length() > 0 && keyValue.length() > 0){
							
							
							//Get lookup source
							Question tabgenSource = getRawQuestion(iddReference);
							// When a column reference is set, the key is decoded through the
							// referenced question's lookup record; a calendar master uses its
							// events table instead.
							String tableName = tabgenSource.getLookupTableName();
							
							// Per le tabelle calendario con valore master usare la tabella new_items
							if (tabgenSource.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_CALENDARIO_SINGOLA && tabgenSource.isCalendarEventTableIsMaster()){
								tableName = tabgenSource.getCalendarEventsTableName();
							}
							
							TabGen tabgen = AppDb.getInstance().getDAOFactory().getDAOTabGen().getRecord(tableName, keyValue); //Tabgen values
							// The column reference text is parsed as an integer for
							// getReferenceValue.
							int valRef = NumberUtils.convertStringToInteger(referenceLookupTabgenValRef.get(idx));
							keyValue = AppDb.getInstance().getDAOFactory().getDAOTabGen().getReferenceValue(valRef, tabgen);
						}
						
						if (keyValue.length() > 0){
							break;
						}
					}
				}
			}catch(Exception err){
				Logger.e(err);
				// An error in the loop returns the key found so far without the separator.
				return keyValue;
			}

			s = keyValue;
			
			// The fallback takes the first tabgen_ext key of any reference question, visited or
			// not.
			if (s.length() == 0){
				
				//Caso speciale: usa come valore di riferimento la prima chiave presente in tabgen_ext
				//per le domande di riferimento
				size = referenceLookupQuestionId.size();
				for (int idx = 0; idx < size; idx++){
					
					int iddReference = referenceLookupQuestionId.get(idx); //Tabgen values
					Question question = getRawQuestion(iddReference);
					if (question != null){
						String tableName = question.getLookupTableName();
				    	ArrayList<TabGenExt> listOfKey = (ArrayList<TabGenExt>)AppDb.getInstance().getDAOFactory().getDAOTabGenExt().getRecord(tableName, iddReference);
				    	if (listOfKey.size() > 0)
				    		s = listOfKey.get(0).getKey();
				    	if (s.length() > 0)
				    		break;
					}
				}
			}
			

			// Appended even when no key was found, giving "||".
			s = s + LOOKUP_KEY_FIELD_VALUE_SEPARATOR;
			
		}catch(Exception err){ Logger.e(err); }
		return s;
	}

	/**
	 * Collects the keys already stored for this question's idq and idd from the answers table,
	 * without filtering by answer group. Plain answers contribute their value, and marker answers
	 * contribute the keys of the extension rows.
	 */
	public ArrayList<String> getTabgenKeyInAnswerOfQuestion(final Question dataCollectionQuestion){
		
		ArrayList<String> listOfOldKey = new ArrayList<String>();
		if (dataCollectionQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || 
				dataCollectionQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || 
				dataCollectionQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || 
				dataCollectionQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || 
				dataCollectionQuestion.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){

			int idq = dataCollectionQuestion.getIdq();
			int idd = dataCollectionQuestion.getIdd();
			
			try{
				AExtDAOAnswersExt daoAnswersExt = AppDb.getInstance().getDAOFactory().getDAOAnswersExt();
				for (Answer answer : AppDb.getInstance().getDAOFactory().getDAOAnswers().getRecord(idq, idd)){
					String val = answer.getVal();
					// A marker answer means the keys live in the extension rows.
					if (val.equals(ANSWER_VALUE_FOR_ANSWERS_EXT)){
						for (Object item : daoAnswersExt.getRecord(idq, idd)){
							AnswerExt answerExt = (AnswerExt) item;
							String keyval = answerExt.getKeyval();
							// The key sits between "|-|" and the final character; for example,
							// "@t|-|K5|" gives "K5".
							listOfOldKey.add(keyval.substring(keyval.indexOf("|-|") + 3, keyval.length()-1));
						}
					}else{
						listOfOldKey.add(val);
					}
				}
			}catch(Exception err){ Logger.e(err); }
		}
		return listOfOldKey;
	}


	/**
	 * Sums amounts over the question's extension rows that carry a tabgen record; only opcode 6
	 * contributes, so any other opcode returns 0.
	 */
	public double getComputeValueOfLookupQuestion(int iddQuestion, int opcode){

		//ATTENZIONE: i calcoli ignorano la moneta

		double rs = 0;

		try{

			Question question = getRawQuestion(iddQuestion);
			if (question != null){
				if (question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ || 
						question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA || 
						question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_ESPLOSA_ITEMS || 
						question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_RICERCA || 
						question.getMacroTipo() == QuestionType.MACRO_TIPO_RISPOSTA_LOOKUP_GRIGLIA_RICERCA){

					ArrayList<AnswerExt> listOfAnswerExt = question.getListOfAnswersExt();
					if (listOfAnswerExt != null){
						for (AnswerExt answerExt : listOfAnswerExt){
							TabGen tg = answerExt.getTg();
							double d = 0;
							if (tg != null){
								switch(opcode){
								case 6: // Total value (price)

									// Grid rows multiply amount by the quantity in val01; for
									// example, amounts 2.5 and 1 with quantities "4" and "3" give
									// 10 + 3 = 13. A non-numeric quantity counts as 0.
									if (question.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_INTERA || question.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ESPLOSA_GRIGLIA_DECIMALE){
										d = tg.getAmount() * NumberUtils.convertStringToDouble(answerExt.getVal01(), 0); //Moltiplica l'importo (prezzo) per la quantita'
									}else if (question.getTipo() == QuestionType.TIPO_RISPOSTA_LOOKUP_ACQUISIZIONE_TABGENACQ){
										// Acquisition rows count only when their tabgen-acq row is
										// marked as quantity.
										TabGenAcq tga = answerExt.getTga();
										if (tga != null && tga.isQta()){ //Importo da attribuire alla quantita'
											d = NumberUtils.convertStringToDouble(answerExt.getVal01(), 0) * tg.getAmount();
										}else{
											d = 0;
										}
									}else{
										d = tg.getAmount(); //Restituisce l'importo
									}
									break;
								}
								// Rows without a tabgen record add nothing.
								rs += d;
							}
						}
					}
				}
			}
		}catch(Exception err){ Logger.e(err); }

		return rs;
	}

	/**
	 * Masks "||" before splitting on "|": "A||B|C" becomes "A<<>>B|C", which splits into "A<<>>B"
	 * and "C".
	 */
	public static String replaceLookupSeparatorWithUtilSeparator(String s){
		return StringUtils.replace(s, LOOKUP_KEY_FIELD_VALUE_SEPARATOR, LOOKUP_APP_SEPARATOR);
	}

	/**
	 * Restores "||" in a single token after the split, so "A<<>>B" becomes "A||B".
	 */
	public static String replaceUtilSeparatorWithLookupSeparator(String s){
		return StringUtils.replace(s, LOOKUP_APP_SEPARATOR, LOOKUP_KEY_FIELD_VALUE_SEPARATOR);
	}

}
