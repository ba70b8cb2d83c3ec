/*
 * Persistence keyed by a questionnaire's idgr and idq alone, without the idd a question key also
 * carries. Clearing logs the caller's tag, then asks the DAO to delete records matching that
 * partial key, logging rather than throwing on failure.
 */
package com.belsaro.mdc.android.model.persistence;

import com.belsaro.mdc.android.app.AppDb;
import com.belsaro.mdc.android.log.Logger;
import com.belsaro.mdc.android.model.AExtQuestionnaire;

public class QuestionnairePersistence extends Persistence {

    public static final String TAG = "Q_PERSISTENCE";

    public QuestionnairePersistence(AExtQuestionnaire questionnaire) {
        addPKeyField("idgr", questionnaire.getIdgr());
        addPKeyField("idq", questionnaire.getIdq());
    }

    /**
     * Clear the database persistence of the specific questionnaire
     */
    @Override
    public void clearPersistence(String from) {
        Logger.d(TAG, "clearPersistence, from: " + from);
        try {
            AppDb.getInstance().getDAOFactory().getDAODcPersistence().deleteRecordByPartialPKey(this.getPkey());
        } catch (Exception ignore) {
            Logger.e(ignore);
        }
    }
}
