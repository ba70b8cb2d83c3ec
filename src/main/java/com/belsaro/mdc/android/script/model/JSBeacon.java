/*
 * Copies an MdcBeacon's readings into public fields and, through getScript, emits a JavaScript
 * constructor with one parameter per field. The emitted text never reads the field values, so
 * every instance, including one from the no-arg constructor, yields the same script.
 */
package com.belsaro.mdc.android.script.model;

import com.belsaro.mdc.android.model.MdcBeacon;

public class JSBeacon extends AJSModel {
	   public int typeCode; 		
	   public String id1 ;
	   public String id2 ;
	   public String id3 ;
	   public int serviceUuid ;  	
	   public double distance;   	
	   public int manufacturer ;    
	   public int rssi ;          
	   public int txPower ; 
	  
	   
	   
	   /**
	    * Takes a snapshot at construction, so later changes to the MdcBeacon do not show here; a
	    * null beacon throws NullPointerException on the first getter.
	    */
	   public JSBeacon(MdcBeacon beacon) {
		   this.typeCode = beacon.getTypeCode(); 		
		   this.id1 = beacon.getId1() ;
		   this.id2 = beacon.getId2() ;
		   this.id3 = beacon.getId3() ;
		   this.serviceUuid = beacon.getServiceUuid() ;  	
		   this.distance = beacon.getDistance();   	
		   this.manufacturer = beacon.getManufacturer() ;    
		   this.rssi = beacon.getRssi() ;          
		   this.txPower = beacon.getTxPower() ; 
	   }
	   
	   public JSBeacon() {
	   }
	   
	   public String getScript() {
			String result = "";
			// Script code must pass the nine arguments in exactly this order, because each
			// parameter is assigned to the property of the same name.
			result = result + "function JSBeacon(typeCode,id1,id2,id3,serviceUuid,distance,manufacturer,rssi,txPower) {\n";
			result = result + "     this.typeCode = typeCode;\n";
			result = result + "     this.id1 = id1;\n";
			result = result + "     this.id2 = id2;\n";
			result = result + "     this.id3 = id3;\n";
			result = result + "     this.serviceUuid = serviceUuid;\n";
			result = result + "     this.distance = distance;\n";
			result = result + "     this.manufacturer = manufacturer;\n";
			result = result + "     this.rssi = rssi;\n";
			result = result + "     this.txPower = txPower;\n";
			result = result + "}\n\n";
			return result;
		}
	   
}
