package com.belsaro.mdc.android.app;

import java.util.HashMap;

public class AppNavigation {

	//Singleton instance
	private static AppNavigation instance = null;
	
	/**
	 * Struttura dati per contenere i parametri di navigazione
	 */
	private static class NavData {
		
		private int idd;
		private int idq;
		
		/**
		 * The argument order is the query id first and then the store id, which is the reverse of
		 * the field order.
		 */
		public NavData(int mIdQuery, int mIdDeposito) {
			this.idq = mIdQuery;
			this.idd = mIdDeposito;
		}
	}
	
	/**
	 * Maps a navigation key to its query and store ids. A later put with the same key replaces the
	 * earlier entry.
	 */
	private HashMap<String, NavData> mHsNav;
	
	/**
	 * Costruttore privato
	 */
	private AppNavigation() {
		mHsNav = new HashMap<String, AppNavigation.NavData>();
	}

	/**
	 * Restituisce l'istanza singleton
	 */
	public static AppNavigation getInstance() {
		if (instance == null) {
			instance = new AppNavigation();
		}
		return instance;
	}
	
	/**
	 * Memorizza i dati di navigazione
	 * 
	 * @param idFrom
	 * @param idTo
	 * @param mIdQuery
	 * @param mIdDeposito
	 */
	public void setShowFrom(int idFrom, int idTo, int mIdQuery, int mIdDeposito) {
		
		//Costruisco la key di navigazione
		String key = idFrom + "-" + idTo;
		
		//Costruisco l'oggetto contenente i parametri di navigazione
		NavData navData = new NavData(mIdQuery, mIdDeposito);
		
		//Memorizzo i parametri di navigazione
		mHsNav.put(key, navData);
		
	}
}
