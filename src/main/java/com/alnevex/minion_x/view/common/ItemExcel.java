package com.alnevex.minion_x.view.common;

/**
 * ItemExcel
 * A row of the Excel export; MeasureActivity keeps a list of them and uses nothing else of it.
 */
public class ItemExcel {
}
