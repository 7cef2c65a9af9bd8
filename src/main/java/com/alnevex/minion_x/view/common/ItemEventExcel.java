package com.alnevex.minion_x.view.common;

/**
 * ItemEventExcel
 * An event row of the Excel export; MeasureActivity keeps a list of them and uses nothing else of
 * it.
 */
public class ItemEventExcel {
}
