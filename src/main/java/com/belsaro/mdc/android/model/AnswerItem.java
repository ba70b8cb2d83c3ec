/*
 * Holds one selectable answer choice: a description, a return value, two integer identifiers and
 * an itemorder that sets its position. Both compareTo and compare rank items only by itemorder,
 * ascending. Sorting a list of these orders the choices by that number, and under a stable sort
 * items with equal itemorder keep their relative order.
 */
package com.belsaro.mdc.android.model;

import com.belsaro.android.lib.model.JSONModel;

/**
 * Valore di risposta di una domanda, con descrizione, valore di ritorno
 * e ordine di disposizione.
 */
public class AnswerItem extends JSONModel implements Comparable {

	private static final long serialVersionUID = 3050471824709998591L;
	
	public static final int SORT_TYPE_ITEMORDER 	= 1; 
	
    private String desc; 
    private String varreturn;
    private int idi;
    private int idri;
    private int itemorder;
 
    public AnswerItem(String desc, String varreturn, int idi, int idri, int itemorder) {    	
    	this.desc = desc;
    	this.varreturn = varreturn;
    	this.idi = idi;
    	this.idri = idri;
    	this.itemorder = itemorder;
    }

    public String getDesc() {
        return desc;
    }

    public String getVarreturn() {
        return varreturn;
    }

    public int getIdi() {
        return idi;
    }

    public int getIdri() {
        return idri;
    }

    public int getItemorder() {
        return itemorder;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setVarreturn(String varreturn) {
        this.varreturn = varreturn;
    }

    public void setIdi(int idi) {
        this.idi = idi;
    }

    public void setIdri(int idri) {
        this.idri = idri;
    }

    public void setItemorder(int itemorder) {
        this.itemorder = itemorder;
    }  

    @Override
    public String toString() {
        return "AnswerItem [desc=" + desc + ", varreturn=" + varreturn
                + ", idi=" + idi + ", idri=" + idri + ", itemorder="
                + itemorder + "]";
    }	
    
    /**
     * Confronta due AnswerItem secondo il tipo di ordinamento indicato
     * @param another
     * @param type
     * @return
     */
    public int compare (Object another, int type) {
    	
    	// Only SORT_TYPE_ITEMORDER is handled; any other type leaves ret at 0, so every pair
    	// compares as equal. The cast throws ClassCastException for a non-AnswerItem argument, and
    	// a null argument fails on getItemorder.
    	int ret = 0;
    	AnswerItem other = (AnswerItem) another;
    	if (type == SORT_TYPE_ITEMORDER) {
    		
			if (this.getItemorder() < other.getItemorder()) {
			
				ret = -1;
			} else if (this.getItemorder() > other.getItemorder()) {
				
				ret = 1;
			}
    	}
    	return ret;
    }    
    
	/**
	 * Permette di ordinare gli AnswerItem per itemorder
	 * @param another
	 * @return
	 */
	@Override
	public int compareTo(Object another) {
		int ret = 0;
		AnswerItem other = (AnswerItem) another;
		// Compares with < and > instead of subtracting, so extreme values such as
		// Integer.MIN_VALUE against Integer.MAX_VALUE cannot overflow. Itemorder 2 against 5 gives
		// -1, 5 against 2 gives 1, and equal values give 0. A non-AnswerItem argument throws
		// ClassCastException at the cast above.
		if (this.getItemorder() < other.getItemorder()) {
			
			ret = -1;
		} else if (this.getItemorder() > other.getItemorder()) {
			
			ret = 1;
		}		
		return ret;
	}	
}
