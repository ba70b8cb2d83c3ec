package com.dalnedor.android.namirialfea;

class SignaturePoint {
	double x;
	double y; 
	int count; 
	int size; 
	int capacity; 
	int start; 
	int end; 
	int step; 
	int offset; 
	int limit;
	int index;
	String label;
	byte flag;

	/**
	 * capacity is always 200 and flag is always 1, whatever the arguments.
	 */
	public SignaturePoint( double x,double y, int count, int size, int start, int end, int step, int offset, int limit,   int index, String label) {
		this.x=x;
		this.y=y;
		this.count = count;
		this.size = size;
		this.capacity = 200;
		this.start = start;
		this.end = end;
		this.step = step;
		this.offset = offset;
		this.limit = limit;
		this.index = index;
		this.label = label;
		this.flag = 1;
	}

}
