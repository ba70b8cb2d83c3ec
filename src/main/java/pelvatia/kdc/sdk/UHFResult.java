/*
 * Groups two optional parameter sets, one for a select command and one for a query command.
 * Package code sets them through package-private setters, and callers read them through public
 * getters. Either getter returns null if its setter was never called. Each nested class takes all
 * its values in one constructor and offers only getters, so its fields are set once, at
 * construction.
 */
package pelvatia.kdc.sdk;

public class UHFResult
{

	private SelectParameter selectParameter;
	private QueryParameter queryParameter;
	UHFResult() {}

	public SelectParameter GetSelectParameter() { return this.selectParameter; }

	void setSelectParameter(SelectParameter selectParameter) { this.selectParameter = selectParameter; }

	public QueryParameter GetQueryParameter() { return this.queryParameter; }

	void setQueryParameter(QueryParameter queryParameter) { this.queryParameter = queryParameter; }

	//	-- Select Cmd Parameter
	//	Target Action MemBank Pointer Length MaskData IsTruncated
	public static class SelectParameter
	{

		private int target;
		private int action;
		private KDCConstants.UHFMemoryBank memBank;
		private int pointer;
		private int length;
		private byte[] maskData;
		private boolean isTruncated;

		/**
		 * Stores maskData by reference with no copy, and GetMaskData returns that same array.
		 */
		SelectParameter(int target, int action, KDCConstants.UHFMemoryBank memBank, int pointer, int length,
						byte[] maskData, boolean isTruncated) {
			this.target     = target;
			this.action     = action;
			this.memBank    = memBank;
			this.pointer    = pointer;
			this.length     = length;
			this.maskData   = maskData;
			this.isTruncated = isTruncated;
		}

		public int GetTarget() {
			return this.target;
		}

		public int GetAction() {
			return this.action;
		}

		public KDCConstants.UHFMemoryBank GetMemoryBank() { return this.memBank; }

		public int GetPointer() { return this.pointer; }

		public int GetLength() {
			return this.length;
		}

		public byte[] GetMaskData() {
			return this.maskData;
		}

		public boolean IsTruncated() {
			return this.isTruncated;
		}
	}

	//	-- QueryCmd Parameter
	//	Dr		Cycles		TRext	Sel		Session		Target		SlotNum
	public static class QueryParameter
	{
		private int dr;
		private int cycle;
		private int tRext;
		private int sel;
		private int session;
		private int target;
		private int slotNum;

		/**
		 * Stores all seven values as given, with no range checks. GetCycles returns the value
		 * passed here as cycle.
		 */
		QueryParameter(int dr, int cycle, int tRext, int sel, int session, int target, int slotNum)
		{
			this.dr			= dr;
			this.cycle		= cycle;
			this.tRext		= tRext;
			this.sel		= sel;
			this.session	= session;
			this.target		= target;
			this.slotNum	= slotNum;
		}

		public int GetDr()
		{ return this.dr; }

		public int GetCycles()
		{ return this.cycle; }

		public int GetTRext()
		{ return this.tRext; }

		public int GetSel()
		{ return this.sel; }

		public int GetSession()
		{ return this.session; }

		public int GetTarget()
		{ return this.target; }

		public int GetSlotNum()
		{ return this.slotNum; }
	}

}
