/*
 * A last-in, first-out stack of ints, backed by an ArrayList whose end is the top.
 */
package com.chinamobile.ots.videotest.data;

import java.util.ArrayList;

public class IntStack {
	private ArrayList<Integer> items;

	public IntStack() {
		items = new ArrayList<Integer>();
	}

	/**
	 * Returns -1 on an empty stack, which cannot be told apart from a popped -1.
	 */
	public int pop() {
		int item;
		if (!this.isEmpty()) {
			item = items.get(items.size() - 1);
			items.remove(items.size() - 1);
		} else
			item = -1;
		return item;
	}

	public boolean push(int value) {
		items.add(value);
		// Always returns false.
		return false;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void clear() {
		items.clear();
	}
}
