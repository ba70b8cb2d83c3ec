package com.belsaro.mdc.android.model;

import com.belsaro.mdc.android.app.AppParam;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;

/**
 * A questionnaire together with its extension (QuestionnaireExt) and the values the app keeps for it:
 * the answers group being filled (idgr, -1 when none), the last access and the last sync time
 * (param table, AExtDAOQuestionnaires). Serializable: the running data collection is stored with it.
 */
public class AExtQuestionnaire extends Questionnaire {

	private static final long serialVersionUID = 1L;

	private QuestionnaireExt mQuestionnaireExt;
	/**
	 * -1 means no answers group is being filled.
	 */
	private int mIdgr = -1;
	/**
	 * Date(0), the epoch, stands for never, so it is older than any real access or sync time.
	 */
	private Date mLastAccessTime = new Date(0);
	private Date mLastSyncTime = new Date(0);

	public AExtQuestionnaire(Questionnaire q, QuestionnaireExt qExt) {
		// Copies the base fields of q; qExt is kept as the same object.
		this(q.getIdq(), q.getDesc(), q.getLang(), q.getEnabled(), qExt);
	}

	public AExtQuestionnaire(int idq, String desc, String lang, int enabled, QuestionnaireExt qExt) {
		super(idq, desc, lang, enabled);
		this.mQuestionnaireExt = qExt;
	}

	public QuestionnaireExt getQuestionnaireExt() {
		return mQuestionnaireExt;
	}

	public int getIdgr() {
		return mIdgr;
	}

	public void setIdgr(int idgr) {
		this.mIdgr = idgr;
	}

	public Date getLastAccessTime() {
		return mLastAccessTime;
	}

	public void setLastAccessTime(Date lastAccessTime) {
		this.mLastAccessTime = lastAccessTime;
	}

	public Date getLastSyncTime() {
		return mLastSyncTime;
	}

	public void setmLastSyncTime(Date lastSyncTime) {
		this.mLastSyncTime = lastSyncTime;
	}

	/**
	 * The description as plain text for titles and buttons: HTML tags removed, entities of the common
	 * kind decoded, trimmed.
	 */
	public String getNormalizedDesc() {
		String desc = StringUtils.defaultString(getDesc());
		// The <br> forms become a space before the other tags are removed, so "A<br/>B" gives "A
		// B", not "AB".
		desc = desc.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", "");
		// replaceEach does one pass without re-replacing its output: "&amp;lt;" becomes "&lt;",
		// not "<".
		desc = StringUtils.replaceEach(desc, new String[]{"&nbsp;", "&amp;", "&lt;", "&gt;", "&quot;", "&#39;"},
				new String[]{" ", "&", "<", ">", "\"", "'"});
		return desc.trim();
	}

	/**
	 * The icon a script set for this questionnaire (base64, param table category
	 * ParamTableQuestionnaireCustomIcon.PARAM_CATEGORY), "" when none.
	 */
	public String getCustomImg() {
		// The row is looked up by the questionnaire id written as text.
		ParamTable param = AppParam.getInstance().getParam(ParamTableQuestionnaireCustomIcon.PARAM_CATEGORY, String.valueOf(getIdq()));
		if (param == null) {
			return "";
		}
		return StringUtils.defaultString(new ParamTableQuestionnaireCustomIcon(param).getCustomIcon());
	}
}
