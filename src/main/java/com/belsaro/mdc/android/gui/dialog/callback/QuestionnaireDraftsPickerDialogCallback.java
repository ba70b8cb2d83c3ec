/*
 * Callback receiving the QuestionnaireDraft the user picked in a drafts picker.
 */
package com.belsaro.mdc.android.gui.dialog.callback;

import com.belsaro.mdc.android.model.QuestionnaireDraft;

public interface QuestionnaireDraftsPickerDialogCallback
{
	public void onDraftSelected(QuestionnaireDraft selectedDraft);
}
