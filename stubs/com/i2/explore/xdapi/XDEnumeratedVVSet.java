/* Stand-in for the data server's client API (com.i2.explore.xdapi): the enumerated valid values of a property, read page by page. */
package com.i2.explore.xdapi;

import java.util.List;

public class XDEnumeratedVVSet {
	private final List<String> _values;
	private int _batch = 5;
	private int _start;
	private int _rows;

	XDEnumeratedVVSet(List<String> values) {
		_values = values;
	}

	/** Values per page; -1 (or 0) reads them all at once. The default is 5. */
	public void setBatchSize(int size) {
		_batch = size;
	}

	/** Reads the first page and returns its number of values. */
	public int executeQuery() {
		_start = 0;
		return _rows = page();
	}

	/** Moves to the next page and returns its number of values (0 after the last). */
	public int getNextPage() {
		_start += _rows;
		return _rows = page();
	}

	private int page() {
		int left = Math.max(0, _values.size() - _start);
		return _batch > 0 ? Math.min(_batch, left) : left;
	}

	public int getNumberOfRows() {
		return _rows;
	}

	public int getTotalItemCount() {
		return _values.size();
	}

	/** The i-th value of the current page. */
	public Object getValue(int i) {
		return _values.get(_start + i);
	}

	/** The i-th value of the current page as an item whose column 0 holds it. */
	public XDItem getXDItem(int i) {
		return new XDItem(null, new String[] { _values.get(_start + i) });
	}
}
