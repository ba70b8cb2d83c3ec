/*
 * Keeps a process-wide registry of named, typed attributes tied to an owner class. register checks
 * the name and rejects a repeat for the same owner, then creates the attribute with the next index
 * from a static counter and appends it to a static list; findAttribute searches that list by name,
 * optionally limited to one owner.
 */
package com.soldario.aiCharts.Base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Custom developer defined attributes.
 */
public final class ChartCustomAttribute<TValue> {
	
	/**
	 * Only the constructor increments this, so indices follow creation order starting at 0.
	 */
	private static int g_index = 0;
	
	private static final ArrayList<ChartCustomAttribute<?>> g_properties = new ArrayList<ChartCustomAttribute<?>>(); 
	
	protected final int Index; 
    
    public final String Name;
    
    public final Class<?> Owner;
    
    public final TValue DefaultValue;
    
    public final Class<TValue> Type;  

    protected ChartCustomAttribute(String name, Class<?> ownerType, Class<TValue> propertyType, TValue defaultValue) {
        this.Name = name;
        this.Owner = ownerType;
        this.DefaultValue = defaultValue;
        this.Type = propertyType;
        this.Index = g_index++;
    }       
	
	public static <TValue> ChartCustomAttribute<TValue> register(String attributeName, Class<?> ownerType, Class<TValue> attributeType, TValue defaultValue) {
		validateName(attributeName);
		
		Iterator<ChartCustomAttribute<?>> iterator = g_properties.iterator();
		while(iterator.hasNext()) {
			ChartCustomAttribute<?> property = (ChartCustomAttribute<?>)iterator.next();
			
			// Case-sensitive on the name and compares owner classes by identity, so "Size" and
			// "size" can both be registered for one owner.
			if(property.Name.equals(attributeName) && property.Owner == ownerType) {
				throw new InvalidParameterException("Attribute already presents");
			}
		}
		
		ChartCustomAttribute<TValue> result = new ChartCustomAttribute<TValue>(attributeName, ownerType, attributeType, defaultValue);
		g_properties.add(result);
		
		return result;
	}
	
	protected static ChartCustomAttribute<?> findAttribute(String name) {
		Iterator<ChartCustomAttribute<?>> iterator = g_properties.iterator();
		while(iterator.hasNext()) {
			ChartCustomAttribute<?> property = (ChartCustomAttribute<?>)iterator.next();
			// Matching here ignores case, and the first registered match wins when several owners
			// share a name.
			if(property.Name.equalsIgnoreCase(name)) {
				return property;
			}
		}

		return null;
	}
	
	protected static ChartCustomAttribute<?> findAttribute(Class<?> ownerType, String name) {
		Iterator<ChartCustomAttribute<?>> iterator = g_properties.iterator();
		while(iterator.hasNext()) {
			ChartCustomAttribute<?> property = (ChartCustomAttribute<?>)iterator.next();
			if(property.Owner == ownerType && property.Name.equalsIgnoreCase(name)) {
				return property;
			}
		}

		return null;
	}
	
    private static void validateName(String name) {
    	boolean invalid = false;
    	char[] chars = name.toCharArray();
    	for (char c : chars) {
			// Only the plain space character is rejected; tabs and other whitespace pass.
			if(c == ' ') {
				invalid = true;
				break;
			}
		}
    	
    	if(invalid) {
    		throw new InvalidParameterException("name");
    	}
    }
	
	@SuppressWarnings("unchecked")
	protected TValue parse(String value) {
		Method parseMethod = null;
		TValue answer = null;
		
		try {
			// Needs a public valueOf(String) on the type, as Integer, Double, Boolean and enums
			// have; if it is missing or throws, the stack trace is printed and null is returned.
			parseMethod = Type.getMethod("valueOf", String.class);
			try {
				answer = (TValue)parseMethod.invoke(null, value);
			} catch (IllegalArgumentException e) { e.printStackTrace();
			} catch (IllegalAccessException e) { e.printStackTrace();
			} catch (InvocationTargetException e) { e.printStackTrace(); }
		} catch (SecurityException e) { e.printStackTrace();
		} catch (NoSuchMethodException e) { e.printStackTrace(); }
		
		return answer;
	}
	
	@Override
	public int hashCode() {
		// Uses the creation index, unique per attribute; equals is inherited, so identity still
		// decides equality.
		return this.Index;
	}
}
