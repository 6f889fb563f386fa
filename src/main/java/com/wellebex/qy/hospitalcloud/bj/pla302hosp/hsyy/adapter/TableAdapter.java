/*
 * Supplies a table's size, titles, cell values, enabled cells, and highlight values per column and
 * per row.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter;

public interface TableAdapter
{
	int getRows();

	int getColumns();

	CharSequence getTitle(int position);

	CharSequence getValue(int column, int row);

	boolean isCellEnable(int column, int row);

	int getColumnHighlight(int column);

	int getRowHighlight(int row);
}
