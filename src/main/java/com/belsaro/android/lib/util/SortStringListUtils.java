/*
 * Sorts a string list in place with a bubble sort, descending by default, using String.compareTo,
 * so order follows character codes and is case-sensitive.
 */
package com.belsaro.android.lib.util;

import java.util.List;

public class SortStringListUtils {

	/**
	 * Swap holders are static, so every sort call shares them.
	 */
	private static String temp1;
	private static String temp2;
	
	private SortStringListUtils() {
	}
	
	public static void sort(List<String> stringsFrom) {
		sort(stringsFrom, SortType.DESC);
	}
	
	public static void sort(List<String> stringsFrom, SortType sortType) {
		switch (sortType) {
		case DESC:
			sortDESC(stringsFrom);
			break;
		case ASC:
			sortASC(stringsFrom);
			break;
		}
	}

	private static void sortASC(List<String> stringsFrom) {
		int x = stringsFrom.size();
		// Pass j carries the largest remaining string to index x-j, so each inner loop stops one
		// earlier; empty or one-element lists skip it.
		for (int j = 1; j < x; j++) {
			for (int i = 0; i < x - j; i++) {
				temp1 = stringsFrom.get(i);
				temp2 = stringsFrom.get(i + 1);
				if (temp1.compareTo(temp2) > 0) {
					stringsFrom.set(i, temp2);
					stringsFrom.set(i + 1, temp1);
				}
			}
		}
	}
	
	private static void sortDESC(List<String> stringsFrom) {
		int x = stringsFrom.size();
		for (int j = 1; j < x; j++) {
			for (int i = 0; i < x - j; i++) {
				temp1 = stringsFrom.get(i);
				temp2 = stringsFrom.get(i + 1);
				// The reversed test carries the smallest string to the end instead; equal strings
				// are never swapped.
				if (temp1.compareTo(temp2) < 0) {
					stringsFrom.set(i, temp2);
					stringsFrom.set(i + 1, temp1);
				}
			}
		}
	}
	
	public static enum SortType {DESC, ASC};
	
}
