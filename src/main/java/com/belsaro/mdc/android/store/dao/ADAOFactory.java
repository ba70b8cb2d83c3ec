/*
 * Keeps at most one instance of each DAO class, built on first request from AppDb.getInstance()
 * and cached in a private field until closeAll closes it and clears the field. The getters and
 * closeAll share these fields. After closeAll, a DAO obtained earlier has had close() called on
 * it, while the matching getter now builds and returns a different object. deleteAllTables does
 * nothing here unless a subclass overrides it.
 */
package com.belsaro.mdc.android.store.dao;

import com.belsaro.mdc.android.app.AppDb;

/**
 *        DAOFactory
 *        This is the class responsible for returning the DAO objects, each created lazily on the
 *        AppDb instance.
 */
@SuppressWarnings("WeakerAccess")
public abstract class ADAOFactory {


    // ---------------------------------------------------------------------
    // Declaration
    // ---------------------------------------------------------------------

    private AExtDAOAnswers                  daoAnswers;
    /**
     * One cache slot per DAO class; null means the DAO has not been built yet, or was closed by
     * closeAll.
     */
    private AExtDAOAnswersExt               daoAnswersExt;
    private AExtDAOAnswersGroups            daoAnswersGroups;
    private AExtDAOAnswersItems             daoAnswersItems;
    private AExtDAOConfig                   daoConfig;
    private AExtDAOQuestionnaires           daoQuestionnaires;
    private AExtDAOQuestionnairesDrafts     daoQuestionnairesDrafts;
    private AExtDAOQuestionnairesExt        daoQuestionnairesExt;
    private AExtDAOQuestionnairesGroups     daoQuestionnairesGroups;
    private AExtDAOQuestions                daoQuestions;
    private AExtDAOQuestionsExt             daoQuestionsExt;
    private AExtDAOQuestionsActions         daoQuestionsActions;
    private AExtDAOUuid                     daoUuid;
    private AExtDAOTabGen                   daoTabGen;
    /**
     * Filled by getDAOTabGenSegment; the field name differs from the getter and class names.
     */
    private AExtDAOTabGenSegment            daoTabGenFirstSegment;
    private AExtDAOTabGenExt                daoTabGenExt;
    private AExtDAOTabGenDef                daoTabGenDef;
    private AExtDAOTabGenAcq                daoTabGenAcq;
    private AExtDAOTabGenLocalSortOrder     daoTabGenLocalSortOrder;
    private AExtDAOTranslation              daoTranslation;
    private AExtDAOScripts                  daoScripts;
    private AExtDAOParamTable               daoParamTable;
    private AExtDAOCalendarEvents           daoCalendarEvents;
    private AExtDAONotificationHistory      daoNotificationHistory;
    private AExtDAOAnswersExtra             daoAnswersExtra;
    private AExtDAOActionLog                daoActionLog;
    private AExtDAODcPersistence            daoDcPersistence;
    private AExtDAOMagicData                daoMagicData;
    /**
     * Each of the 29 fields is named in four places: its declaration, the constructor, one getter
     * that builds it and one block in closeAll that closes it. A DAO left out of closeAll would
     * stay open and cached after closeAll runs.
     */
    private AExtDAOTabs                     daoTabs;



    // ---------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------

    public ADAOFactory() {
        // Initialize class fields
        daoAnswers                  = null;
        // Every field starts null, so no DAO exists until its getter runs; the getters test for
        // null to decide whether to build one.
        daoAnswersExt               = null;
        daoAnswersGroups            = null;
        daoAnswersItems             = null;
        daoConfig                   = null;
        daoQuestionnaires           = null;
        daoQuestionnairesExt        = null;
        daoQuestionnairesGroups     = null;
        daoQuestionnairesDrafts     = null;
        daoQuestions                = null;
        daoQuestionsActions         = null;
        daoQuestionsExt             = null;
        daoUuid                     = null;
        daoTabGen                   = null;
        daoTabGenFirstSegment       = null;
        daoTabGenExt                = null;
        daoTabGenDef                = null;
        daoTabGenAcq                = null;
        daoTabGenLocalSortOrder     = null;
        daoTranslation              = null;
        daoScripts                  = null;
        daoParamTable               = null;
        daoCalendarEvents           = null;
        daoNotificationHistory      = null;
        daoAnswersExtra             = null;
        daoActionLog                = null;
        daoDcPersistence            = null;
        daoMagicData                = null;
        daoTabs                     = null;

    }


    // ---------------------------------------------------------------------
    // Get database connection and query
    // ---------------------------------------------------------------------
    public AExtDAOAnswers getDAOAnswers() {
        // Lazy pattern used by every getter below: build the DAO with the current AppDb instance
        // only when the field is null, then return the cached one, so repeated calls return the
        // same object until closeAll resets the field.
        if (daoAnswers == null)
            daoAnswers = new AExtDAOAnswers(AppDb.getInstance());
        // Never returns null, since the field is either already set or has just been assigned a
        // new object; if the DAO constructor throws, the field stays null and the next call tries
        // again.
        return daoAnswers;
    }

    public AExtDAOAnswersExt getDAOAnswersExt() {
        if (daoAnswersExt == null)
            daoAnswersExt = new AExtDAOAnswersExt(AppDb.getInstance());
        return daoAnswersExt;
    }

    public AExtDAOAnswersGroups getDAOAnswersGroups() {
        if (daoAnswersGroups == null)
            daoAnswersGroups = new AExtDAOAnswersGroups(AppDb.getInstance());
        return daoAnswersGroups;
    }

    public AExtDAOAnswersItems getDAOAnswersItems() {
        if (daoAnswersItems == null)
            daoAnswersItems = new AExtDAOAnswersItems(AppDb.getInstance());
        return daoAnswersItems;
    }

    public AExtDAOConfig getDAOConfig() {
        if (daoConfig == null)
            daoConfig = new AExtDAOConfig(AppDb.getInstance());
        return daoConfig;
    }

    public AExtDAOQuestionnaires getDAOQuestionnaires() {
        if (daoQuestionnaires == null)
            daoQuestionnaires = new AExtDAOQuestionnaires(AppDb.getInstance());
        return daoQuestionnaires;
    }

    public AExtDAOQuestionnairesExt getDAOQuestionnairesExt() {
        if (daoQuestionnairesExt == null)
            daoQuestionnairesExt= new AExtDAOQuestionnairesExt(AppDb.getInstance());
        return daoQuestionnairesExt;
    }

    public AExtDAOQuestionnairesGroups getDAOQuestionnairesGroups() {
        if (daoQuestionnairesGroups == null)
            daoQuestionnairesGroups = new AExtDAOQuestionnairesGroups(AppDb.getInstance());
        return daoQuestionnairesGroups;
    }

    public AExtDAOQuestionnairesDrafts getDAOQuestionnairesDrafts() {
        if (daoQuestionnairesDrafts == null)
            daoQuestionnairesDrafts = new AExtDAOQuestionnairesDrafts(AppDb.getInstance());
        return daoQuestionnairesDrafts;
    }

    public AExtDAOQuestions getDAOQuestions() {
        if (daoQuestions == null)
            daoQuestions = new AExtDAOQuestions(AppDb.getInstance());
        return daoQuestions;
    }

    /**
     * Named getDAOQuestionExt in the singular, while it returns the daoQuestionsExt DAO.
     */
    public AExtDAOQuestionsExt getDAOQuestionExt() {
        if (daoQuestionsExt == null)
            daoQuestionsExt = new AExtDAOQuestionsExt(AppDb.getInstance());
        return daoQuestionsExt;
    }

    public AExtDAOQuestionsActions getDAOQuestionsActions() {
        if (daoQuestionsActions == null)
            daoQuestionsActions = new AExtDAOQuestionsActions(AppDb.getInstance());
        return daoQuestionsActions;
    }

    /**
     * Spelled getDaoUuid, unlike the getDAO prefix of the other getters.
     */
    public AExtDAOUuid getDaoUuid() {
        // The AppDb instance is fetched only when the DAO is built, not on each call, so the
        // cached DAO keeps the object it was given until closeAll clears it.
        if (daoUuid == null) {
            daoUuid = new AExtDAOUuid(AppDb.getInstance());
        }
        return daoUuid;
    }

    public AExtDAOTabGen getDAOTabGen() {
        if (daoTabGen == null)
            daoTabGen = new AExtDAOTabGen(AppDb.getInstance());
        return daoTabGen;
    }

    @SuppressWarnings("unused")
    public AExtDAOTabGenSegment getDAOTabGenSegment() {
        // Caches into daoTabGenFirstSegment, which closeAll also closes and clears.
        if (daoTabGenFirstSegment == null)
            daoTabGenFirstSegment = new AExtDAOTabGenSegment(AppDb.getInstance());
        return daoTabGenFirstSegment;
    }

    public AExtDAOTabGenExt getDAOTabGenExt() {
        if (daoTabGenExt == null)
            daoTabGenExt= new AExtDAOTabGenExt(AppDb.getInstance());
        return daoTabGenExt;
    }

    public AExtDAOTabGenDef getDAOTabGenDef() {
        if (daoTabGenDef == null)
            daoTabGenDef = new AExtDAOTabGenDef(AppDb.getInstance());
        return daoTabGenDef;
    }

    public AExtDAOTabGenAcq getDAOTabGenAcq() {
        if (daoTabGenAcq == null)
            daoTabGenAcq = new AExtDAOTabGenAcq(AppDb.getInstance());
        return daoTabGenAcq;
    }

    @SuppressWarnings("unused")
    public AExtDAOTabGenLocalSortOrder getDAOTabGenLocalSortOrder() {
        if (daoTabGenLocalSortOrder == null)
            daoTabGenLocalSortOrder = new AExtDAOTabGenLocalSortOrder(AppDb.getInstance());
        return daoTabGenLocalSortOrder;
    }

    public AExtDAOTranslation getDAOTranslation() {
        if (daoTranslation == null) {
            daoTranslation = new AExtDAOTranslation(AppDb.getInstance());
        }
        return daoTranslation;
    }

    /**
     * Returns the daoScripts DAO although the getter name is singular.
     */
    public AExtDAOScripts getDAOScript() {
        if (daoScripts == null) {
            daoScripts = new AExtDAOScripts(AppDb.getInstance());
        }
        return daoScripts;
    }

    public AExtDAOParamTable getDAOParamTable() {
        if (daoParamTable == null) {
            daoParamTable = new AExtDAOParamTable(AppDb.getInstance());
        }
        return daoParamTable;
    }

    public AExtDAOCalendarEvents getDAOCalendarEvents() {
        if (daoCalendarEvents == null) {
            daoCalendarEvents = new AExtDAOCalendarEvents(AppDb.getInstance());
        }
        return daoCalendarEvents;
    }

    public AExtDAONotificationHistory getDAONotificationHistory() {
        if (daoNotificationHistory == null) {
            daoNotificationHistory = new AExtDAONotificationHistory(AppDb.getInstance());
        }
        return daoNotificationHistory;
    }

    public AExtDAOAnswersExtra getDAOAnswersExtra() {
        if (daoAnswersExtra == null) {
            daoAnswersExtra = new AExtDAOAnswersExtra(AppDb.getInstance());
        }
        return daoAnswersExtra;
    }

    public AExtDAOActionLog getDAOActionLog() {
        if (daoActionLog == null) {
            daoActionLog = new AExtDAOActionLog(AppDb.getInstance());
        }
        return daoActionLog;
    }

    public AExtDAODcPersistence getDAODcPersistence() {
        if (daoDcPersistence == null) {
            daoDcPersistence = new AExtDAODcPersistence(AppDb.getInstance());
        }
        return daoDcPersistence;
    }

    public AExtDAOMagicData getDAOMagicData() {
        if (daoMagicData == null) {
            daoMagicData = new AExtDAOMagicData(AppDb.getInstance());
        }
        return daoMagicData;
    }

    public AExtDAOTabs getDAOTabs() {
        if (daoTabs == null) {
            daoTabs = new AExtDAOTabs(AppDb.getInstance());
        }
        return daoTabs;
    }


    // ---------------------------------------------------------------------
    // Database connection/query close
    // ---------------------------------------------------------------------
    public void closeAll() {
        // Closes each DAO that has been built and sets its field back to null, so a second call
        // finds nothing to close and the next getter builds a new DAO; DAOs never requested are
        // skipped, not built. An exception thrown by any close() stops the method, leaving the
        // DAOs after it open and still cached.
        if (daoAnswers != null) {
            // Close before clearing: once the field is null, this factory holds no other reference
            // with which to close the DAO.
            daoAnswers.close();
            daoAnswers = null;
        }

        if (daoAnswersExt != null) {
            daoAnswersExt.close();
            daoAnswersExt = null;
        }

        if (daoAnswersGroups != null) {
            daoAnswersGroups.close();
            daoAnswersGroups = null;
        }

        if (daoAnswersItems != null) {
            daoAnswersItems.close();
            daoAnswersItems = null;
        }

        if (daoConfig != null) {
            daoConfig.close();
            daoConfig = null;
        }

        // daoQuestionnairesGroups, daoQuestionnairesDrafts and daoQuestionsActions are also
        // closed and reset here, like the others.
        if (daoQuestionnaires != null) {
            daoQuestionnaires.close();
            daoQuestionnaires = null;
        }

        if (daoQuestionnairesExt != null) {
            daoQuestionnairesExt.close();
            daoQuestionnairesExt = null;
        }

        if (daoQuestionnairesGroups != null) {
            daoQuestionnairesGroups.close();
            daoQuestionnairesGroups = null;
        }

        if (daoQuestionnairesDrafts != null) {
            daoQuestionnairesDrafts.close();
            daoQuestionnairesDrafts = null;
        }

        if (daoQuestionsActions != null) {
            daoQuestionsActions.close();
            daoQuestionsActions = null;
        }

        if (daoQuestions != null) {
            daoQuestions.close();
            daoQuestions = null;
        }

        if (daoQuestionsExt != null) {
            daoQuestionsExt.close();
            daoQuestionsExt = null;
        }

        if (daoUuid != null) {
            daoUuid.close();
            daoUuid = null;
        }

        // Each block handles its own field, so the order of these blocks only sets the order of
        // the close() calls; it does not depend on the order in which the DAOs were built.
        if (daoTabGen != null) {
            daoTabGen.close();
            daoTabGen = null;
        }

        if (daoTabGenFirstSegment != null) {
            daoTabGenFirstSegment.close();
            daoTabGenFirstSegment = null;
        }

        if (daoTabGenExt != null) {
            daoTabGenExt.close();
            daoTabGenExt = null;
        }

        if (daoTabGenDef != null) {
            daoTabGenDef.close();
            daoTabGenDef = null;
        }

        if (daoTabGenAcq != null) {
            daoTabGenAcq.close();
            daoTabGenAcq = null;
        }

        if (daoTabGenLocalSortOrder != null) {
            daoTabGenLocalSortOrder.close();
            daoTabGenLocalSortOrder = null;
        }

        if (daoTranslation != null) {
            daoTranslation.close();
            daoTranslation = null;
        }

        if (daoScripts != null) {
            daoScripts.close();
            daoScripts = null;
        }

        if (daoParamTable != null) {
            daoParamTable.close();
            daoParamTable = null;
        }

        if (daoCalendarEvents != null) {
            daoCalendarEvents.close();
            daoCalendarEvents = null;
        }

        if (daoNotificationHistory != null) {
            daoNotificationHistory.close();
            daoNotificationHistory = null;
        }

        if (daoAnswersExtra != null) {
            daoAnswersExtra.close();
            daoAnswersExtra = null;
        }

        if (daoActionLog != null) {
            daoActionLog.close();
            daoActionLog = null;
        }

        if (daoDcPersistence != null) {
            daoDcPersistence.close();
            daoDcPersistence = null;
        }

        if (daoMagicData != null) {
            daoMagicData.close();
            daoMagicData = null;
        }

        // After this last block, provided no close() threw, every field is null again, the same
        // state the constructor sets up.
        if (daoTabs != null) {
            daoTabs.close();
            daoTabs = null;
        }
    }


    // ---------------------------------------------------------------------
    // Drop all tables
    // ---------------------------------------------------------------------
    public void deleteAllTables() {
        // Empty here; subclasses may override it
    }

}
